/*
 * Immutable holder of two strings, each readable through its field or its getter; either may be
 * null.
 */
package app.sku2;

public class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
