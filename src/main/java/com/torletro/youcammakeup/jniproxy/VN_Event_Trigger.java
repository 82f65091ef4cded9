/*
 * Numbers the sticker triggers NONE, OPEN_MOUTH and KISS as 0, 1 and 2, and converts ints back to
 * constants. All three int accessors return value.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * What face event starts an animated sticker.
 */
public enum VN_Event_Trigger {
    VN_EVENT_TRIGGER_NONE(0),
    VN_EVENT_TRIGGER_OPEN_MOUTH(1),
    VN_EVENT_TRIGGER_KISS(2);

    public final int value;

    VN_Event_Trigger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Does a linear scan over values(). For example, 2 gives VN_EVENT_TRIGGER_KISS, while -1 or 3
     * throws IllegalArgumentException instead of giving null.
     */
    public static VN_Event_Trigger swigToEnum(int value) {
        for (VN_Event_Trigger e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + VN_Event_Trigger.class + " with value " + value);
    }

    public static VN_Event_Trigger fromValue(int value) {
        return swigToEnum(value);
    }
}
