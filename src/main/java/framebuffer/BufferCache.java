/*
 * Shares depth and stencil renderbuffers among framebuffer elements of equal size. obtain finds or
 * creates a CacheEntry for a width and height and records the element in it. The entry creates its
 * GL renderbuffers lazily through ensureAllocated, and release deletes them and drops the entry
 * once its last element leaves. The static bufferMode is shared by all entries and reset whenever
 * a cache is constructed; it chooses between one packed depth-stencil renderbuffer and separate
 * depth and stencil renderbuffers, and the first allocation settles it. invalidateAll only forgets
 * ids, so the next ensureAllocated makes new renderbuffers.
 */
package framebuffer;

import static android.opengl.GLES20.GL_DEPTH_COMPONENT16;
import static android.opengl.GLES20.GL_RENDERBUFFER;
import static android.opengl.GLES20.GL_STENCIL_INDEX8;
import static android.opengl.GLES20.glBindRenderbuffer;
import static android.opengl.GLES20.glDeleteRenderbuffers;
import static android.opengl.GLES20.glGenRenderbuffers;
import static android.opengl.GLES20.glRenderbufferStorage;
import static android.opengl.GLES30.GL_DEPTH24_STENCIL8;

import app.gl.GlUtil;
import app.gl3.ObjectPool;

import java.util.ArrayList;

class BufferCache {

    /**
     * -1 means undecided, 0 means one packed GL_DEPTH24_STENCIL8 renderbuffer, and 1 means
     * separate GL_DEPTH_COMPONENT16 and GL_STENCIL_INDEX8 renderbuffers; CacheEntry.allocate sets
     * it.
     */
    private static int bufferMode = -1;

    /**
     * One-slot array reused by every glGenRenderbuffers and glDeleteRenderbuffers call here, so no
     * array is built per call; being static, it is shared by all entries and caches.
     */
    private static int[] scratchIds = new int[1];

    private static CacheEntryFactory entryPool = new CacheEntryFactory();

    /**
     * Holds at most one entry per width and height pair, because obtain reuses a matching entry
     * before it adds a new one.
     */
    private ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>();

    public BufferCache() {
        bufferMode = -1;
    }

    /**
     * Linear search by size: two 512x512 elements get the same entry and so the same
     * renderbuffers, while a 512x256 element gets another. The element is added to the entry in
     * both paths, so each obtain is balanced by one release.
     */
    public CacheEntry obtain(FrameBufferElement forElement) {
        int count = entries.size();
        CacheEntry entry = null;
        for (int i = 0; i < count; i++) {
            entry = entries.get(i);
            if (entry.width == forElement.getWidth() && entry.height == forElement.getHeight()) {
                entry.addElement(forElement);
                return entry;
            }
        }

        entry = CacheEntry.obtain();
        entry.width = forElement.getWidth();
        entry.height = forElement.getHeight();
        entry.addElement(forElement);

        entries.add(entry);
        return entry;
    }

    public String describe() {
        String s = "--buffer cache--" + "\n";
        s += "  cache: " + entries.size() + "  bufferMode:" + bufferMode + " \n";
        for (int i = 0; i < entries.size(); i++) {
            CacheEntry entry = entries.get(i);
            s += "    cache:" + i + "  width:" + entry.width + "  height:" + entry.height + "\n";
        }

        return s;
    }

    /**
     * Removes the element and, if it was the entry's last one, deletes the entry's renderbuffers
     * and drops the entry. In packed mode depthId equals stencilId, so the second delete is
     * skipped and the same name is not deleted twice; an id of -1 means nothing was allocated.
     */
    public void release(CacheEntry entry, FrameBufferElement forElement) {
        entry.removeElement(forElement);
        if (entry.isUnused()) {
            GlUtil.assertNoGlError("BufferCache");
            if (entry.depthId != -1) {
                scratchIds[0] = entry.depthId;
                glDeleteRenderbuffers(1, scratchIds, 0);
            }

            if (entry.depthId != entry.stencilId) {
                if (entry.stencilId != -1) {
                    scratchIds[0] = entry.stencilId;
                    glDeleteRenderbuffers(1, scratchIds, 0);
                }
            }

            GlUtil.assertNoGlError("BufferCache");
            entries.remove(entry);
        }
    }

    /**
     * Resets every entry's ids to -1 without deleting any GL object, so later ensureAllocated
     * calls generate fresh renderbuffers; the entries and their element lists are kept.
     */
    public void invalidateAll() {
        for(int i =0;i<entries.size();i++){
            entries.get(i).resetIds();
        }
    }

