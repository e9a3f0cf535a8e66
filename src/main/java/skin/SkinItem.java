package skin;

/**
 * One sticker package known to SkinManager: an installed sticker app (its package name as id) or
 * a downloaded sticker zip (its file name without ".zip" as id).
 */
public class SkinItem {
    public final String id;
    /** True for an installed package, false for a downloaded zip. */
    public final boolean installed;

    public SkinItem(String id, boolean installed) {
        this.id = id;
        this.installed = installed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkinItem && ((SkinItem) o).id.equals(id) && ((SkinItem) o).installed == installed;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
