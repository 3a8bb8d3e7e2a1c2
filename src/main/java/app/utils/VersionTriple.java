/*
 * Holds a three-part version number, orders versions part by part and prints them dotted.
 */
package app.utils;

/**
 * A version number major.minor.patch, ordered by its parts.
 */
public class VersionTriple implements Comparable<VersionTriple> {
    public final int first;
    public final int second;
    public final int third;

    public VersionTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public int compareTo(VersionTriple other) {
        // For 1.10.0 against 1.9.5, the first parts tie and 10 beats 9, so the result is positive;
        // parts compare as numbers, not text.
        int c = Integer.compare(first, other.first);
        if (c == 0) {
            c = Integer.compare(second, other.second);
        }
        return c != 0 ? c : Integer.compare(third, other.third);
    }

    @Override
    public String toString() {
        return first + "." + second + "." + third;
    }
}
