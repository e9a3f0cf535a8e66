/*
 * Holds three ints compared by value: equals matches only objects of exactly the same class whose
 * three fields are all equal, and hashCode mixes the same fields so equal triples hash alike.
 */
package app.util;

/**
 * 一组3个int的值。
 */
public class IntTriple {
    private int first;
    private int second;
    private int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if(this == o) {
            return true;
        }
        if(o == null || this.getClass() != o.getClass()) {
            return false;
        }
        IntTriple r = (IntTriple) o;
        if(this.first != r.first) {
            return false;
        }
        if(this.second != r.second) {
            return false;
        }
        if(this.third != r.third) {
            return false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Example: (1, 2, 3) gives 31 * (31 * 1 + 2) + 3 = 1026; large values simply wrap on
        // overflow.
        int result = this.first;
        result = 31 * result + this.second;
        result = 31 * result + this.third;
        return result;
    }
}
