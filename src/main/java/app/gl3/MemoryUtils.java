package app.gl3;

public class MemoryUtils {
    /**
     * Convert byte to mega byte with 1 decimal
     * @param value memory in bytes
     * @return memory in mega bytes with one decimal
     */
    public static float bytesToMegabytes(int value) {
        // Rounds to tenths; e.g. 1572864 bytes gives 1.5.
        return Math.round(value/1024f/1024f*10f)/10.0f;
    }
}
