/*
 * Builds and sends "BC_Live_Video" analytics events through EventLogger. Each event carries
 * sources, live_id, ver "9" and, when AccountManager reports one, user_account. Static fields hold
 * state that every event shares: the current source, the product button label, the last timestamp
 * and per-language selection counts. The constructors fill the parameter map and send at once,
 * while LiveVideoBuilder collects parameters and sends only when its send() is called. The static
 * setters must run before an event is built, because every event reads source, and several read
 * productButton, at the moment it is created.
 */
package analytics;

import android.text.TextUtils;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class LiveVideoEvent extends EventLogger {

    /**
     * Default label; the five-argument constructor and LiveVideoBuilder add it as product_btn only
     * when non-empty, so setting it to "" drops that key from their events.
     */
    public static String productButton = "product_list";
    /**
     * Stays -1 until setLastTime or updateLastTime runs, so the first updateLastTime measures from
     * -1.
     */
    public static long lastTime = -1;
    public static String source = "Others";
    public static final Map<String, Integer> languageSelects = new HashMap<>();

    /**
     * Returns the gap since the previous timestamp and stores the new one; with lastTime 1000 and
     * currentTime 4000 it returns 3000 and lastTime becomes 4000.
     */
    public static long updateLastTime(long currentTime) {
        long time = currentTime - lastTime;
        lastTime = currentTime;
        return time;
    }

    /**
     * Counts picks per language; calling it with "en", "en", "fr" leaves en=2, fr=1 until a
     * "leave" operation reports and clears them.
     */
    public static void recordSelection(String language) {
        if (languageSelects.get(language) == null) {
            languageSelects.put(language, 1);
        } else {
            Integer got = languageSelects.get(language);
            if (got != null) {
                languageSelects.put(language, got + 1);
            }
        }
    }

    /**
     * Passes staytime 0, an empty loading status and exceptionTime 0, so none of staytime,
     * loading_status or diff_time is sent.
     */
    public LiveVideoEvent(String operation, long liveId) {
        this(operation, liveId, 0, "", 0);
    }

    /**
     * Uses the product_btn argument instead of the static productButton, and never sends staytime,
     * loading_status or diff_time.
     */
    public LiveVideoEvent(String operation, long liveId, String product_btn) {
        super("BC_Live_Video");
        Map<String, String> params = new HashMap<>();
        params.put("sources", source);
        if (!TextUtils.isEmpty(operation)) {
            params.put("operation", operation);
        }
        params.put("live_id", String.valueOf(liveId));
        // filter out operations that do not carry `product_btn` param;
        if (isTrackedOperation(operation) && !TextUtils.isEmpty(product_btn)) {
            params.put("product_btn", product_btn);
        }

        params.put("ver", "9");
        Long user_account = AccountManager.getUserId();
        if(user_account!=null){
            params.put("user_account", String.valueOf(user_account));
        }
        setParams(params);
        send();
    }

    /**
     * The operation must be non-null because equals is called on it; an empty string counts as
     * tracked.
     */
    public final boolean isTrackedOperation(String operation) {
        return !operation.equals("show") && !operation.equals("end_view_follow") && !operation.equals("end_view_following") && !operation.equals("try_it_show") && !operation.equals("leave");
    }

    /**
     * The empty operation means no operation key is sent, yet isTrackedOperation("") is true, so
     * productButton is still added when non-empty.
     */
    public LiveVideoEvent(long exceptionTime, long liveId, String loadingStatus) {
        this("", liveId, 0, loadingStatus, exceptionTime);
    }

    /**
     * Zero for staytime or exceptionTime means the key is left out, so a measured value of exactly
     * 0 is never reported.
     */
    public LiveVideoEvent(String operation, long liveId, long staytime, String loadingStatus, long exceptionTime) {
        super("BC_Live_Video");
        Map<String, String> params = new HashMap<>();
        params.put("sources", source);

        if (!TextUtils.isEmpty(operation)) {
            params.put("operation", operation);
        }

        params.put("live_id", String.valueOf(liveId));

        if (staytime != 0) {
            params.put("staytime", String.valueOf(staytime));
        }
        // filter out operations that do not carry `product_btn` param;
        if (isTrackedOperation(operation) && !TextUtils.isEmpty(productButton)) {
            params.put("product_btn", productButton);
        }

        if (!TextUtils.isEmpty(loadingStatus)) {
            params.put("loading_status", loadingStatus);
        }

        if (exceptionTime != 0) {
            params.put("diff_time", String.valueOf(exceptionTime));
        }
        params.put("ver", "9");
        Long user_account = AccountManager.getUserId();
        if(user_account!=null){
            params.put("user_account", String.valueOf(user_account));
        }
        setParams(params);
        send();
    }

    /**
     * Always puts product_btn, even when it is null or empty, and sends no operation key.
     */
    public LiveVideoEvent(String product_btn, long exceptionTime, long liveId, String loadingStatus) {
        super("BC_Live_Video");
        Map<String, String> params = new HashMap<>();

        params.put("sources", source);
        params.put("live_id", String.valueOf(liveId));
        params.put("product_btn", product_btn);

        if (!TextUtils.isEmpty(loadingStatus)) {
            params.put("loading_status", loadingStatus);
        }

        if (exceptionTime != 0) {
            params.put("diff_time", String.valueOf(exceptionTime));
        }
        params.put("ver", "9");
        Long user_account = AccountManager.getUserId();
        if(user_account!=null){
            params.put("user_account", String.valueOf(user_account));
        }
        setParams(params);
        send();
    }

    /**
     * Only attaches the builder's map, the same instance rather than a copy; LiveVideoBuilder.send
     * triggers the actual send.
     */
    public LiveVideoEvent(LiveVideoBuilder liveVideoBuilder) {
        super("BC_Live_Video");
        setParams(LiveVideoBuilder.getParams(liveVideoBuilder));
    }

    public static void setSource(String source) {
        LiveVideoEvent.source = source;
    }

    public static void setLastTime(long lastTime) {
        LiveVideoEvent.lastTime = lastTime;
    }

    public static String getSource() {
        return source;
    }

    public static String getProductButton() {
        return productButton;
    }

    /**
     * Returns the shared map itself, so clearing it resets the counts for every caller.
     */
    public static Map getLanguageSelects() {
        return languageSelects;
    }

    public static void setProductButton(String productButton) {
        LiveVideoEvent.productButton = productButton;
    }

    public static class LiveVideoBuilder {

        public Map<String, String> params;

        /**
         * Takes a snapshot of source and productButton now; later setter calls do not change this
         * builder.
         */
        public LiveVideoBuilder(Long liveId) {
            params = new HashMap<>();
            params.put("ver", "9");
            params.put("sources", getSource());
            params.put("live_id", String.valueOf(liveId));

            if (!TextUtils.isEmpty(getProductButton())) {
                params.put("product_btn", getProductButton());
            }

            Long user_account = AccountManager.getUserId();
            if (user_account != null) {
                params.put("user_account", String.valueOf(user_account));
            }

        }

        /**
         * For "leave", joins the counts as key:count pairs, for example "en:2|fr:1", in HashMap
         * iteration order. It then clears them, so each leave reports only the selections made
         * since the previous one.
         */
        public LiveVideoBuilder setOperation(String operation) {
            params.put("operation", operation);
            if ("leave".equals(operation)) {
                if (!getLanguageSelects().isEmpty()) {

                    StringBuilder stringBuilder = new StringBuilder();
                    for (Map.Entry<String, Integer> entry : ((Map<String, Integer>) getLanguageSelects()).entrySet()) {
                        stringBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append("|");
                    }
                    // The map is non-empty here, so a '|' exists and the trailing separator is
                    // removed.
                    stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("|"));
                    String languageSelect = stringBuilder.toString();

                    params.put("language_select", languageSelect);
                    getLanguageSelects().clear();
                }
            }
            return this;
        }

        /**
         * A null staytime is sent as the string "null" through String.valueOf(Object).
         */
        public LiveVideoBuilder setStayTime(Long staytime) {
            params.put("staytime", String.valueOf(staytime));
            return this;
        }

        public void send() {
            new LiveVideoEvent(this).send();
        }

        public static Map getParams(LiveVideoBuilder liveVideoBuilder) {
            return liveVideoBuilder.params;
        }

    }

}
