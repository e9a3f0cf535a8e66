package particle;

import app.scene3.ParticleEmitter2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a theme's particle file into emitters, and holds the value types an emitter is set up
 * with. The file is the usual particle-editor text: each emitter starts with its name, then
 * sections headed "- Title -" with "key: value" lines, and ends with its image paths followed by a
 * blank line.
 */
public class EmitterConfig {
    private static final Pattern HEADER = Pattern.compile("^- (.+?) -\\s*$");

    public enum PlayMode { single, animated, random }

    public enum ShapeType { point, line, square, ellipse }

    public enum Side { both, top, bottom }

    /** A value picked at random between lowMin and lowMax; inactive values are not used. */
    public static class ValueRange {
        public boolean active = true;
        public float lowMin, lowMax;

        public boolean isActive() {
            return active;
        }

        public float newLowValue() {
            return lowMin + (lowMax - lowMin) * (float) Math.random();
        }

        void load(Map<String, String> values) {
            active = values.containsKey("active") ? Boolean.parseBoolean(values.get("active")) : true;
            lowMin = number(values, "lowMin");
            lowMax = number(values, "lowMax");
        }
    }

    /**
     * A low and a high value, and a curve that scales between them over the life of a particle or
     * an emission. relative means the high value is added to the low one rather than replacing it.
     */
    public static class ValueCurve extends ValueRange {
        public float highMin, highMax;
        public boolean relative;
        public float[] scaling = {1};
        public float[] timeline = {0};

        public boolean isRelative() {
            return relative;
        }

        public float newHighValue() {
            return highMin + (highMax - highMin) * (float) Math.random();
        }

        /** The curve at percent (0 to 1), interpolated between its timeline points. */
        public float getScale(float percent) {
            int endIndex = -1;
            for (int i = 1; i < timeline.length; i++) {
                if (timeline[i] > percent) {
                    endIndex = i;
                    break;
                }
            }
            if (endIndex == -1) {
                return scaling[scaling.length - 1];
            }
            int startIndex = endIndex - 1;
            float startValue = scaling[startIndex];
            float startTime = timeline[startIndex];
            return startValue + (scaling[endIndex] - startValue)
                    * ((percent - startTime) / (timeline[endIndex] - startTime));
        }

        @Override
        void load(Map<String, String> values) {
            super.load(values);
            highMin = number(values, "highMin");
            highMax = number(values, "highMax");
            relative = Boolean.parseBoolean(values.get("relative"));
            scaling = list(values, "scaling");
            timeline = list(values, "timeline");
        }
    }

    /** Colours (r, g, b from 0 to 1) along a timeline. */
    public static class ColorCurve {
        public float[] colors = {1, 1, 1};
        public float[] timeline = {0};
        private final float[] color = new float[3];

        /** The colour at percent (0 to 1), blended between the two timeline points around it. */
        public float[] getColor(float percent) {
            int startIndex = 0, endIndex = -1;
            for (int i = 1; i < timeline.length; i++) {
                if (timeline[i] > percent) {
                    endIndex = i;
                    break;
                }
                startIndex = i;
            }
            float startTime = timeline[startIndex];
            startIndex *= 3;
            float r1 = colors[startIndex], g1 = colors[startIndex + 1], b1 = colors[startIndex + 2];
            if (endIndex == -1) {
                color[0] = r1;
                color[1] = g1;
                color[2] = b1;
                return color;
            }
            float factor = (percent - startTime) / (timeline[endIndex] - startTime);
            endIndex *= 3;
            color[0] = r1 + (colors[endIndex] - r1) * factor;
            color[1] = g1 + (colors[endIndex + 1] - g1) * factor;
            color[2] = b1 + (colors[endIndex + 2] - b1) * factor;
            return color;
        }

        void load(Map<String, String> values) {
            if (values.containsKey("colorsCount")) {
                colors = list(values, "colors");
                timeline = list(values, "timeline");
            }
        }
    }

    /** Where particles start inside the spawn area; edges puts them on an ellipse's rim. */
    public static class SpawnShape {
        public ShapeType shape = ShapeType.point;
        public boolean edges;
        public Side side = Side.both;

        void load(Map<String, String> values) {
            if (values.containsKey("shape")) {
                shape = ShapeType.valueOf(values.get("shape"));
            }
            if (shape == ShapeType.ellipse) {
                edges = Boolean.parseBoolean(values.get("edges"));
                if (values.containsKey("side")) {
                    side = Side.valueOf(values.get("side"));
                }
            }
        }
    }

