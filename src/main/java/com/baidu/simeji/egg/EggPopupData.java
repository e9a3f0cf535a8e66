/*
 * Serializable record for a popup effect: its zip resource, name, share text and a type, for which
 * NORMAL and SPECIAL are the defined values.
 */
package com.baidu.simeji.egg;

import com.baidu.simeji.annotations.NoProguard;

import java.io.Serializable;

@NoProguard
public class EggPopupData implements Serializable {
    private static final long serialVersionUID = 48425644790290645L;
    public static final int NORMAL=0;
    public static final int SPECIAL=1;
    public String zip;
    public String name;
    public String share_content;
    public int    type;
}
