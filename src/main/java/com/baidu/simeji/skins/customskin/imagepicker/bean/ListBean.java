/*
 * Holds one list entry of four strings (title, original_img, preview_img, id) with plain
 * accessors, plus a mutable isLoading flag.
 */
package com.baidu.simeji.skins.customskin.imagepicker.bean;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class ListBean {
    private String title;
    private String original_img;
    private String preview_img;
    private String id;
    /**
     * Public and without accessors, unlike the other fields, so it is read and written directly;
     * it starts false.
     */
    public boolean isLoading;

    public String getId() {
        return id;
    }

    public String getOriginalImg() {
        return original_img;
    }

    public String getPreviewImg() {
        return preview_img;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOriginalImg(String original_img) {
        this.original_img = original_img;
    }

    public void setPreviewImg(String preview_img) {
        this.preview_img = preview_img;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
