package app.social.api;

/** One name=value parameter of a chat (U) API request; a name may repeat (one parameter per value). */
public class QueryParam {
    private final String name;
    private final String value;

    public QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
