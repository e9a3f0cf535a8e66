/*
 * Queues frame-load requests on a background Looper and starts them at a pace of one every 20 ms.
 * Message 100 enqueues a frame, 102 pulls the next one and reschedules itself while busy, and 101
 * stops that loop. Each load goes through FrameCache; results go to the callback Handler as 2200
 * with the frame, or as 2300 on error. Delivery is delayed so successive frames reach the callback
 * at least 20 ms apart.
 */
package app.drawable.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;

public class FrameHandler extends Handler {
    private final ArrayDeque<CachedFrame> pending = new ArrayDeque<CachedFrame>();
    private final long minIntervalMs = (long) 20;
    private Context context;
    public Handler callback;
    private CachedFrame loadingFrame;
    private long lastLoadTime;
    private boolean busy;

    public FrameHandler(Context context, Looper looper) {
        super(looper);
        this.lastLoadTime = System.currentTimeMillis();
        this.busy = false;
        this.context = context;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                CachedFrame frame = new CachedFrame(msg.arg1, (String) msg.obj);
                // Deduplication is by frame index only, so a repeated request for a queued frame
                // is ignored.
                if (!this.pending.contains(frame)) {
                    this.pending.add(frame);
                    if (!this.busy) {
                        // The self-rescheduling loop is started only when idle; while busy it is
                        // already running.
                        Message next = Message.obtain(this, 102);
                        this.sendMessage(next);
                    }
                }
                break;
            case 101:
                // Clearing busy means the next 102 tick does not reschedule, unless a queued frame
                // sets busy again.
                this.busy = false;
                break;
            case 102:
                this.loadingFrame = this.pending.poll();
                if (this.loadingFrame != null) {
                    this.busy = true;
                    this.loadFrame(this.loadingFrame.frameIndex, this.loadingFrame.path);
                }

                // Once busy, the loop keeps ticking every 20 ms even after the queue empties,
                // until message 101 arrives.
                if (this.busy) {
                    Message next = Message.obtain(this, 102);
                    this.sendMessageDelayed(next, minIntervalMs);
                }
            default:
        }
    }

    private void loadFrame(final int whichFrame, String path) {
        FrameCache.getInstance().loadFrameAsync(this.context, whichFrame, path, new FrameCallback() {
            @Override
            public void onFrameLoaded(CachedFrame frame) {
                // The decoded frame carries index -1, or the index it was cached under, so the
                // requested index is written back before delivery.
                frame.frameIndex = whichFrame;
                Message msg = Message.obtain(FrameHandler.this.callback, 2200, frame.frameIndex, -1, frame);
                long now = System.currentTimeMillis();
                // Spaces deliveries 20 ms apart: if the previous delivery was 5 ms ago, delay = 15
                // and lastLoadTime becomes now + 15, the time this message is due.
                long delay = Math.max(0L, FrameHandler.this.minIntervalMs - (now - FrameHandler.this.lastLoadTime));
                FrameHandler.this.callback.sendMessageDelayed(msg, delay);
                FrameHandler.this.lastLoadTime = now + delay;
            }

            @Override
            public void onFrameError(String message) {
                Message msg = Message.obtain(FrameHandler.this.callback, 2300);
                FrameHandler.this.callback.sendMessage(msg);
            }
        });
    }
}
