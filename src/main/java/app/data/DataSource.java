/*
 * Holds one value of type DATA and pushes each accepted value to the registered Consumer observers
 * on the main thread. A Supplier loader produces the value, either inline or on a background task.
 * A null value counts as running: isRunning stays true until a value is set. So addObserver
 * triggers a load in that state, and otherwise replays the cached value at once. setValue stores a
 * value and calls stop, which is the step that delivers it to every observer; start clears the
 * value again.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;

import com.gclub.global.lib.task.bolts.CancellationTokenSource;
import com.gclub.global.lib.task.bolts.Task;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.flow.Consumer;
import app.flow.Controllable;
import app.flow.Supplier;
import app.util2.FeatureFlags;

/**
 * A data source that notifies its observers.
 * Support async loader
 */
public abstract class DataSource<DATA> implements Controllable<DATA> {

    /**
     * Shared by every instance and bound to the main looper, so Runnables posted to it run on the
     * UI thread.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write, so stop can iterate a snapshot even if an observer adds or removes itself
     * during its callback.
     */
    private final List<Consumer> observers = new CopyOnWriteArrayList<>();
    private boolean async;

    private DATA data;
    private CancellationTokenSource cancellationSource;
    private Supplier<DATA> loader;

    @Override
    public void start() {
        data = null;
    }

    @Override
    public void stop() {
        // Observers are notified from here, so stop must be called on the main thread; setValue
        // only calls it from there.
        checkMainThread();
        final DATA finalData = data;
        for (Consumer consumer : observers) {
            consumer.accept(finalData);
        }
    }

    @Override
    public boolean isRunning() {
        return data == null;
    }

    protected final void checkMainThread() {
        if (!FeatureFlags.isMainThread()) {
            throw new RuntimeException("Should run on main thread.");
        }
    }

    public void load() {
        if (async) {
            // Each async load cancels the previous token, so only the newest request's result is
            // kept. For loads A then B, A's posted Runnable sees its token cancelled and drops its
            // value.
            if (cancellationSource != null) {
                cancellationSource.cancel();
            }
            cancellationSource = new CancellationTokenSource();
            final CancellationTokenSource source = cancellationSource;
            Task.callInHigh(new Callable<Object>() {
                @Override
                public Object call() {
                    if (loader != null) {
                        // Runs off the main thread; the result is posted back to the main
                        // thread and dropped there if this load was cancelled meanwhile.
                        final DATA value = loader.get();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!source.isCancellationRequested()) {
                                    setValue(value);
                                }
                            }
                        });
                    }
                    return null;
                }
            }, source.getToken());
            return;
        }
        if (loader != null) {
            // The synchronous path runs the loader on the caller's thread; setValue posts to the
            // main thread if the caller is elsewhere.
            setValue(loader.get());
        }
    }

    public void addObserver(Consumer<DATA> consumer) {
        checkMainThread();
        observers.add(consumer);
        // With no value yet, the new observer waits for the result of load; otherwise it receives
        // the cached value immediately.
        if (isRunning()) {
            load();
        } else {
            consumer.accept(data);
        }
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    protected void setValue(final DATA value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A value equal to the current non-null one is dropped, so observers hear only
            // changes; the first value always passes because data is still null.
            if (data == null || !data.equals(value) || isRunning()) {
                data = value;
                stop();
            }
        } else {
            // Off the main thread, the same check and store run later in a posted Runnable, so
            // this path writes data only on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (data == null || !data.equals(value) || isRunning()) {
                        data = value;
                        stop();
                    }
                }
            });
        }
    }

    public void setLoader(Supplier<DATA> loader) {
        this.loader = loader;
    }

    public void removeObserver(Consumer<DATA> consumer) {
        checkMainThread();
        observers.remove(consumer);
    }
}
