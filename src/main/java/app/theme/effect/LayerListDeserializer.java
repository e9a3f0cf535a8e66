/*
 * Turns a JSON array of layer objects into a LayerList for Gson, adding one Layer per element in
 * array order. Each element's fields are read through JsonHelper with per-field defaults. Optional
 * arrays become int colours and float shader parameters, and an optional particleItem object
 * becomes a ParticleItem. A nested layers array is parsed by recursing into this same method. Any
 * malformed element throws out of deserialize, so the whole list fails rather than skipping that
 * element.
 */
package app.theme.effect;

import android.graphics.Color;

import com.baidu.facemoji.glframework.theme.Layer;
import com.baidu.facemoji.glframework.theme.LayerList;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class LayerListDeserializer implements JsonDeserializer<LayerList> {
    public LayerListDeserializer() {
    }

    @Override
    public LayerList deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // getAsJsonArray throws IllegalStateException when the element is not an array, so a
        // layers value written as an object fails the parse.
        JsonArray players = jsonElement.getAsJsonArray();
        LayerList layerList = new LayerList();

        for(int i = 0; i < players.size(); ++i) {
            // Every array entry must be an object; a bare string or number throws here.
            JsonObject jsonObject = players.get(i).getAsJsonObject();
            // type is the only required key: when it is absent, get returns null and getAsString
            // throws NullPointerException.
            String layerType = jsonObject.get("type").getAsString();
            String x = JsonHelper.getString(jsonObject, "x");
            String y = JsonHelper.getString(jsonObject, "y");
            String z = JsonHelper.getString(jsonObject, "z");
            // Segment counts default to 1, not 0, so a layer that omits them still has one segment
            // in each direction.
            int segW = JsonHelper.getIntOr(jsonObject, "segW", 1);
            int segH = JsonHelper.getIntOr(jsonObject, "segH", 1);
            String width = JsonHelper.getString(jsonObject, "width");
            String height = JsonHelper.getString(jsonObject, "height");
            String shaderV = JsonHelper.getString(jsonObject, "shaderV");
            String shaderF = JsonHelper.getString(jsonObject, "shaderF");
            String texture = JsonHelper.getString(jsonObject, "texture");
            String texture1 = JsonHelper.getString(jsonObject, "texture1");
            String colorMap = JsonHelper.getString(jsonObject, "colorMap");
            String animator = JsonHelper.getString(jsonObject, "animator");
            String config = JsonHelper.getString(jsonObject, "config");
            // speed and duration fall back to 0 when absent.
            int speed = JsonHelper.getInt(jsonObject, "speed");
            int duration = JsonHelper.getInt(jsonObject, "duration");
            String gravity = JsonHelper.getString(jsonObject, "gravity");
            String touchOffsetX = JsonHelper.getString(jsonObject, "touchOffsetX");
            String touchOffsetY = JsonHelper.getString(jsonObject, "touchOffsetY");
            String touchType = JsonHelper.getString(jsonObject, "touchType");
            String touchFilter = JsonHelper.getString(jsonObject, "touchFilter");
            String touchMovePrecision = JsonHelper.getString(jsonObject, "touchMovePrecision");
            String touchArea = JsonHelper.getString(jsonObject, "touchArea");
            String tag = JsonHelper.getString(jsonObject, "tag");
            String renderType = JsonHelper.getString(jsonObject, "renderType");
            String blendFunc = JsonHelper.getString(jsonObject, "blendFunc");
            // Rotations default to 0 and scales default to 1 below, so a layer with none of these
            // keys gets the identity transform values.
            float touchTimeOffset = JsonHelper.getFloat(jsonObject, "touchTimeOffset");
            float rotationX = JsonHelper.getFloatOr(jsonObject, "rotationX", 0.0F);
            float rotationY = JsonHelper.getFloatOr(jsonObject, "rotationY", 0.0F);
            float rotationZ = JsonHelper.getFloatOr(jsonObject, "rotationZ", 0.0F);
            float scaleX = JsonHelper.getFloatOr(jsonObject, "scaleX", 1.0F);
            float scaleY = JsonHelper.getFloatOr(jsonObject, "scaleY", 1.0F);
            float scaleZ = JsonHelper.getFloatOr(jsonObject, "scaleZ", 1.0F);
            String textureWrap = JsonHelper.getString(jsonObject, "textureWrap");
            String textureWrap1 = JsonHelper.getString(jsonObject, "textureWrap1");
            String src = JsonHelper.getString(jsonObject, "src");
            // subLayers stays null, not an empty list, when the element has no layers key.
            LayerList subLayers = null;
            JsonElement layerElement = jsonObject.get("layers");
            if (layerElement != null) {
                // Recursion reuses the same type and context, so nesting depth is limited only by
                // the stack.
                subLayers = this.deserialize(layerElement, type, jsonDeserializationContext);
            }

            int[] color = null;
            JsonArray colors;
            // has is also true for an explicit JSON null, and getAsJsonArray would then throw.
            if (jsonObject.has("color")) {
                colors = jsonObject.get("color").getAsJsonArray();
                color = new int[colors.size()];

                for(int j = 0; j < colors.size(); ++j) {
                    // Each entry must be a string Color.parseColor accepts, such as "#RRGGBB" or
                    // "#AARRGGBB"; anything else throws IllegalArgumentException.
                    color[j] = Color.parseColor(colors.get(j).getAsString());
                }
            }

            float[] shaderFloatParams = null;
            JsonArray shaderFloatArr;
            if (jsonObject.has("shaderFloatParams")) {
                shaderFloatArr = jsonObject.get("shaderFloatParams").getAsJsonArray();
                shaderFloatParams = new float[shaderFloatArr.size()];

                for(int j = 0; j < shaderFloatArr.size(); ++j) {
                    // Numeric strings like "0.5" are accepted by getAsFloat as well as plain
                    // numbers.
                    shaderFloatParams[j] = shaderFloatArr.get(j).getAsFloat();
                }
            }

            ParticleItem particleItem = null;
            JsonObject particleObj;
            if (jsonObject.has("particleItem")) {
                particleObj = jsonObject.getAsJsonObject("particleItem");
                // Within particleItem, speed, amplitude and size stay strings, while snakeSpeed is
                // parsed to a float and is 0 when absent.
                particleItem = new ParticleItem(JsonHelper.getString(particleObj, "speed"), JsonHelper.getString(particleObj, "amplitude"), JsonHelper.getFloat(particleObj, "snakeSpeed"), JsonHelper.getString(particleObj, "size"));
            }

            // The raw jsonObject is passed along with the parsed values, and color,
            // shaderFloatParams, particleItem and subLayers may each be null. texture1 and
            // colorMap sit near the end of the argument list, after the scales, so the argument
            // order has to track the Layer constructor exactly.
            layerList.lists.add(new Layer(jsonObject, x, y, z, layerType, segW, segH, width, height, gravity, shaderV, shaderF, shaderFloatParams, texture, animator, config, src, speed, duration, color, touchOffsetX, touchOffsetY, touchType, touchFilter, touchMovePrecision, touchArea, tag, particleItem, renderType, blendFunc, touchTimeOffset, rotationX, rotationY, rotationZ, scaleX, scaleY, scaleZ, texture1, textureWrap, textureWrap1, colorMap, subLayers));
        }

        return layerList;
    }
}
