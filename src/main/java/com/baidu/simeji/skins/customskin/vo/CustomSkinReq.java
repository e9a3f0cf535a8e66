package com.baidu.simeji.skins.customskin.vo;

import com.baidu.simeji.annotations.NoProguard;

import java.io.Serializable;

/**
 * The custom-skin resources reply: {"data": {"button": [...], "music": [...], ...}}.
 */
@NoProguard
public class CustomSkinReq implements Serializable {

    private CustomSkinData data;

    public CustomSkinData getData() {
        return data;
    }
}
