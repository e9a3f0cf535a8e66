package keypreview;

/**
 * Touch position correction per keyboard row: how far a touch lands from the key centre
 * (x and y as a fraction of the key size) and the touch radius (as a fraction of the key
 * diagonal). Read from a flat array of x, y, radius triples, one per row.
 */
public class WaveParams {
    private final float[] xs;
    private final float[] ys;
    private final float[] radii;

    public WaveParams(float[] triples) {
        final int rows = triples == null ? 0 : triples.length / 3;
        xs = new float[rows];
        ys = new float[rows];
        radii = new float[rows];
        for (int row = 0; row < rows; row++) {
            xs[row] = triples[3 * row];
            ys[row] = triples[3 * row + 1];
            radii[row] = triples[3 * row + 2];
        }
    }

    /** Valid when there is at least one row and no radius is negative. */
    public boolean isValid() {
        if (radii.length == 0) {
            return false;
        }
        for (final float radius : radii) {
            if (radius < 0) {
                return false;
            }
        }
        return true;
    }

    public int getRows() {
        return radii.length;
    }

    public float getX(int row) {
        return xs[row];
    }

    public float getY(int row) {
        return ys[row];
    }

    public float getRadius(int row) {
        return radii[row];
    }
}
