/*
 * Builder assembles a runner from a data source and a consumer. execute reads the source once per
 * call and hands the value to the consumer, doing nothing if either is unset.
 */
package pipeline;

public class ChainRunner<T> {
    private ReportDataProvider<T> source;
    private Consumer<T> callback;

    private ChainRunner(){

    }

    static void assignSource(ChainRunner runner, ReportDataProvider source){
        runner.setSource(source);
    }

    static void assignCallback(ChainRunner runner, Consumer callback){
        runner.setCallback(callback);
    }

    private void setSource(ReportDataProvider<T> source){
        this.source = source;
    }

    private void setCallback(Consumer<T> callback){
        this.callback = callback;
    }

    public void execute(){
        // A runner missing a source or callback is a silent no-op.
        if (source == null || callback == null) {
            return;
        }

        callback.accept(source.getData());
    }

    public static class Builder<T>{
        /**
         * One instance per Builder: build returns the same object each time, so later with calls
         * change runners already built.
         */
        private ChainRunner<T> result = new ChainRunner<>();

        public Builder<T> withSource(ReportDataProvider<T> source){
            assignSource(result, source);
            return this;
        }

        public Builder<T> withCallback(Consumer<T> callback){
            assignCallback(result, callback);
            return this;
        }

        public ChainRunner<T> build(){
            return result;
        }
    }
}
