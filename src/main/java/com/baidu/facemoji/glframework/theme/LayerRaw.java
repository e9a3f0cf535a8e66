/*
 * Holds one theme layer as first read, before conversion. Sizes, offsets, gravity and touch values
 * stay as strings and colors as a string array, while Layer keeps typed values. It carries the
 * same type names and codes as Layer and has no logic of its own, so any conversion happens in
 * code that builds a Layer from it.
 */
package com.baidu.facemoji.glframework.theme;

import app.theme.effect.ParticleItem;

import render.layer.ActionMode;
import render.layer.LayerConfig;

public class LayerRaw {
    public static final int LAYER_TYPE_GROUP = 8;
    public static final int LAYER_TYPE_KEYBG = 21;
    public static final int LAYER_TYPE_KEYLABEL = 20;
    public static final int LAYER_TYPE_PARSER = 28;
    public static final int LAYER_TYPE_PARTICLE = 7;
    public static final int LAYER_TYPE_PHYSICSWORLD = 23;
    public static final int LAYER_TYPE_PREVIEWSOURCETEXT = 6;
    public static final int LAYER_TYPE_PREVIEWTEXT = 5;
    public static final int LAYER_TYPE_RECTANGLE = 1;
    public static final int LAYER_TYPE_SNAKEPARTICLE = 3;
    public static final int LAYER_TYPE_SPRITE = 2;
    public static final int LAYER_TYPE_TOUCHSPRITE = 4;
    public static final int LAYER_TYPE_VIDEO = 22;
    public static final String MATCH = "match_parent";
    public static final String SYMBOL_DP = "dp";
    public static final String SYMBOL_PX = "px";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_KEYBOARDVIEW_BG = "keybg";
    public static final String TYPE_KEYBOARDVIEW_LABEL = "keylabel";
    public static final String TYPE_PARTICLE_EMITTER = "particle";
    public static final String TYPE_PHYSICS_WORLD = "physicsworld";
    public static final String TYPE_PREVIEW_SOURCE_TEXT = "previewsourcetext";
    public static final String TYPE_PREVIEW_TEXT = "previewtext";
    public static final String TYPE_RECTANGLE = "rectangle";
    public static final String TYPE_SCENE_PARSER = "scene";
    public static final String TYPE_SNAKE_PARTICLE = "snakeparticle";
    public static final String TYPE_SPRITE = "sprite";
    public static final String TYPE_TOUCH_SPRITE = "touchsprite";
    public static final String TYPE_VIDEO = "video";
    public String animator;
    public String blendFunc;
    public LayerList childrens;
    /**
     * Colors as strings, unlike the int[] that Layer takes.
     */
    public String[] color;
    public String colorMap;
    public String config;
    public int duration;
    /**
     * Gravity text, left unparsed; Layer turns it into an int through LayerParser.parseGravity.
     */
    public String gravity;
    /**
     * Like width, kept as text such as "40dp", "12px", a plain number or match_parent, which are
     * the forms Layer's constructor accepts.
     */
    public String height;
    private transient LayerConfig mEOInfo;
    /**
     * Two ParticleItem fields are declared, while Layer has only particlePorperty.
     */
    public ParticleItem particleItem;
    public ParticleItem particlePorperty;
    public String renderType;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX;
    public float scaleY;
    public float scaleZ;
    public int segH;
    public int segW;
    public String shaderF;
    public float[] shaderFloatParams;
    public String shaderV;
    public int speed;
    public String src;
    public String tag;
    public String texture;
    public String texture1;
    public String textureWrap;
    public String textureWrap1;
    public ActionMode touch;
    public String touchFilter;
    /**
     * Touch precision and offsets stay as text; Layer converts each with getValue.
     */
    public String touchMovePrecision;
    public String touchOffsetX;
    public String touchOffsetY;
    public float touchTimeOffset;
    /**
     * Raw touch type string; Layer pairs such a type with an event value through
     * LayerParser.parseTouchEvent to get an ActionMode.
     */
    public String touchType;
    public String type;
    public String width;
    /**
     * Position as text; Layer converts each coordinate with getValue, so null or empty gives 0.
     */
    public String x;
    public String y;
    public String z;
}
