/*
 * Reports the outcome of a one-to-one call attempt as an analytics event. The Builder is created
 * with a yes/no Success and then gets optional waiting time, ids, fail reason and ring-wait flag.
 * send() adds the source fields kept by YMKOneToOneConsultationEvent, may replace the source with
 * "message", and logs the event. The static previousPage supplies the previous_page field and
 * drives that source override.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.controller.fragment.AdvisorsFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneCallingEvent extends FlurryEvent {
    public enum Success {
        YES("yes"),
        NO("no");

        public final String name;

        Success(String name) {
            this.name = name;
        }
    }

    public enum PreviousPage {
        ONE_TO_ONE("1to1"),
        BA_PROFILE("ba_profile"),
        HISTORY("history"),
        BRAND_PROFILE("brand_profile"),
        BA_NO_ONLINE("ba_no_online");

        public final String name;

        PreviousPage(String name) {
            this.name = name;
        }
    }

    public enum FailReason {
        ALL_BUSY("all_busy"),
        NETWORK_ERROR("network_error"),
        USER_ABANDON("user_abandon"),
        USER_MISSED("user_missed"),
        BLACKLIST("blacklist");

        public final String name;

        FailReason(String name) {
            this.name = name;
        }
    }

    /**
     * Holds one of the PreviousPage wire strings. It is shared by every builder and dereferenced
     * in send, so it must be assigned before any event is sent.
     */
    public static String previousPage;

    public static final class Builder {
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<>());

        public Builder(@NonNull Success success) {
            params.put("success", success.name);
        }

        public static Map<String, String> getParams(YMKOneToOneCallingEvent.Builder builder) {
            return builder.params;
        }

        public Builder setWaitingTime(String time) {
            params.put("waiting_time", time);
            return this;
        }

        public Builder setCallingId(String callingId) {
            params.put("calling_id", callingId);
            return this;
        }

        public Builder setBrandId(String brandId) {
            params.put("brand_id", brandId);
            return this;
        }

        public Builder setBaId(String baId) {
            params.put("ba_id", baId);
            return this;
        }

        public Builder setCallerBcId(String bcId) {
            params.put("caller_bc_id", bcId);
            return this;
        }

        public Builder setFailReason(FailReason reason) {
            params.put("fail_reason", reason.name);
            return this;
        }

        public Builder setRingWaitPopup(boolean isWaitPopup) {
            params.put("ring_wait_popup", yesNo(isWaitPopup));
            return this;
        }

        public void send() {
            // Runs first so that the source it writes can be overwritten by the message check
            // below. For example, previousPage "history" together with a history previousPage
            // equal to the message menu name turns source "reminder" into "message".
            YMKOneToOneConsultationEvent.addSourceParams(params);
            // Calls started from the history page opened via the message menu are reported with source "message"
            if (previousPage.equals(PreviousPage.HISTORY.name) && AdvisorsFragment.Page.MENU_MESSAGE.getName().equals(YMKOneToOneHistory.previousPage)) {
                params.put("source", "message");
            }

            new YMKOneToOneCallingEvent(this).logSync();
        }
    }

    public YMKOneToOneCallingEvent(YMKOneToOneCallingEvent.Builder builder) {
        super("YMK_1to1_calling", "6");

        Map<String, String> map = newBaseParams();
        // Put before the builder's entries, so a previous_page key in the builder would win,
        // though the builder never sets one.
        map.put("previous_page", previousPage);
        map.putAll(Builder.getParams(builder));
        mergeSessionParams(map);
    }
}
