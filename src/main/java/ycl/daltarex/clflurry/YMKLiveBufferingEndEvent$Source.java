package ycl.daltarex.clflurry;

/**
 * Stream quality reported when buffering ends; each value equals its constant name.
 */
public enum YMKLiveBufferingEndEvent$Source  {
    SD("SD"),
    HD("HD");


    private final String value;

    YMKLiveBufferingEndEvent$Source(String value) {
        this.value = value;
    }

    public static final String getFieldName() {
        return "source";
    }

    public String getValue() {
        return value;
    }
}
