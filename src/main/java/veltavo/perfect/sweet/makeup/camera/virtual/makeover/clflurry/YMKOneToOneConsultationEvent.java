/*
 * Reports actions on the one-to-one consultation screen and keeps the source context that later
 * one-to-one events reuse. setSource records where the user came from in static fields.
 * addSourceParams writes that context into a params map, and both this class's Builder and
 * YMKOneToOneCallingEvent call it from send. The Builder marks each event as guest or not from the
 * account token, and the constructor adds the current registerPage value.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneConsultationEvent extends FlurryEvent {
    public enum Source {
        LAUNCHER_TILE("launcher_tile"),
        BA_PROFILE("ba_profile"),
        LAUNCHER_BANNER("launcher_banner"),
        BC_POST("bc_post"),
        FB_POST("fb_post"),
        LIVE_CAM("livecam"),
        FEATURE_ROOM("featureroom"),
        REMINDER("reminder"),
        AFTER_CALL("after_call"),
        MESSAGE("message"),
        ONE_ON_ONE_HISTORY("1on1_history");

        public final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Tab {
        CALL("call"),
        RECENT_SHOW("recent_show");

        public final String name;

        Tab(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Operation {
        BRAND_SHOW("brand_show"),
        CALL_NOW("call_now"),
        BRAND("brand"),
        BACK("back"),
        RATING("rating"),
        BALANCE("balance"),
        SHOW("show"),
        NO_ONLINE_SHOW("no_online_show"),
        RECENT_SHOW("recent_show"),
        REMIND_ME("remind_me"),
        CANCEL_REMINDER("cancel_reminder"),
        SHOP_CART("shop_cart"),
        INTRO_VIDEO("intro_video"),
        EL_WEB_MESSAGE("el_web_message");

        public final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    public enum RegisterPage {
        YES("yes"),
        NO("no");

        public final String name;

        RegisterPage(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return name;
        }
    }

    /**
     * These statics are process-wide and outlive any single event; they change only through
     * setSource or direct assignment.
     */
    public static boolean afterCall;
    public static String source;
    public static String sourceId;
    public static String registerPage;

    /**
     * When s is the after_call name, only the flag is set and the prior source and sourceId are
     * kept. For example, setSource("bc_post", "42") followed by setSource("after_call", null)
     * yields after_call=yes, source=bc_post and source_id=42. An empty s or id never clears an
     * earlier value.
     */
    public static void setSource(String s, @Nullable String id) {
        if (Source.AFTER_CALL.getName().equals(s)) {
            afterCall = true;
        } else {
            if (!TextUtils.isEmpty(s)) {
                source = s;
            }
            if (!TextUtils.isEmpty(id)) {
                sourceId = id;
            }
            afterCall = false;
        }
        // Every call resets registerPage to "no", whichever branch ran.
        registerPage = RegisterPage.NO.getName();
    }

    public static void addSourceParams(Map<String, String> map) {
        if (afterCall) {
            map.put("after_call", "yes");
        }
        // source is written even when it was never set, in which case the entry value is null.
        map.put("source", source);
        if (!TextUtils.isEmpty(sourceId)) {
            map.put("source_id", sourceId);
        }
    }

    public static final class Builder {
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<>());

        public Builder(@NonNull Operation operation) {
            params.put("operation", operation.name);
            // A null account token marks the event as a guest event with "yes"; any token gives
            // "no".
            params.put("guest", AccountManager.getAccountToken() == null ? "yes" : "no");
        }

        public static Map<String, String> getParams(YMKOneToOneConsultationEvent.Builder builder) {
            return builder.params;
        }

        public Builder setBrandId(String brandId) {
            params.put("brand_id", brandId);
            return this;
        }

        public Builder setTab(String tab) {
            params.put("tab", tab);
            return this;
        }

        public Builder setBaOnline(boolean baOnline) {
            params.put("ba_online", yesNo(baOnline));
            return this;
        }

        public void send() {
            addSourceParams(params);
            new YMKOneToOneConsultationEvent(this).logSync();
        }
    }

    public YMKOneToOneConsultationEvent(YMKOneToOneConsultationEvent.Builder builder) {
        super("YMK_1to1Consultation", "9");

        Map<String, String> map = newBaseParams();
        // register_page is read at construction from the static set by setSource, and the builder
        // entries are copied after it.
        map.put("register_page", registerPage);
        map.putAll(Builder.getParams(builder));
        mergeSessionParams(map);
    }
}
