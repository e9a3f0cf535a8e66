/*
 * Tracks every framebuffer element and cached framebuffer, a byte budget and a stack of bound
 * framebuffers, all in static state that initialize must set up before use. obtainElement takes
 * the element from a same-sized cached buffer not used this frame, or builds a new one and adds
 * its bytes to usedBytes; destroyElement subtracts them. trimToBudget evicts least recently used
 * cached buffers once usedBytes reaches maxBytes, and trimIdle evicts buffers idle in both time
 * and frames. bindAndClear pushes a binding that popBinding later pops, restoring the previous
 * one.
 */
package framebuffer;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_FRAMEBUFFER_COMPLETE;
import static android.opengl.GLES20.GL_STENCIL_BUFFER_BIT;

import android.opengl.GLES20;

import app.gl.GlUtil;
import app.gl3.MemoryUtils;
import widget.WidgetApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FrameBufferManager {

    private static BufferCache bufferCache;
    /**
     * Cached buffers currently holding an element; register and unregister keep it in step with
     * CachedFrameBuffer.acquire and detach.
     */
    private static ArrayList<CachedFrameBuffer> frameBuffers;
    /**
     * Every element created here and not yet destroyed; invalidateAll and the state report walk
     * it.
     */
    private static ArrayList<FrameBufferElement> allElements;
    /**
     * Scratch list, so trimIdle does not evict while it scans frameBuffers, which evict shrinks.
     */
    private  static ArrayList<CachedFrameBuffer> toRelease;
    /**
     * Default budget of 8 MiB, that is 8388608 bytes.
     */
    private static int maxBytes =  1024*1024*8;
    private static int usedBytes;
    private static ArrayList<BufferHolder> boundStack;
    /**
     * Frame of the last budget pass; limits trimToBudget to one pass per frame.
     */
    private static int lastFrame;
    private static ArrayList<BufferHolder> holderPool;
    public  static   FrameIdComparator frameIdComparator = new FrameIdComparator();


    public  static float toMegabytes( int value)
    {
        return MemoryUtils.bytesToMegabytes(value);
    }
    public static void initialize() {

        bufferCache = new BufferCache();
        frameBuffers = new ArrayList<>();
        allElements = new ArrayList<>();
        toRelease = new ArrayList<>();
        boundStack = new ArrayList<>();
        holderPool = new ArrayList<>();
    }
    /**
     * Budget of two buffers at 4 bytes per pixel of this size, so 1080x1920 gives 16588800 bytes.
     */
    public static void setMaximum(int width, int height) {
        maxBytes = width*height*2*4;
    }

    /**
     * Takes an element no longer held by a CachedFrameBuffer, releases its GL objects and returns
     * its bytes to the budget.
     */
    public static void destroyElement(FrameBufferElement element) {
        allElements.remove(element);
        element.release();
        usedBytes -= element.getByteSize();
    }

    /**
     * Only a complete framebuffer is cleared and pushed on boundStack; otherwise it throws with
     * state details and pushes nothing. Each successful call is matched by one popBinding.
     */
    public static void bindAndClear(FrameBufferElement element,int clearMask) {

        GLES20.glBindFramebuffer(GL_FRAMEBUFFER, element.getFramebufferId());
        int status = GLES20.glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status == GL_FRAMEBUFFER_COMPLETE) {
            GLES20.glClear(clearMask);
            BufferHolder holder = obtainHolder(element);
            boundStack.add(holder);
            return ;
        }
        String errorMessage = "FrameBuffer create faild :" + status + "  width:" + element.getWidth() + "  height:" + element.getHeight() + " id:" + element.getFramebufferId() + " texture:" + element.getTextureId() + "\n";
        errorMessage += "bufferCacheDetail:" + element.describeBuffers() + "\n";
        errorMessage += "frameBufferDetail:" + FrameBufferManager.describeState() + "\n";
        GlUtil.checkGlError(errorMessage);
        throw new RuntimeException(errorMessage);
    }

    private static void recycleHolder(BufferHolder holder) {
        holder.clear();
        holderPool.add(holder);
    }

    public static void unregister(CachedFrameBuffer cachedFrameBuffer) {
        frameBuffers.remove(cachedFrameBuffer);
    }

    public static BufferCache getBufferCache() {
        return bufferCache;
    }
    /**
     * A cached buffer stamped with the current frame is skipped, so an element in use this frame
     * goes to no other caller. A match is detached, which unregisters it and fires its release
     * callback; its bytes stay counted because the element lives on. Otherwise a new element is
     * created and counted.
     */
    public static FrameBufferElement obtainElement(int width, int height) {

        int cnt = frameBuffers.size();
        for (int i = 0; i < cnt; i++) {
            CachedFrameBuffer buffer = frameBuffers.get(i);
            if (buffer.lastUsedFrame == WidgetApp.getFrameCount()) {
                continue;
            }
            if (buffer.getWidth() == width && buffer.getHeight() == height) {
                return buffer.detach();
            }

        }

        FrameBufferElement newElement = createElement(width, height);

        return newElement;
    }

    public static void clearBound(FrameBufferElement frameBufferElement) {
        bindAndClear(frameBufferElement,GL_COLOR_BUFFER_BIT|GL_DEPTH_BUFFER_BIT|GL_STENCIL_BUFFER_BIT);
    }

    public static void register(CachedFrameBuffer cachedFrameBuffer) {
        frameBuffers.add(cachedFrameBuffer);
    }

    public static FrameBufferElement createElement(int width, int height) {
        FrameBufferElement element = new FrameBufferElement(width,height);
        allElements.add(element);
        usedBytes += element.getByteSize();

        return element;
    }

    public static String describeState() {
        String s = "\n--framebuffer--"+ " \n";
        s+= "  memory:" + FrameBufferManager.toMegabytes(usedBytes)+ "   maximum:" + FrameBufferManager.toMegabytes(maxBytes)+ "  fbt:" + FrameBufferManager.frameBuffers.size()+ "  fbe:" + FrameBufferManager.allElements.size()+ "  rfbe:" + FrameBufferElement.getLiveCount()+ " \n";

        for (int i = 0; i < FrameBufferManager.frameBuffers.size(); i++) {
            CachedFrameBuffer cachedBuffer = FrameBufferManager.frameBuffers.get(i);
            s+="     buffer width:" + cachedBuffer.getWidth()+ "  height:" + cachedBuffer.getHeight()+ "  id:" + cachedBuffer.getHolder().getFramebufferId()+ "  idleFrame:" + (WidgetApp.getFrameCount() - cachedBuffer.lastUsedFrame)+ "  idleTime:" + (WidgetApp.getStartTime() - cachedBuffer.lastUsedTime) / 1000L+ " \n";
        }

        s+=FrameBufferManager.getBufferCache().describe();

        return s;
    }

    public static void bind(FrameBufferElement element) {
        GLES20.glBindFramebuffer(GL_FRAMEBUFFER,element.getFramebufferId());
    }

    /**
     * Reuses the first pooled holder when one exists, else allocates a new one.
     */
    private static BufferHolder obtainHolder(FrameBufferElement element) {
        BufferHolder holder =null;
        if (holderPool.isEmpty()) {
            holder = new BufferHolder(element);
        } else {
            holder = holderPool.remove(0);
            holder.element = element;
        }
        return  holder;
    }

    /**
     * Forgets the cache's renderbuffer ids and every element's framebuffer and texture ids without
     * deleting anything; the next create on each element rebuilds them.
     */
    public static void invalidateAll() {
        bufferCache.invalidateAll();
        int cnt = allElements.size();
        for (int i = 0; i < cnt; i++) {
            allElements.get(i).invalidate();
        }
    }

    /**
     * A buffer is evicted only when its markUsed time is more than 15000 behind
     * WidgetApp.getStartTime() and its frame stamp differs from the current frame by more than
     * one. Candidates are gathered first because evict removes the buffer from frameBuffers.
     */
    public  static void trimIdle() {

        int cachedCount = frameBuffers.size();
        int frameCount = WidgetApp.getFrameCount();
        for(int i =0;i<cachedCount;i++){
            CachedFrameBuffer frameBuffer = frameBuffers.get(i);
            if (( WidgetApp.getStartTime() - frameBuffer.lastUsedTime > 15000L) && Math.abs(frameCount - frameBuffer.lastUsedFrame) > 1) {
                FrameBufferManager.toRelease.add(frameBuffer);
            }
        }
        int releaseCount = FrameBufferManager.toRelease.size();
        for(int i =0;i<releaseCount;i++){
            CachedFrameBuffer frameBuffer = FrameBufferManager.toRelease.get(i);
            frameBuffer.evict();
        }
        FrameBufferManager.toRelease.clear();
    }

    /**
     * Unbinds, returns the top holder to the pool and binds the holder now on top, so a nested
     * offscreen pass goes back to its parent target; with the stack empty, framebuffer 0 stays
     * bound. On an empty stack ArrayList.remove throws.
     */
    public static void popBinding() {
        GLES20.glBindFramebuffer(GL_FRAMEBUFFER,0);
        BufferHolder holder = FrameBufferManager.boundStack.remove(FrameBufferManager.boundStack.size() - 1);
        FrameBufferManager.recycleHolder(holder);
        if (FrameBufferManager.boundStack.size() > 0) {
            holder = FrameBufferManager.boundStack.get(FrameBufferManager.boundStack.size() - 1);

            FrameBufferManager.bind(holder.element);
        }
    }

    /**
     * Runs only when usedBytes >= maxBytes and not yet this frame, while the loop runs only while
     * usedBytes > maxBytes, so hitting the budget exactly sorts but evicts nothing.
     */
    public static void trimToBudget() {
        int i;
        int frameCount = WidgetApp.getFrameCount();
        if (( FrameBufferManager.usedBytes >= FrameBufferManager.maxBytes) && (FrameBufferManager.lastFrame != frameCount)) {

            // Sort the cached frame buffers from oldest to newest
            Collections.sort(FrameBufferManager.frameBuffers, FrameBufferManager.frameIdComparator);

            FrameBufferManager.lastFrame = frameCount;
            i = 0;
            // Buffers are sorted oldest first. evict removes the buffer from frameBuffers, so i
            // stays put after an eviction and only moves past buffers used this frame.
            while (i < FrameBufferManager.frameBuffers.size() && FrameBufferManager.usedBytes > FrameBufferManager.maxBytes) {
                CachedFrameBuffer oldestElement = FrameBufferManager.frameBuffers.get(i);
                if (oldestElement.lastUsedFrame != frameCount) {

                    oldestElement.evict();
                } else {
                    ++i;
                }
            }
        }

    }

    /**
     * Stack entry for bindAndClear, pooled in holderPool so a bind needs no new allocation.
     */
    static class  BufferHolder {
        public FrameBufferElement element;

        public BufferHolder(FrameBufferElement holder) {
            this.element = holder;
        }

        public void clear() {
            this.element = null;
        }
    }

    /**
     * Orders by lastUsedFrame ascending, oldest first; a null buffer counts as frame 0.
     */
    private static class FrameIdComparator implements Comparator {

        public int compareFrames(CachedFrameBuffer buff1,CachedFrameBuffer buff2) {
            int idx1 =0;
            int idx2 =0;
            if(buff1!=null) {
                idx1 = buff1.lastUsedFrame;
            }
            if(buff2!=null){
                idx2 = buff2.lastUsedFrame;
            }
            return (idx1-idx2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return   compareFrames((CachedFrameBuffer)o1, (CachedFrameBuffer)o2);
        }
    }
}
