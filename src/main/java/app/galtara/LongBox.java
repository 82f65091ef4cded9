package app.galtara;

/**
 * Mutable holder for a Long value.
 */
public class LongBox {
    /**
     * Null until setValue is called; null may also be set.
     */
    private Long value;

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
