/*
 * Wraps a supplier so each get pulls a fresh value from the source and passes it through convert.
 */
package app.flow;

abstract public class MappedSupplier<FROM, TO> implements Supplier<TO> {

    private Supplier<FROM> source;

    public MappedSupplier(Supplier<FROM> supplier) {
        this.source = supplier;
    }

    @Override
    public TO get() {
        return convert(source.get());
    }

    abstract protected TO convert(FROM from);
}
