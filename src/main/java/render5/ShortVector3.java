/*
 * Three shorts narrowed from ints; out-of-range input wraps, so 40000 becomes -25536.
 */
package render5;

public class ShortVector3 {
    public short shortX;
    public short shortY;
    public short shortZ;

    public ShortVector3(int ix, int iy, int iz) {
        this.shortX = (short) ix;
        this.shortY = (short) iy;
        this.shortZ = (short) iz;
    }
}
