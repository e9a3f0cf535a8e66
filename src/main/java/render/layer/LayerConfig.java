/*
 * Plain data record for one layer, read by LayerFactory when it builds the layer and by
 * LayerRenderer when it draws and takes touches. The constructor sets defaults, such as both touch
 * channels on.
 */
package render.layer;

import com.google.gson.JsonObject;

import app.theme.effect.ParticleItem;

import java.util.ArrayList;

import render5.Vector3;

public class LayerConfig {

    public LayerConfig(){
        enabledChannels = new boolean[]{true, true};
        shaderName = "TRIANGLES";
        text = "";
        visible = false;
        fontName = "";
        bold = false;
        label = "";
        italic = false;
        rotation = 0f;
        transformA = new Vector3();
        transformB = new Vector3();
        transformC = new Vector3();
        startX = 0;
        startY = 0;
        actionMode = new ActionMode();
    }


    /**
     * Chooses the layer class in LayerFactory.createLayer; unlisted values yield no layer.
     */
    public int type;
    public String name;
    public JsonObject json;
    public boolean[] enabledChannels;
    public int gridX;
    public int gridY;
    /**
     * Distance a move must exceed from the anchor before it is reported; 0 turns move reports off.
     */
    public float touchRadius;
    public int drawMode;
    public String sourceFile;
    public String sourceVertex;
    public String shaderName;
    public float[] vertices;
    public int[] indices;
    public float[] uvs;
    public ArrayList<LayerConfig> children;
    public ParticleItem config;

    public String text;
    /**
     * Decides whether lowKey and highKey override the mask texture size; bold does the same for
     * the secondary texture with lowKeyAlt and highKeyAlt.
     */
    public boolean visible;
    public String fontName;
    public boolean bold;
    public String label;
    /**
     * When set, render draws with paddingX and paddingY as the blend source and destination
     * factors.
     */
    public boolean italic;
    /**
     * Caps the per-frame shift of the third touch value in applyUniforms; 0 turns the shift off.
     */
    public float rotation;
    public Vector3 transformA;
    public Vector3 transformB;
    public Vector3 transformC;
    public String maskPath;
    public String secondaryPath;
    public String tertiaryPath;
    public float startX;
    public float startY;
    public float offsetY;
    public float offsetX;
    public String extraPath;
    public String extraPathAlt;
    public String extraPathAux;
    public int repeatX;
    public int repeatY;
    public int lowKey;
    public int highKey;
    public int lowKeyAlt;
    public int highKeyAlt;
    public int paddingX;
    public int paddingY;
    public ActionMode actionMode;

}
