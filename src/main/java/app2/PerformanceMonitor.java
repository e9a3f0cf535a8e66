/*
 * Keeps process-wide static counters that the GL drawing code bumps through the count methods, and
 * each count method does nothing unless setEnabled turned counting on. reset zeroes the per-frame
 * numbers and the event map, and report joins them into one line, so calling reset between frames
 * keeps each report to a single frame.
 */
package app2;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts what the GL renderer does in a frame (draw commands, matrix updates, clips, textures),
 * for the render statistics; counting is on only while enabled.
 */
public final class PerformanceMonitor {

    /** How much is reported: 0 nothing, higher levels more detail. */
    public static int reportLevel;
    /**
     * These two are public and set directly by other code, so no enabled check guards them; reset
     * still zeroes both.
     */
    public static int displayListCount;
    public static int cclipCount;
    private static boolean enabled;
    private static int drawCommands;
    private static int matrices;
    private static int viewMatrices;
    private static int scaleMatrices;
    private static int twoSided;
    private static int clips;
    private static int areas;
    private static final Map<String, Integer> events = new HashMap<>();
    /**
     * Keyed by texture id, so recording the same id again replaces its earlier text; reset does
     * not clear this map, so the textures count in report covers every distinct id recorded since
     * start.
     */
    private static final Map<Integer, String> textures = new HashMap<>();

    private PerformanceMonitor() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning counting off keeps the counts gathered so far.
     */
    public static void setEnabled(boolean on, int level) {
        enabled = on;
        reportLevel = level;
    }

    public static void countEvent(String tag) {
        if (enabled) {
            Integer n = events.get(tag);
            events.put(tag, n == null ? 1 : n + 1);
        }
    }

    /**
     * Reads whether or not counting is enabled; a tag that was never counted gives 0.
     */
    public static int getEventCount(String tag) {
        Integer n = events.get(tag);
        return n == null ? 0 : n;
    }

    /**
     * The texture id and size are not used here; the tag's event count rises too, e.g. two calls
     * tagged "quad" give draws=2 and quad=2.
     */
    public static void countDrawCommand(String tag, int textureId, int width, int height) {
        if (enabled) {
            drawCommands++;
            countEvent(tag);
        }
    }

    public static void recordTexture(String tag, int textureId, int width, int height) {
        if (enabled) {
            textures.put(textureId, tag + " " + width + "x" + height);
        }
    }

    public static void countMatrix() {
        if (enabled) {
            matrices++;
        }
    }

    public static void countVMatrix() {
        if (enabled) {
            viewMatrices++;
        }
    }

    public static void countSMatrix() {
        if (enabled) {
            scaleMatrices++;
        }
    }

    public static void countTwoSide() {
        if (enabled) {
            twoSided++;
        }
    }

    public static void countClip() {
        if (enabled) {
            clips++;
        }
    }

    public static void countArea() {
        if (enabled) {
            areas++;
        }
    }

    /** Clears the counts of the last frame. */
    public static void reset() {
        drawCommands = matrices = viewMatrices = scaleMatrices = twoSided = clips = areas = 0;
        displayListCount = cclipCount = 0;
        events.clear();
    }

    public static String report() {
        return "draws=" + drawCommands + " matrices=" + matrices + "/" + viewMatrices + "/" + scaleMatrices
                + " twoSided=" + twoSided + " clips=" + clips + "/" + cclipCount + " areas=" + areas
                + " lists=" + displayListCount + " textures=" + textures.size() + " " + events;
    }
}
