/*
 * Holds one egg definition as parsed by Gson: trigger words, an effect code (the EFFECT_
 * constants), image URLs, languages, an active window, screen type and hit limits. Fields marked
 * @SerializedName read snake_case JSON keys; the others match by field name. popupData may be
 * filled in locally by EggsDataManager when it is null.
 */
package com.baidu.simeji.egg;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@NoProguard
public class EggServerData implements Serializable {
    private static final long serialVersionUID = 28425644795290645L;

    public static final int EFFECT_TEXTURE_SONW       = 1;
    public static final int EFFECT_TEXTURE_FIREWORK   = 2;
    public static final int EFFECT_TEXTURE_PARABOLIC   = 3;
    public static final int EFFECT_GIF                 = 4;

    public List<String> word;
    public int effect;
    public List<String> icon;
    public List<String> lang;
    public           List<String> gif;
    /**
     * Both are seconds. EggsDataManager.findEgg matches the egg only strictly between them.
     */
    public long begintime, endtime;
    @SerializedName("pop_name")
    public String popName;
    @SerializedName("screen_type")
    public int screenType;     //0代表键盘，1代表整个屏幕
    public EggPopupData popupData; //pop moji本地对象

    @SerializedName("daily_frequency")
    public int dailyFrequency;//每日可连续点击的次数
    @SerializedName("time_cell")
    public float timeInterval;//点击间隔时间
    /**
     * Also serves as the key into the used-data map; an egg with an empty code always counts as
     * limited.
     */
    public String checkCode;  //校验本地缓存用的code

    /**
     * checkCode is not part of this text.
     */
    @Override
    public String toString() {
        return "EggServerData{" +
                "word=" + word +
                ", effect=" + effect +
                ", icon=" + icon +
                ", lang=" + lang +
                ", gif=" + gif +
                ", popName='" + popName + '\'' +
                ", begintime=" + begintime +
                ", endtime=" + endtime +
                ", screenType=" + screenType +
                ", popupData=" + popupData +
                ", dailyFrequency=" + dailyFrequency +
                ", timeInterval=" + timeInterval +
                '}';
    }
}
