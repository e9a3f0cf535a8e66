/*
 * Lets a subclass load data on a worker pool instead of through the base DataSource path. load
 * runs loadData off the caller's thread when shouldLoadAsync allows it, and setValue stores the
 * value and then queues onDataLoaded on the same pool.
 */
package app.data.loader;

import app.util2.WorkerThreadPool;
import app.flow.Supplier;
import app.data.DataSource;

public abstract class AsyncLoader<DATA> extends DataSource<DATA> {

    /**
     * createSource runs inside this constructor, before subclass field initializers, so it cannot
     * rely on subclass fields.
     */
    public AsyncLoader() {
        setLoader(createSource());
        setAsync(true);
    }

    protected abstract Supplier<DATA> createSource();

    @Override
    public void load() {
        if (shouldLoadAsync()) {
            WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {
                @Override
                public void run() {
                    DATA data = loadData();
                    // Passing false sends the result straight to the base setValue, so
                    // onDataLoaded is not queued for it.
                    deliverResult(data, false);
                }
            }, true);
        } else
            super.load();
    }

    protected abstract boolean shouldLoadAsync();

    protected abstract DATA loadData();

    @Override
    protected void setValue(final DATA value) {
        super.setValue(value);
        WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {
            @Override
            public void run() {
                onDataLoaded(value);
            }
        }, true);
    }

    protected abstract void onDataLoaded(DATA value);

    protected void deliverResult(DATA data, boolean async) {
        if (async) setValue(data);
        else super.setValue(data);
    }
}
