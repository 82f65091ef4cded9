package ycl.daltarex.clflurry;

/**
 * 結束緩衝事件 (描述: 使用者看直播時，該直播結束緩衝)
 */
public enum YMKLiveBufferingEndEvent$Operation  {
    /**
     * The only constant, with an empty value.
     */
    none("");

    private final String value;

    YMKLiveBufferingEndEvent$Operation(String value) {
        this.value = value;
    }

    /**
     * Parameter key under which getValue() is reported.
     */
    public static final String getFieldName() {
        return "operation";
    }

    public String getValue() {
        return value;
    }
}
