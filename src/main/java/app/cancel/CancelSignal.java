/*
 * Tracks a one-way cancellation that fires a listener and an optional
 * android.os.CancellationSignal. cancel() runs both callbacks outside the monitor while a
 * cancelling flag is raised, and setCancelListener blocks until that flag drops, so a listener
 * installed after cancellation is invoked by the setter itself.
 */
package app.cancel;

import androidx.annotation.Nullable;

public final class CancelSignal {
    private boolean cancelled;
    private Object signal;
    private CancelListener listener;
    private boolean cancelling;

    /**
     * The caller must hold this monitor, since wait requires it; interrupts are swallowed, so the
     * loop keeps waiting until cancel() clears the flag.
     */
    private void waitForCancel() {
        while (this.cancelling) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // don't respond to interruption
            }
        }
    }

    public void cancel() {
        Object signal;
        CancelListener listener;
        synchronized (this) {
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            this.cancelling = true;
            listener = this.listener;
            signal = this.signal;
        }
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (signal != null) {
                ((android.os.CancellationSignal) signal).cancel();
            }
        } finally {
            // Runs in finally, so the flag drops and waiters wake even if a callback throws;
            // otherwise setCancelListener could block forever.
            synchronized (this) {
                this.cancelling = false;
                this.notifyAll();
            }
        }
    }

    public boolean isCancelled() {
        synchronized (this) {
            return this.cancelled;
        }
    }

    public void setCancelListener(@Nullable CancelListener listener) {
        synchronized (this) {
            waitForCancel();
            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!this.cancelled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }

    public interface CancelListener {
        void onCancel();
    }
}