    /**
     * Feeds the framebuffer manager's state text into GlUtil error reports raised while
     * renderbuffers are allocated.
     */
    static class DetailSource implements GlUtil.DescriptionProvider {
        @Override
        public String describe() {
            return FrameBufferManager.describeState();
        }
    }

    /**
     * Renderbuffer ids and size shared by every element in elements; an id of -1 means not
     * allocated.
     */
    public static class CacheEntry {

        public ArrayList<FrameBufferElement> elements = new ArrayList();
        int width;
        int height;
        int stencilId = -1;
        int depthId = -1;

        public static CacheEntry obtain() {
            return (CacheEntry) entryPool.acquire();
        }

        static DetailSource detailSource = new DetailSource();

        /**
         * Mode -1 first tries the packed format and records mode 0 if that returns. If it throws,
         * the depth name made by the attempt is deleted, mode becomes 1 and separate buffers are
         * made, so later entries skip the trial. Mode 0 stores one renderbuffer under both ids and
         * mode 1 stores two; each allocating path leaves GL_RENDERBUFFER unbound.
         */
        private void allocate(int mode) {
            switch (mode) {
                case -1:
                    try {
                        allocate(0);
                        bufferMode = 0;

                    } catch (Exception e) {
                        /*
                         * the depth/stencil packed format wasn't available try to allocate the separate
                         * depth and stencil buffers.
                         */
                        GlUtil.assertNoGlError("BufferCache");
                        scratchIds[0] = depthId;
                        glDeleteRenderbuffers(1, scratchIds, 0);
                        bufferMode = 1;
                        allocate(bufferMode);
                        GlUtil.assertNoGlError("BufferCache");
                    }
                    return;
                case 0:
                    GlUtil.checkGlError("BufferCache");
                    glGenRenderbuffers(1, scratchIds, 0);
                    depthId = scratchIds[0];
                    stencilId = scratchIds[0];
                    glBindRenderbuffer(GL_RENDERBUFFER, depthId);
                    GlUtil.checkGlErrorWithCallback("BufferCache", width, height,
                            stencilId, depthId, detailSource);
                    glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH24_STENCIL8, this.width,
                            this.height);
                    break;
                case 1:
                    GlUtil.checkGlError("BufferCache");
                    glGenRenderbuffers(1, scratchIds, 0);
                    depthId = scratchIds[0];
                    glBindRenderbuffer(GL_RENDERBUFFER, depthId);
                    glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, this.width, this.height);
                    glBindRenderbuffer(GL_RENDERBUFFER, 0);
                    GlUtil.checkGlErrorWithCallback("BufferCache", width, height,
                            stencilId, depthId, detailSource);

                    glGenRenderbuffers(1, scratchIds, 0);
                    stencilId = scratchIds[0];
                    glBindRenderbuffer(GL_RENDERBUFFER, stencilId);
                    glRenderbufferStorage(GL_RENDERBUFFER, GL_STENCIL_INDEX8, this.width, this.height);
                    break;
                default:
                    return;
            }

            glBindRenderbuffer(GL_RENDERBUFFER, 0);
            GlUtil.checkGlErrorWithCallback("BufferCache", width, height,
                    stencilId, depthId, detailSource);
        }

        public void addElement(FrameBufferElement element) {
            elements.add(element);
        }

        public boolean isUnused() {
            return this.elements.isEmpty();
        }

        /**
         * Allocates only while both ids are -1, so repeated create calls reuse the buffers; the
         * shared bufferMode picks the format.
         */
        public void ensureAllocated() {
            if (!this.hasIds()) {
                this.allocate(bufferMode);
            }
        }

        public void removeElement(FrameBufferElement element) {
            elements.remove(element);
        }

        public void resetIds() {
            this.stencilId = -1;
            this.depthId = -1;
        }

        /**
         * True if either id is set; in packed mode both are set together.
         */
        public boolean hasIds() {
            return stencilId != -1 || depthId != -1;
        }
    }

    /**
     * Pool behind CacheEntry.obtain; create builds a fresh CacheEntry for it.
     */
    static class CacheEntryFactory extends ObjectPool {
        @Override
        public Object create() {
            return newEntry();
        }

        public CacheEntry newEntry() {
            return new CacheEntry();
        }
    }

}