    /** Every emitter of the file, in order, each sized by its particle count. */
    public static List<ParticleEmitter2> parse(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        List<ParticleEmitter2> emitters = new ArrayList<>();
        Map<String, Map<String, String>> sections = null;
        Map<String, String> section = null;
        List<String> images = null;
        String line;
        while ((line = reader.readLine()) != null) {
            String text = line.trim();
            Matcher header = HEADER.matcher(text);
            if (header.matches()) {
                if (sections == null) {
                    sections = new HashMap<>();
                }
                String title = header.group(1).trim();
                section = new HashMap<>();
                sections.put(title, section);
                images = title.startsWith("Image Path") ? new ArrayList<String>() : null;
            } else if (images != null) {
                // The image paths run to the blank line that ends the emitter.
                if (text.isEmpty()) {
                    emitters.add(build(sections, images));
                    sections = null;
                    images = null;
                } else {
                    images.add(text);
                }
            } else if (section != null && text.contains(": ")) {
                int split = text.indexOf(": ");
                section.put(text.substring(0, split).trim(), text.substring(split + 2).trim());
            } else if (!text.isEmpty()) {
                // A name line starts the next emitter.
                sections = new HashMap<>();
                section = null;
            }
        }
        if (sections != null && images != null) {
            emitters.add(build(sections, images));
        }
        return emitters;
    }

    private static ParticleEmitter2 build(Map<String, Map<String, String>> sections, List<String> images) {
        Map<String, String> count = section(sections, "Count");
        ParticleEmitter2 emitter = new ParticleEmitter2((int) number(count, "max"));
        emitter.emissionDuration = range(sections, "Duration");
        emitter.emissionRate = curve(sections, "Emission");
        emitter.particleLifetime = curve(sections, "Life");
        emitter.offsetX = range(sections, "X Offset");
        emitter.offsetY = range(sections, "Y Offset");
        emitter.shape = new SpawnShape();
        emitter.shape.load(section(sections, "Spawn Shape"));
        emitter.emissionX = curve(sections, "Spawn Width");
        emitter.emissionY = curve(sections, "Spawn Height");
        emitter.scaleX = curve(sections, sections.containsKey("X Scale") ? "X Scale" : "Scale");
        emitter.scaleY = curve(sections, "Y Scale");
        if (!sections.containsKey("Y Scale")) {
            // Without a separate height scale, particles keep their aspect.
            emitter.scaleY.active = false;
        }
        emitter.spreadRadius = curve(sections, "Velocity");
        emitter.angle = curve(sections, "Angle");
        emitter.rotation = curve(sections, "Rotation");
        emitter.velocityX = curve(sections, "Wind");
        emitter.velocityY = curve(sections, "Gravity");
        emitter.tint = new ColorCurve();
        emitter.tint.load(section(sections, "Tint"));
        emitter.opacity = curve(sections, "Transparency");
        Map<String, String> options = section(sections, "Options");
        emitter.continuous = Boolean.parseBoolean(options.get("continuous"));
        emitter.additiveBlend = !options.containsKey("additive") || Boolean.parseBoolean(options.get("additive"));
        if (options.containsKey("spriteMode")) {
            emitter.playMode = PlayMode.valueOf(options.get("spriteMode"));
        }
        emitter.frameNames = images;
        return emitter;
    }

    private static Map<String, String> section(Map<String, Map<String, String>> sections, String title) {
        Map<String, String> values = sections.get(title);
        return values != null ? values : new HashMap<String, String>();
    }

    private static ValueRange range(Map<String, Map<String, String>> sections, String title) {
        ValueRange value = new ValueRange();
        Map<String, String> values = section(sections, title);
        value.load(values);
        // A value the file leaves out is not used.
        value.active = sections.containsKey(title) && value.active;
        return value;
    }

    private static ValueCurve curve(Map<String, Map<String, String>> sections, String title) {
        ValueCurve value = new ValueCurve();
        value.load(section(sections, title));
        value.active = sections.containsKey(title) && value.active;
        return value;
    }

    private static float number(Map<String, String> values, String key) {
        String text = values.get(key);
        return text == null ? 0f : Float.parseFloat(text);
    }

    /** Reads "keyCount" entries "key0", "key1", ...; a missing list is one entry of 1 (or 0 for timelines). */
    private static float[] list(Map<String, String> values, String key) {
        String countText = values.get(key + "Count");
        if (countText == null) {
            return new float[] {key.equals("timeline") ? 0f : 1f};
        }
        int count = Integer.parseInt(countText);
        float[] result = new float[count];
        for (int i = 0; i < count; i++) {
            result[i] = number(values, key + i);
        }
        return result;
    }
}
