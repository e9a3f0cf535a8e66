/*
 * Wraps a fixed-size FrameBufferElement that FrameBufferManager may take back. acquire gets or
 * reuses an element, registers this wrapper and makes sure its GL objects exist. evict destroys
 * the element, and detach hands it over; both unregister and fire the release callback. markUsed
 * stamps the frame and time that the manager's reuse and trimming checks read.
 */
package framebuffer;

import widget.WidgetApp;

public class CachedFrameBuffer
{


    private FrameBufferElement  holder;

    private ReleaseCallback releaseCallback;
    private int width;

    private int height;
    private int byteSize;

    public long lastUsedTime;
    public int lastUsedFrame;

    public interface ReleaseCallback {
        public void onRelease();
    }

    public CachedFrameBuffer() {
    }

    public FrameBufferElement getHolder(){
         return holder;
    }

    /**
     * Set before acquire, since the size picks which element is obtained; byteSize assumes 4 bytes
     * per pixel, so 100x50 gives 20000.
     */
    public void setSize(int width, int height) {

        this.width = width;
        this.height = height;
        this.byteSize = width*height*4;
    }

    public void setReleaseCallback(ReleaseCallback cb) {
        this.releaseCallback = cb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }



    public void markUsed(){
        this.lastUsedFrame = WidgetApp.getFrameCount();
        this.lastUsedTime =  WidgetApp.getStartTime();
    }
    /**
     * create runs on every acquire, not just the first, so GL objects forgotten by invalidateAll
     * are rebuilt; the manager then evicts other buffers if over budget.
     */
    public void acquire() {

        if (holder == null) {
            holder = FrameBufferManager.obtainElement(this.width, this.height);
            FrameBufferManager.register( this);
        }
        holder.create();
        FrameBufferManager.trimToBudget();
    }

    public void evict() {

        if (holder != null) {
            FrameBufferManager.destroyElement(this.detach());
        }
    }

    /**
     * holder is cleared and the buffer unregistered before the callback runs, so the callback sees
     * this buffer as empty.
     */
    public FrameBufferElement detach() {

        FrameBufferElement element = this.holder;
        this.holder = null;
        FrameBufferManager.unregister( this);
        if (this.releaseCallback != null) {
            this.releaseCallback.onRelease();
        }
        return element;
    }
}
