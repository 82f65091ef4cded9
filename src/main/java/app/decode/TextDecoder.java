/*
 * Contract for turning part of a byte array into a String.
 */
package app.decode;

public interface TextDecoder {
    String decode(byte[] bytes, int offset, int length);
}
