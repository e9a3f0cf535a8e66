/*
 * Turns a theme layer's description, given mostly as strings, into typed values and then into a
 * LayerConfig for rendering. The long constructor converts sizes and offsets with getValue and
 * parses gravity and touch input through LayerParser. Some style fields keep their empty-string
 * defaults when the argument is empty. It then calls parse(), which builds a fresh LayerConfig
 * from the fields and attaches each child's already-built config, so children must be constructed
 * before their parent. getType maps type names to the integer codes declared here as constants.
 * The short constructor sets only the position and leaves the config null until parse() is called.
 */
package com.baidu.facemoji.glframework.theme;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.theme.effect.ParticleItem;

import render.layer.ActionMode;
import render.layer.LayerConfig;

import layers.LayerParser;

import screen.ScreenMetrics;

import java.util.ArrayList;

import render5.Vector3;

public class Layer {
    public static final String LAYER_TAG_CLICK = "click";
    public static final String LAYER_TAG_MOVE = "move";
    /**
     * Integer layer codes: getType returns these for the matching TYPE_ names below, and 0 for any
     * other name.
     */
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
    /**
     * A width or height argument equal to this is stored as -1 instead of a converted size.
     */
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
    /**
     * Stays empty, not null, when the constructor gets a null or empty blendFunc; renderType,
     * textureWrap and textureWrap1 behave the same way.
     */
    public String blendFunc = "";
    public LayerList childrens;
    public int[] colors;
    public String colorMap;
    public String config;
    public int duration;
    public int gravity;
    /**
     * Stays -1 when the height argument is null or match_parent; otherwise holds the result of
     * getValue. width works the same way.
     */
    public float height = -1.0f;
    /**
     * Created by parse() and null until then. Being transient, it is skipped by Java serialization
     * and by Gson's default settings.
     */
    private transient LayerConfig mEOInfo = null;
    public ParticleItem particlePorperty;
    public String renderType = "";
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
    public String textureWrap = "";
    public String textureWrap1 = "";
    public ActionMode touch;
    public String touchFilter;
    public float touchMovePrecision;
    public float touchOffsetX;
    public float touchOffsetY;
    public float touchTimeOffset = 0.0f;
    public String type;
    public float width = -1.0f;
    public float x;
    public float y;
    public float z;

    /**
     * Sets only the position. parse() is not called, so getEoinfo() returns null until a caller
     * runs parse().
     */
    public Layer(String px, String py, String pz) {
        this.x = getValue(px);
        this.y = getValue(py);
        this.z = getValue(pz);
    }

    /** Parses a size value: "dp" values are converted to pixels, "px" or plain values are taken as-is. */
    public static float getValue(String p) {
        // Null or empty input gives 0 rather than an exception.
        if (TextUtils.isEmpty(p)) {
            return 0.0f;
        }
        // The last two characters are cut off before parsing, so "12dp" becomes dpToPixels(12) and
        // "5px" becomes 5.0.
        if (p.indexOf("dp") != -1) {
            return ScreenMetrics.dpToPixels(Float.valueOf(p.substring(0, p.length() - 2)));
        }
        if (p.indexOf("px") != -1) {
            return Float.valueOf(p.substring(0, p.length() - 2)).floatValue();
        }
        // A plain number such as "3.5" parses as 3.5. Text that is not a number makes
        // Float.valueOf throw NumberFormatException.
        return Float.valueOf(p).floatValue();
    }

