/*
 * Lists the outcomes of an image codec call as constants numbered 0 to 5, where 0 means no error;
 * fromValue maps an int result back to its constant by scanning values().
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Result of an image codec call.
 */
public enum UIImageCodecErrorCode {
    UIIMGCODEC_NOERROR(0),
    UIIMGCODEC_FILE_NOT_FOUND(1),
    UIIMGCODEC_DECODE_ERROR(2),
    UIIMGCODEC_ENCODE_ERROR(3),
    UIIMGCODEC_OUT_OF_MEMORY(4),
    UIIMGCODEC_DISK_FULL(5);

    public final int value;

    UIImageCodecErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    public static UIImageCodecErrorCode swigToEnum(int value) {
        for (UIImageCodecErrorCode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        // A code outside 0 to 5, such as 6 or -1, throws IllegalArgumentException rather than
        // being mapped to an error constant.
        throw new IllegalArgumentException("No enum " + UIImageCodecErrorCode.class + " with value " + value);
    }

    public static UIImageCodecErrorCode fromValue(int value) {
        return swigToEnum(value);
    }
}
