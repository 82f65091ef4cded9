/*
 * Sends "BC_Replay_Video" events built by ReplayBuilder, with ver "2", the operation, an optional
 * live_id and user_account when AccountManager reports one. A static showTime and per-language
 * counts are shared across builders. A "show" send stamps the time, and a later "leave" send
 * reports elapsed staytime and the language tally, then resets both. The constructor only attaches
 * params, and ReplayBuilder.send does the bookkeeping before sending.
 */
package analytics;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class ReplayVideoEvent extends EventLogger {

    /**
     * Holds the epoch millis of the last "show" send; 0 means no show is pending.
     */
    public static long showTime;
    public static final Map<String, Integer> languageSelects = new HashMap<>();

    /**
     * Counts picks per language until a "leave" send reports and clears them.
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

    public ReplayVideoEvent(ReplayBuilder replayBuilder) {
        super("BC_Replay_Video");
        setParams(replayBuilder.params);
    }

    public static Map getLanguageSelects() {
        return languageSelects;
    }

    public static long getShowTime() {
        return showTime;
    }

    public static void updateShowTime(long showTime) {
        setShowTime(showTime);
    }

    public static void setShowTime(long showTime) {
        ReplayVideoEvent.showTime = showTime;
    }

    public static class ReplayBuilder {

        public final String operation;

        public Map<String, String> params;

        public ReplayBuilder(String operation) {
            params = new HashMap<>();
            this.operation = operation;
            params.put("ver", "2");
            params.put("operation", operation);
        }

        /**
         * Must be called for "show" before "leave" for staytime to appear. For example, a show at
         * 10000 ms and a leave at 25000 ms send staytime "15000" and reset showTime to 0.
         */
        public void send() {
            if ("leave".equals(operation)) {
                if (!getLanguageSelects().isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Map.Entry<String, Integer> entry : ((Map<String, Integer>) getLanguageSelects()).entrySet()) {
                        stringBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append("|");
                    }
                    // The map was checked as non-empty, so a trailing '|' exists and is removed.
                    stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("|"));
                    String languageSelect = stringBuilder.toString();

                    params.put("language_select", languageSelect);
                    getLanguageSelects().clear();
                }

                // A leave without a prior show skips staytime, since showTime is still 0.
                if (getShowTime() != 0) {
                    params.put("staytime", String.valueOf(System.currentTimeMillis() - ReplayVideoEvent.getShowTime()));
                    ReplayVideoEvent.updateShowTime(0);
                }
            } else if ("show".equals(operation)) {
                ReplayVideoEvent.updateShowTime(System.currentTimeMillis());
            }
            Long user_account = AccountManager.getUserId();
            if (user_account != null) {
                params.put("user_account", String.valueOf(user_account));
            }
            new ReplayVideoEvent(this).send();
        }

        public ReplayBuilder setLiveId(long liveId) {
            params.put("live_id", String.valueOf(liveId));
            return this;
        }

    }
}
