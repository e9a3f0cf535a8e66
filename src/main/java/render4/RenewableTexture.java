/*
 * Tracks estimated texture memory for textures whose state can be released and rebuilt. Each
 * instance registers itself and its state in allTextures. updateMemory adds width*height*4 bytes
 * per texture to the shared usedMemory total. trimCache releases the least recently used states
 * once the total reaches maxSize, and updateUsage stamps the frame and subtracts memory for the
 * states that drainClearedValues returns. initialize must run before any instance is built,
 * because the constructors register into allTextures.
 */
package render4;

import android.graphics.Bitmap;

import app.gl3.MemoryUtils;
import widget.WidgetApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RenewableTexture extends BaseTexture {

    public static int maxSize;


    public static String dumpStats() {
        StringBuilder builder = new StringBuilder();
        builder.append("--renewable texture--");
        builder.append("\n");
        builder.append("  memory:" + getUsedMemory());
        builder.append("  maximum:" + getMaxMemory());
        builder.append("  count:" + allTextures.size());
        return builder.toString();
    }

    /**
     * Sorts by lastUsedFrame ascending, so the least recently used textures come first; a null
     * entry counts as frame 0.
     */
    private static class UsageComparator implements java.util.Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareUsage((RenewableTexture) lhs, (RenewableTexture) rhs);
        }

        public int compareUsage(RenewableTexture t1, RenewableTexture t2) {
            return (t1 != null ? t1.lastUsedFrame : 0) - (t2 != null ? t2.lastUsedFrame : 0);
        }
    }

    /**
     * All figures are in bytes: 23 MiB is the starting limit, and trimming stops once usage falls
     * to 10 MiB or less.
     */
    public static int DEFAULT_MAX_SIZE = 1024 * 1024 * 23;
    public static int TRIM_THRESHOLD = 1024 * 1024 * 10;
    private static int usedMemory;
    public static UsageComparator comparator;
    private static int frameStamp;

    static {
        maxSize = DEFAULT_MAX_SIZE;
    }
    public static ArrayList<RenewableTexture> trimList;
    public static ReferenceHashMap<RenewableTexture, render5.Texture> allTextures;
    private int lastUsedFrame;
    private int textureBytes;
    private static int lastTrimTime;
    private static final Set<render5.Texture> releasedStates =
            Collections.newSetFromMap(new IdentityHashMap<render5.Texture, Boolean>());

    private void registerSelf() {
        allTextures.put(this, state);
    }

    public static void initialize() {
        allTextures = new ReferenceHashMap();
        trimList = new ArrayList();
        comparator = new UsageComparator();
        usedMemory = 0;
        releasedStates.clear();
    }

    // Adapts the memory limit and releases the least recently used textures while over it.
    public static void trimCache() {
        int currentTime = WidgetApp.getFrameCount();
        // If more than 300 frames have passed since the last trim, a limit that differs from the
        // default steps down by 5 MiB.
        if (currentTime - lastTrimTime > 300) {
            if (maxSize != DEFAULT_MAX_SIZE) {
                maxSize -= 5 * 1024 * 1024;
            }
        }

        if (usedMemory >= maxSize) {
            // Trims at most once per frame. A trim within 300 frames of the previous one raises
            // the limit by 5 MiB, e.g. from 23 MiB to 28 MiB.
            if (lastTrimTime != WidgetApp.getFrameCount()) {
                if (WidgetApp.getFrameCount() - lastTrimTime < 300) {
                    maxSize += 5 * 1024 * 1024;
                }
                lastTrimTime = WidgetApp.getFrameCount();
                Set entries = allTextures.entrySet();

                for (Object entrieObj : entries) {
                    Map.Entry entry = (Map.Entry) entrieObj;
                    trimList.add((RenewableTexture) entry.getKey());
                }
                Collections.sort(trimList, comparator);
                // Walks from the oldest use and releases textures until usedMemory is at or below
                // TRIM_THRESHOLD. It skips states whose id is 0 and textures marked used in the
                // frame stamped by updateUsage.
                for (int i = 0; i < trimList.size(); i++) {
                    if (usedMemory > TRIM_THRESHOLD) {
                        RenewableTexture texture = trimList.get(i);
                        if (texture != null) {
                            render5.Texture state = texture.getState();
                            if (state.getTextureId() != 0) {
                                if (texture.lastUsedFrame != frameStamp) {
                                    usedMemory -= texture.textureBytes;
                                    texture.textureBytes = 0;
                                    // Recorded so that updateUsage does not subtract these bytes
                                    // again when the same state comes back from
                                    // drainClearedValues.
                                    releasedStates.add(state);

                                    TextureManager.releaseTexture(state);

                                }
                            }
                        }
                    }
                }

                // The list is shared across calls, so it must be emptied here.
                trimList.clear();
            }
        }
    }

    public static float getUsedMemory() {
        return MemoryUtils.bytesToMegabytes(usedMemory);
    }

    public static float getMaxMemory() {
        return MemoryUtils.bytesToMegabytes(maxSize);
    }

    public static void updateUsage() {
        // This stamp is what shields textures used this frame from trimCache.
        frameStamp = WidgetApp.getFrameCount();
        List<render5.Texture> list = allTextures.drainClearedValues();
        for (int i = 0; i < list.size(); i++) {
            render5.Texture state = list.get(i);
            // Subtracts width*height*4 for each state drainClearedValues returns that trimCache
            // has not already released, e.g. 256x256 gives 262,144 bytes.
            if (!releasedStates.remove(state)) {
                usedMemory -= state.getWidth()*state.getHeight() * 4;
            }
        }
        list.clear();
    }

    @Override
    public void markUsed() {
        lastUsedFrame = WidgetApp.getFrameCount();
    }

    @Override
    public int getWidth2() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    private int width = 0;
    private int height = 0;

    public RenewableTexture() {
        super(new render5.Texture(0, false));
        registerSelf();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    /**
     * The int argument is ignored; the only difference from the no-argument constructor is the
     * boolean passed to the new state.
     */
    public RenewableTexture(int unused) {
        super(new render5.Texture(0, true));
        registerSelf();
    }

    @Override
    public void updateMemory() {
        // Only the difference from the previously counted bytes is applied, e.g. growing from 0 to
        // 64x64 adds 16,384 bytes.
        int bytes = getState().getWidth() * getState().getHeight() * 4;
        if (textureBytes != bytes) {
            float newMemory = usedMemory;
            newMemory += (bytes - textureBytes);
            usedMemory = (int) newMemory;
            textureBytes = bytes;
            // Once a state is counted again it is no longer marked as released, so a later clear
            // subtracts it normally.
            releasedStates.remove(getState());
        }
    }

    public void setBitmap(Bitmap bitmap) {

    }
}
