/*
 * Serves as the base for analytics events handed to CLFlurryAgentHelper. An event holds a name, an
 * optional version, a revision and a map of extra parameters. Subclasses fill the map directly, or
 * through Builder, whose map is merged with the session id, session index and country by
 * mergeSessionParams. buildParams reads global state each time it is called to assemble the common
 * fields: initial source, app type, brand or consultation details, exclusive code, requester, and
 * the barcode campaign ids. Static fields hold the store, customer, campaign and session ids,
 * which are kept current by setters and sessionListener; the cross and deeplink helpers forward
 * attribution to EventLogger.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import analytics2.FacialSessionStartEvent;
import analytics2.SessionStartEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;

import checks.Preconditions2;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import app.content.LocaleHelper;

import session.SessionTracker;

import tracking.EventLogger;

import ycl.daltarex.clflurry.CLFlurryAgentHelper;

import app.util.Base64Encoder;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

public class FlurryEvent {

    /**
     * Volatile so a write from one thread is seen by buildParams on another. buildParams reads
     * these three ids only when the initial source is "barcode".
     */
    public volatile static String storeId = "";

    public volatile static String customerId = "";

    public volatile static String campaignId = "";

    // Prefixed with the current mode in getEventName()
    public final String eventName;

    /**
     * Null when the event is built from a Builder or the one-argument constructor; newBaseParams
     * then throws.
     */
    public final String version;
    public int revision;
    public Map<String, String> extraParams;

    @Deprecated
    public FlurryEvent(String eventName) {
        // Leaves version null, so newBaseParams and newOperationParams cannot be used on such
        // events.
        this(eventName, null);
    }

    public FlurryEvent(String name, String version) {
        this.eventName = name;
        this.version = version;
        revision = YMK_REVISION_INITIAL;
    }

    public FlurryEvent(Builder<?> builder) {
        eventName = builder.name;
        version = null;
        revision = YMK_REVISION_INITIAL;
        // The builder's own map becomes extraParams, so the builder and the event share one
        // ConcurrentHashMap, and later builder puts appear in the event.
        mergeSessionParams(builder.params);
    }

    /**
     * Logs the event, or keeps it until a session starts when none has yet.
     */
    public void send() {
        // Same path as logDelayed.
        CLFlurryAgentHelper.logEventDelayed(this);
    }

    public String getEventName() {
        // Exclusive mode wins over brand mode, and the two prefixes never stack. For example,
        // "YMK_Capture" becomes "ExclusiveMode_YMK_Capture" even when brandMode is also set.
        if (ExclusiveModeUnit.isActive()) {
            return "ExclusiveMode_" + eventName;
        }
        if (CLFlurryAgentHelper.brandMode) {
            return "BrandMode_" + eventName;
        }
        return eventName;
    }

    public final Map<String, String> newBaseParams() {
        final Map<String, String> baseMap = new HashMap<>();
        // Throws when version is null instead of sending a "ver" without a value.
        final String ver = Preconditions2.checkNotNull(version, "mVersion can't be null");
        baseMap.put("ver", ver);
        return baseMap;
    }

    public final Map<String, String> newOperationParams(final String operation) {
        final Map<String, String> baseMap = newBaseParams();
        baseMap.put("operation", operation);
        return baseMap;
    }

    // Adds the session fields, drops entries without a value and keeps the rest as extra parameters.
    public final void mergeSessionParams(final Map<String, String> srcMap) {
        // A null map leaves any existing extraParams untouched.
        if (srcMap == null) {
            return;
        }
        // A null session id or country removes its key rather than being sent.
        putOrRemove(srcMap, "session_id", sessionId);
        putOrRemove(srcMap, "session_id_idx", sessionIdIndex);
        putOrRemove(srcMap, "app_country", LocaleHelper.getCountry());
        // Keys are collected first and removed afterwards, so maps with fail-fast iterators such
        // as HashMap are never changed mid-iteration.
        final Collection<String> keysToBeRemoved = new ArrayList<>();
        Set<Map.Entry<String, String>> keyValuePairs = srcMap.entrySet();
        for (Map.Entry<String, String> keyValuePair : keyValuePairs) {
            final String key = keyValuePair.getKey();
            final String value = keyValuePair.getValue();
            if (value == null) {
                keysToBeRemoved.add(key);
            }
        }
        for (String keyToBeRemoved : keysToBeRemoved) {
            srcMap.remove(keyToBeRemoved);
        }
        // An empty result clears extraParams to null rather than keeping an empty map. Because
        // sessionId defaults to "", this happens only when the session fields are null and nothing
        // else is left.
        if (srcMap.isEmpty()) {
            extraParams = null;
        } else {
            extraParams = srcMap;
        }
    }

    private static void putOrRemove(Map<String, String> map, String key, String value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    /**
     * When a map already exists, the new entries are written into it, which may be a Builder's
     * shared map; later entries overwrite earlier keys.
     */
    public void addExtraParams(Map<String, String> params) {
        if (extraParams == null) {
            extraParams = new HashMap<>(params);
        } else {
            extraParams.putAll(params);
        }
    }

    /**
     * Subclasses return true to keep the global initial_source and initial_id out of buildParams.
     */
    public boolean skipsInitialSource() {
        return false;
    }

    /**
     * Returns a new map on each call, separate from extraParams, and reads all global state at
     * call time.
     */
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        if (!skipsInitialSource()) {
            if (!TextUtils.isEmpty(getInitialSource())) {
                params.put("initial_source", getInitialSource());
            }
            if (!TextUtils.isEmpty(getInitialId())) {
                params.put("initial_id", getInitialId());
            }
        }
        String appType = StoreProvider.CURRENT.isChina() ? "china" : "generic";
        params.put("app_type", appType);
        params.put("appversion_index", "70201458");

        // The brand and consultation fields appear only when a brand id is saved.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            params.put("brand_id", QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId());
            params.put("active", yesNo(ConsultationModeUnit.isLaunchPending()));
            String serverType = YMKNetworkAPI.isTestServer() ? "test" : "production";
            params.put("server_type", serverType);
            if (!TextUtils.isEmpty(ConsultationModeUnit.getSavedBrandName())) {
                params.put("store_id", ConsultationModeUnit.getSavedBrandName());
            }
            if (!TextUtils.isEmpty(ConsultationModeUnit.getSavedSessionId())) {
                params.put("ba_id", ConsultationModeUnit.getSavedSessionId());
            }
            long start = SessionStartEvent.getStartTimeMillis();
            // A start time of 0 or below means no brand session, so brandmode_session and cam_type
            // are both left out.
            if (start > 0) {
                params.put("brandmode_session", String.valueOf(start));
                params.put("cam_type", EventHelper.getCamTypeName());
            }
            long facialSessionStart = FacialSessionStartEvent.sessionStartMillis;
            if (facialSessionStart > 0) {
                params.put("unique_id", FacialSessionStartEvent.getSessionId2());
                params.put("facial_session", String.valueOf(facialSessionStart));
            }
        }
        if (ExclusiveModeUnit.isActive()) {
            if (!TextUtils.isEmpty(ExclusiveModeUnit.getCurrentCode())) {
                params.put("emid", ExclusiveModeUnit.getCurrentCode());
            }
        }
        // The email is Base64-encoded before it is stored as requester.
        if (!TextUtils.isEmpty(QuickLaunchPreferenceHelper.getCmTrialUserEmail())) {
            params.put("requester", Base64Encoder.encode(QuickLaunchPreferenceHelper.getCmTrialUserEmail()));
        }
        // This reads the value put above, so it matches only an exact, case-sensitive "barcode",
        // and never when skipsInitialSource is true. A store_id set here replaces the brand-name
        // store_id.
        if ("barcode".equals(params.get("initial_source"))) {
            String cid = FlurryEvent.getCampaignId();
            if (!StringUtils2.isEmpty(cid)) {
                params.put("campaign_id", cid);
            }

            String cuid = FlurryEvent.getCustomerId();
            if (!StringUtils2.isEmpty(cuid)) {
                params.put("customer_id", cuid);
            }

            String store_id = FlurryEvent.getStoreId();
            if (!StringUtils2.isEmpty(store_id)) {
                params.put("store_id", store_id);
            }
        }
        return params;
    }

    public interface TryoutEventProvider {
        YMKTryoutEvent createTryoutEvent();
    }

    /**
     * Self-typed so that subclass builders chain their own methods; each fluent method casts this
     * to V.
     */
    public static class Builder<V extends Builder<V>> {
        public final String name;
        /**
         * ConcurrentHashMap rejects null keys and values, so put with a null value throws
         * NullPointerException.
         */
        public final Map<String, String> params = new ConcurrentHashMap<>();

        public Builder(@NonNull String name, @NonNull String version) {
            this.name = Preconditions2.checkNotNull(name);
            put("ver", version);
        }

        public final V operation(String operation) {
            return put("operation", operation);
        }

        public final V source(String source) {
            return put("source", source);
        }

        // Replaces the value of key with the function's result, removing the key when it returns null.
        public final V compute(@NonNull String key, @NonNull BiFunction<String, String, String> remappingFunction) {
            Preconditions2.checkNotNull(remappingFunction);
            String oldValue = params.get(key);
            String newValue = remappingFunction.apply(key, oldValue);
            if (newValue == null) {
                if (oldValue != null) {
                    params.remove(key);
                }
            } else {
                put(key, newValue);
            }
            return (V) this;
        }

        public final V put(@NonNull String key, @NonNull String value) {
            params.put(key, value);
            return (V) this;
        }
    }
    private static final int YMK_REVISION_INITIAL = 1;
    public int getRevision() {
        return revision;
    }
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * These start as "" and are overwritten by sessionListener whenever a session starts.
     */
    public static String sessionId = "";
    public static String sessionIdIndex = "";

    /**
     * Logs immediately through the helper; log is only an alias for this.
     */
    public final void logSync() {
        CLFlurryAgentHelper.logEvent(this);
    }

    public final void log() {
        logSync();
    }
    public final void logAsync() {
        CLFlurryAgentHelper.logEventAsync(this);
    }
    public final void logDelayed() {
        CLFlurryAgentHelper.logEventDelayed(this);
    }
    // Keeps the session id fields in step with the session tracker.
    public static final SessionTracker.Listener sessionListener = new SessionTracker.Listener() {
        @Override
        public void onSessionStart(final String sessionId, final String index) {
           setSessionId(sessionId);
           setSessionIdIndex(index);
        }

        @Override
        public void onSessionEnd(String sessionId, String index) {
        }
    };
    /**
     * Returns its argument, so callers can set and use the value in one expression.
     */
    public static String setSessionId(String sessionId) {
        FlurryEvent.sessionId = sessionId;
        return sessionId;
    }
    public static String setSessionIdIndex(String index) {
        FlurryEvent.sessionIdIndex = index;
        return index;
    }
    /**
     * Truncates toward zero. For example, 1,999,999 ns gives "1".
     */
    public static String nanosToMillisString(long nanos) {
        return String.valueOf(TimeUnit.MILLISECONDS.convert(nanos, TimeUnit.NANOSECONDS));
    }
    public static String getSessionSource() {
        return EventLogger.getSessionSource();
    }
    public static String getInitialSource() {
        return EventLogger.getInitialSource();
    }
    public static String getInitialId() {
        return EventLogger.getInitialId();
    }
    public static String getSessionSourceId() {
        return EventLogger.getSessionSourceId();
    }
    public static String getStoreId() {
        return storeId;
    }
    public static void setStoreId(String storeId) {
        FlurryEvent.storeId = storeId;
    }
    public static String getCustomerId() {
        return customerId;
    }

    public static void setCustomerId(String customerId) {
        FlurryEvent.customerId = customerId;
    }

    public static String getCampaignId() {
        return campaignId;
    }

    public static void setCampaignId(String campaignId) {
        FlurryEvent.campaignId = campaignId;
    }

    @Deprecated
    public static void putNetworkFlag(final Map<String, String> map) {
        // Writes "1" or "0", whereas putNetworkYesNo writes "yes" or "no" under the same key.
        map.put("network", String.valueOf(YMKNetworkAPI.isNetworkAvailable() ? 1 : 0));
    }
    public static void putNetworkYesNo(final Map<String, String> map) {
        map.put("network", yesNo(YMKNetworkAPI.isNetworkAvailable()));
    }
    public static void putSessionSource(@NonNull final Map<String, String> map) {
        if (!TextUtils.isEmpty(getSessionSource())) {
            map.put("session_source", getSessionSource());
        }
        if (!TextUtils.isEmpty(getSessionSourceId())) {
            map.put("session_source_id", getSessionSourceId());
        }
    }
    /**
     * Ignores case, unlike the exact match inside buildParams.
     */
    public static boolean isBarcodeSource() {
        return "barcode".equalsIgnoreCase(getInitialSource());
    }

    @Deprecated
    public static Map<String, String> buildVersionMap(String version, String newOperation) {

        Map<String, String> map = new HashMap<>();
        map.put("ver", version);
        map.put("operation", newOperation);

        return map;
    }

    public static String yesNo(boolean b) {
        return b ? "yes" : "no";
    }

    public static String onOff(boolean b) {
        return b ? "on" : "off";
    }

    public static void saveCrossType(String type) {
        EventLogger.setCrossType(type);
    }

    public static void saveCrossId(String id) {
        EventLogger.setCrossId(id);
    }

    public static void saveDeeplinkId(String id) {
        EventLogger.setDeeplinkId(id);
    }

    /**
     * Intent extras take precedence. The data URI's query parameters are read only when neither
     * extra is present, so an intent carrying just CrossId gets a null CrossType.
     */
    public static void applyCrossIntent(Intent intent){
        if(intent == null){
            return;
        }

        if (!intent.hasExtra(CrossType) && !intent.hasExtra(CrossId)) {
            if(intent.getData() != null  && !TextUtils.isEmpty(intent.getData().toString())){
                applyCross(intent.getData().getQueryParameter(CrossType),
                        intent.getData().getQueryParameter(CrossId));
            }
        } else {
            applyCross(
                    intent.getStringExtra(CrossType),
                    intent.getStringExtra(CrossId));
        }
    }

    public static void applyCross(String crossType, String crossId) {
        FlurryEvent.saveCrossType(crossType);
        FlurryEvent.saveCrossId(crossId);
    }

    /**
     * The stored deeplink type defaults to "deeplink" and the id to "", but applyCross receives
     * the raw arguments, which may be null or empty.
     */
    public static void applyDeeplink(String type, String id) {
        FlurryEvent.saveDeeplinkType(TextUtils.isEmpty(type) ? "deeplink" : type);
        FlurryEvent.saveDeeplinkId(TextUtils.isEmpty(id) ? "" : id);

        FlurryEvent.applyCross(type, id);
    }

    /**
     * Records "push_notification" as both the deeplink type and the cross type, with an empty id
     * in place of a missing one.
     */
    public static void applyPushNotification(String id)
    {
        FlurryEvent.saveDeeplinkType("push_notification");
        FlurryEvent.saveDeeplinkId(TextUtils.isEmpty(id) ? "" : id);

        FlurryEvent.applyCross("push_notification", TextUtils.isEmpty(id) ? "" : id);
    }

    public static void saveDeeplinkType(String type) {
        EventLogger.setDeeplinkType(type);
    }

    private static final String CrossType = "CrossType";
    private static final String CrossId = "CrossId";
}
