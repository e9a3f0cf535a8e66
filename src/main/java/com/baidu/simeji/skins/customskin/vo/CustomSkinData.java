/*
 * Holds a custom skin resource catalogue as eight lists of CustomSkinResourceVo, one per resource
 * category: background, background effect, button, effect, font, music, slide input and sticker.
 * It is Serializable so the whole set can be passed or stored as one object. Getters and setters
 * pass each list through as is, so a caller that changes a returned list changes the list held
 * here.
 */
package com.baidu.simeji.skins.customskin.vo;

import com.baidu.simeji.annotations.NoProguard;

import java.io.Serializable;
import java.util.ArrayList;

@NoProguard
public class CustomSkinData implements Serializable{

    /**
     * Each list stays null until its setter is called or the object is filled in some other way;
     * no getter substitutes an empty list.
     */
    private ArrayList<CustomSkinResourceVo> background;
    /**
     * The snake_case field names differ from their accessors, e.g. getBackgroundEffect reads
     * background_effect and getSlideInput reads slide_input.
     */
    private ArrayList<CustomSkinResourceVo> background_effect;
    private ArrayList<CustomSkinResourceVo> button;
    private ArrayList<CustomSkinResourceVo> effect;
    private ArrayList<CustomSkinResourceVo> font;
    private ArrayList<CustomSkinResourceVo> music;
    private ArrayList<CustomSkinResourceVo> slide_input;
    private ArrayList<CustomSkinResourceVo> sticker;

    public ArrayList<CustomSkinResourceVo> getBackground() {
        return background;
    }

    public ArrayList<CustomSkinResourceVo> getBackgroundEffect() {
        return background_effect;
    }

    public ArrayList<CustomSkinResourceVo> getButton() {
        return button;
    }

    public ArrayList<CustomSkinResourceVo> getEffect() {
        return effect;
    }

    public ArrayList<CustomSkinResourceVo> getFont() {
        return font;
    }

    public ArrayList<CustomSkinResourceVo> getMusic() {
        return music;
    }

    public ArrayList<CustomSkinResourceVo> getSlideInput() {
        return slide_input;
    }

    public ArrayList<CustomSkinResourceVo> getSticker() {
        return sticker;
    }

    public void setBackground(ArrayList<CustomSkinResourceVo> background) {
        this.background = background;
    }

    public void setBackgroundEffect(ArrayList<CustomSkinResourceVo> background_effect) {
        this.background_effect = background_effect;
    }

    public void setButton(ArrayList<CustomSkinResourceVo> button) {
        this.button = button;
    }

    public void setEffect(ArrayList<CustomSkinResourceVo> effect) {
        this.effect = effect;
    }

    public void setFont(ArrayList<CustomSkinResourceVo> font) {
        this.font = font;
    }

    public void setMusic(ArrayList<CustomSkinResourceVo> music) {
        this.music = music;
    }

    public void setSlideInput(ArrayList<CustomSkinResourceVo> slide_input) {
        this.slide_input = slide_input;
    }

    public void setSticker(ArrayList<CustomSkinResourceVo> sticker) {
        this.sticker = sticker;
    }
}
