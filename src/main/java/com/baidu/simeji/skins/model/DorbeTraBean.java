/*
 * Holds a theme id and its last update time, plus type and path fields that are set directly.
 * Equality compares only themeId.
 */
package com.baidu.simeji.skins.model;

import android.text.TextUtils;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class DorbeTraBean {
    public String themeId;
    public Long lastUpdateTime;
    public int type;
    public String path;

    public DorbeTraBean(String themeId, long lastUpdateTime) {
        this.themeId = themeId;
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof DorbeTraBean) {
            // TextUtils.equals treats two null themeIds as equal.
            return TextUtils.equals(((DorbeTraBean) obj).themeId, themeId);

        }
        return false;
    }
}
