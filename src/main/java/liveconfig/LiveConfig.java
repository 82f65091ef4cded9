package liveconfig;

/** What the live show's analytics events carry about how the show was opened: its event id and where from. */
public final class LiveConfig {
    public static volatile String eventId;
    public static volatile String from;

    private LiveConfig() {
    }
}
