/*
 * Holds the details of a newer app release: version code and name, title, summary and image path.
 * It is read only through getters and toString.
 */
package com.baidu.simeji.popupwindow.newupdate;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class NewUpdateInfoBean {
    private int versionCode;

    private String versionName;

    private String summary;

    private String title;

    private String imagePath;

    /**
     * The parameter order differs from the field order: title comes before summary, and
     * versionName is last.
     */
    public NewUpdateInfoBean(int versionCode, String title, String summary, String imagePath, String versionName) {
        this.versionCode = versionCode;
        this.summary = summary;
        this.title = title;
        this.versionName = versionName;
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public String toString() {
        // Prints every field as "name : value" pairs separated by commas, with null fields shown
        // as "null".
        return "versionCode : " + versionCode + ", versionName : " + versionName + ", summary : " + summary + ", title : " + title + ", imagePath : " + imagePath;
    }
}
