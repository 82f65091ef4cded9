/*
 * Values for the operation field of the live buffering-end event; the only constant, none, carries
 * an empty string.
 */
package ycl.daltarex.clflurry;

/**
 * 結束緩衝事件 (描述: 使用者看直播時，該直播結束緩衝)
 */
public enum LiveBufferingEndOperation  {
    none("");

    private final String value;

    LiveBufferingEndOperation(String value) {
        this.value = value;
    }

    public static final String getFieldName() {
        return "operation";
    }

    public String getValue() {
        return value;
    }
}
