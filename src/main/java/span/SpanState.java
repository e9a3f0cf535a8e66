package span;

/**
 * The composing text's spans (0: the whole composing text, 1: the part being converted), each a
 * range in the text and a length; the input logic keeps them while a phonetic word is composed.
 */
public class SpanState {
    private final int[] starts = new int[2];
    private final int[] ends = new int[2];
    private final int[] lengths = new int[2];

    public void setLength(int span, int length) {
        lengths[span] = length;
    }

    public int getLength(int span) {
        return lengths[span];
    }

    public void setRange(int span, int start, int end) {
        starts[span] = start;
        ends[span] = end;
    }

    /** The length of the span's range. */
    public int measure(int span) {
        return Math.max(0, ends[span] - starts[span]);
    }
}
