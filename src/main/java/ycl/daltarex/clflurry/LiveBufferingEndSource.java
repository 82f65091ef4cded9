/*
 * Values for the source field of the buffering-end event, where the SD and HD constants carry
 * their own names.
 */
package ycl.daltarex.clflurry;

public enum LiveBufferingEndSource  {
    SD("SD"),
    HD("HD");


    private final String value;

    LiveBufferingEndSource(String value) {
        this.value = value;
    }

    public static final String getFieldName() {
        return "source";
    }

    public String getValue() {
        return value;
    }
}
