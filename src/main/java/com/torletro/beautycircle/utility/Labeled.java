package com.torletro.beautycircle.utility;

// Labeled with name
public interface Labeled {
    /**
     * Implementations expose a display name together with an integer code.
     */
    String getName();

    int getCode();

    /** How many the label counts (its code). */
    default int getCount() {
        return getCode();
    }
}
