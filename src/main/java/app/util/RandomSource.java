package app.util;

import java.security.SecureRandom;

/**
 * Random numbers for ids, nonces and animations, from a SecureRandom.
 */
public final class RandomSource {

    private static final SecureRandom SHARED = new SecureRandom();

    private RandomSource() {
    }

    /** The shared generator; SecureRandom is safe to use from several threads. */
    public static SecureRandom get() {
        return SHARED;
    }

    public static SecureRandom getSecureRandom() {
        return SHARED;
    }

    public static SecureRandom secureRandom() {
        return SHARED;
    }

    /** A generator of its own, for a caller that keeps one. */
    public static SecureRandom newSecureRandom() {
        return new SecureRandom();
    }

    public static SecureRandom create() {
        return newSecureRandom();
    }
}
