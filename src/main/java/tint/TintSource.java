package tint;

/** Where a fill takes its tint from; SimpleDrawer.drawFill receives one. */
public interface TintSource {
}
