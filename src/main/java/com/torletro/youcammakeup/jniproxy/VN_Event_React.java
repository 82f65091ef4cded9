/*
 * Numbers the three sticker reactions 0 to 2 and converts an int back to its constant. value,
 * getValue and swigValue return the same number.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * How an animated sticker reacts to its trigger.
 */
public enum VN_Event_React {
    VN_EVENT_REACT_NONE(0),
    VN_EVENT_REACT_PLAY(1),
    VN_EVENT_REACT_RESTART(2);

    public final int value;

    VN_Event_React(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Walks values() for a constant whose value matches. Any int outside 0 to 2 throws
     * IllegalArgumentException, and fromValue behaves the same because it delegates here.
     */
    public static VN_Event_React swigToEnum(int value) {
        for (VN_Event_React e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + VN_Event_React.class + " with value " + value);
    }

    public static VN_Event_React fromValue(int value) {
        return swigToEnum(value);
    }
}
