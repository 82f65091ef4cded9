package category;

/**
 * A look category's name in one language, as a template's look_category text holds it: the
 * language key and the name.
 */
public final class LookCategory {
    private final String key;
    private final String value;

    public LookCategory(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