    /**
     * Compares the lowercased name with each TYPE_ string in turn, so "Sprite" gives 2. An unknown
     * name gives 0, and a null name throws NullPointerException.
     */
    public static int getType(String n) {
        if (n.toLowerCase().equals(TYPE_RECTANGLE)) {
            return 1;
        }
        if (n.toLowerCase().equals(TYPE_SPRITE)) {
            return 2;
        }
        if (n.toLowerCase().equals(TYPE_SNAKE_PARTICLE)) {
            return 3;
        }
        if (n.toLowerCase().equals(TYPE_TOUCH_SPRITE)) {
            return 4;
        }
        if (n.toLowerCase().equals(TYPE_PREVIEW_TEXT)) {
            return 5;
        }
        if (n.toLowerCase().equals(TYPE_PREVIEW_SOURCE_TEXT)) {
            return 6;
        }
        if (n.toLowerCase().equals(TYPE_PARTICLE_EMITTER)) {
            return 7;
        }
        if (n.toLowerCase().equals(TYPE_GROUP)) {
            return LAYER_TYPE_GROUP;
        }
        if (n.toLowerCase().equals(TYPE_KEYBOARDVIEW_LABEL)) {
            return 20;
        }
        if (n.toLowerCase().equals(TYPE_KEYBOARDVIEW_BG)) {
            return LAYER_TYPE_KEYBG;
        }
        if (n.toLowerCase().equals(TYPE_VIDEO)) {
            return 22;
        }
        if (n.toLowerCase().equals(TYPE_PHYSICS_WORLD)) {
            return 23;
        }
        if (n.toLowerCase().equals(TYPE_SCENE_PARSER)) {
            return 28;
        }
        return 0;
    }

    /**
     * Only the particle code 7 maps back to a name. Every other code, including valid ones such as
     * 2, gives the empty string.
     */
    public static String getStringType(int type) {
        return type != 7 ? "" : TYPE_PARTICLE_EMITTER;
    }

    /**
     * Converts the string arguments and then builds the LayerConfig. Position, touch offsets and
     * touchMovePrecision go through getValue, so each accepts "dp", "px" or plain numbers and
     * treats null as 0. gravity and the touchType/touchEventValue pair are parsed by LayerParser.
     */
    public Layer(JsonObject json, String px, String py, String pz, String type, int segW, int segH, String width, String height, String gravity, String shaderV, String shaderF, float[] shaderFloatParams, String texture, String animator, String config, String src, int speed, int duration, int[] colors, String touchOffsetX, String touchOffsetY, String touchType, String touchFilter, String touchMovePrecision, String touchEventValue, String tag, ParticleItem particlePorperty, String renderType, String blendFunc, float touchTimeOffset, float rotationX, float rotationY, float rotationZ, float scaleX, float scaleY, float scaleZ, String texture1, String textureWrap, String textureWrap1, String colorMap, LayerList childrens) {
        this.x = getValue(px);
        this.y = getValue(py);
        this.z = getValue(pz);
        this.type = type;
        this.segW = segW;
        this.segH = segH;
        this.shaderV = shaderV;
        this.shaderF = shaderF;
        this.childrens = childrens;
        this.src = src;
        this.gravity = LayerParser.parseGravity(gravity);
        // Null or match_parent gives -1; anything else is converted, for example "40dp" becomes
        // dpToPixels(40).
        if (width == null || width.equals(MATCH)) {
            this.width = -1.0f;
        } else {
            this.width = getValue(width);
        }
        if (height == null || height.equals(MATCH)) {
            this.height = -1.0f;
        } else {
            this.height = getValue(height);
        }
        this.texture = texture;
        this.animator = animator;
        this.config = config;
        this.speed = speed;
        this.duration = duration;
        this.colors = colors;
        this.shaderFloatParams = shaderFloatParams;
        this.touchOffsetX = getValue(touchOffsetX);
        this.touchOffsetY = getValue(touchOffsetY);
        this.touch = LayerParser.parseTouchEvent(touchType, touchEventValue);
        this.touchFilter = touchFilter;
        this.touchMovePrecision = getValue(touchMovePrecision);
        this.tag = tag;
        this.particlePorperty = particlePorperty;
        if (!TextUtils.isEmpty(renderType)) {
            this.renderType = renderType;
        }
        if (!TextUtils.isEmpty(blendFunc)) {
            this.blendFunc = blendFunc;
        }
        this.touchTimeOffset = touchTimeOffset;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        this.texture1 = texture1;
        this.colorMap = colorMap;
        if (!TextUtils.isEmpty(textureWrap)) {
            this.textureWrap = textureWrap;
        }
        if (!TextUtils.isEmpty(textureWrap1)) {
            this.textureWrap1 = textureWrap1;
        }
        // parse() must run before json is set, because it creates mEOInfo, which is null before
        // this call. A later parse() would also replace the config with one that lacks the json.
        parse();
        this.mEOInfo.json = json;
    }

