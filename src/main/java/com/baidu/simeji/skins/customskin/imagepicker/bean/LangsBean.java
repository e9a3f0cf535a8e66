/*
 * Holds two strings, system_lang and name, with plain accessors; the ones for system_lang are
 * named getLang and setLang rather than after the field.
 */
package com.baidu.simeji.skins.customskin.imagepicker.bean;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class LangsBean {
    private String system_lang;
    private String name;

    public String getLang() {
        return system_lang;
    }

    public String getName() {
        return name;
    }

    public void setLang(String system_lang) {
        this.system_lang = system_lang;
    }

    public void setName(String name) {
        this.name = name;
    }
}