    /**
     * Builds a new LayerConfig on every call, copies the current field values into it and replaces
     * the previous config. eo, eoInfo, textureInfo, touchInfo, drawInfo and styleInfo below all
     * alias that one object. getType(this.type) throws if type is null.
     */
    public void parse() {
        LayerConfig eo = new LayerConfig();
        this.mEOInfo = eo;
        eo.sourceVertex = this.shaderV;
        this.mEOInfo.sourceFile = this.shaderF;
        LayerConfig eoInfo = this.mEOInfo;
        // The three transforms are filled in place on the Vector3 objects the new config holds,
        // not replaced.
        Vector3 position = eoInfo.transformA;
        position.x = this.x;
        position.y = this.y;
        position.z = this.z;
        Vector3 scale = eoInfo.transformC;
        scale.x = this.scaleX;
        scale.y = this.scaleY;
        scale.z = this.scaleZ;
        Vector3 rotation = eoInfo.transformB;
        rotation.x = this.rotationX;
        rotation.y = this.rotationY;
        rotation.z = this.rotationZ;
        eo.type = getType(this.type);
        LayerConfig textureInfo = this.mEOInfo;
        textureInfo.gridX = this.segW;
        textureInfo.gridY = this.segH;
        // Target names differ from the source fields: width is stored in offsetY and height in
        // offsetX, each -1 for match_parent.
        textureInfo.offsetY = this.width;
        textureInfo.offsetX = this.height;
        textureInfo.maskPath = this.texture;
        textureInfo.secondaryPath = this.texture1;
        textureInfo.tertiaryPath = this.colorMap;
        textureInfo.extraPath = this.animator;
        textureInfo.extraPathAlt = this.config;
        textureInfo.repeatX = this.speed;
        textureInfo.repeatY = this.duration;
        int[] colorArray = this.colors;
        // The same colors array is kept as indices and also converted by LayerParser into
        // vertices.
        textureInfo.indices = colorArray;
        textureInfo.uvs = this.shaderFloatParams;
        textureInfo.vertices = LayerParser.toFloatArray(colorArray);
        LayerConfig touchInfo = this.mEOInfo;
        touchInfo.startX = this.touchOffsetX;
        touchInfo.startY = this.touchOffsetY;
        touchInfo.actionMode = this.touch;
        LayerConfig drawInfo = this.mEOInfo;
        drawInfo.touchRadius = this.touchMovePrecision;
        drawInfo.drawMode = this.gravity;
        drawInfo.extraPathAux = this.src;
        // "x" disables the first channel, "y" the second
        if (!TextUtils.isEmpty(this.touchFilter)) {
            // Any other touchFilter value leaves both channel flags unchanged.
            if ("x".equals(this.touchFilter)) {
                this.mEOInfo.enabledChannels[0] = false;
            } else if ("y".equals(this.touchFilter)) {
                this.mEOInfo.enabledChannels[1] = false;
            }
        }
        LayerConfig styleInfo = this.mEOInfo;
        styleInfo.name = this.tag;
        styleInfo.config = this.particlePorperty;
        styleInfo.shaderName = this.renderType;
        styleInfo.label = this.blendFunc;
        styleInfo.rotation = this.touchTimeOffset;
        styleInfo.text = this.textureWrap;
        styleInfo.fontName = this.textureWrap1;
        // Child configs are captured by reference at this moment. If a child's parse() runs later,
        // the child gets a new config that this list doesn't see. With no childrens, children is
        // not assigned here.
        if (this.childrens != null) {
            styleInfo.children = new ArrayList<>();
            // Every child is added in list order. A child whose
            // parse() never ran adds null.
            for (int i = 0; i < this.childrens.lists.size(); i++) {
                this.mEOInfo.children.add(this.childrens.lists.get(i).getEoinfo());
            }
        }
    }

    /**
     * Returns the config from the most recent parse(), or null if parse() never ran, as after the
     * short constructor.
     */
    public LayerConfig getEoinfo() {
        return this.mEOInfo;
    }
}
