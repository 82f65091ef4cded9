/*
 * Builds the YMK_LiveCam analytics event for the live camera screen. Mutable static fields act as
 * a shared context: callers set them with the setters before creating an event. The constructor
 * copies the current source into a fresh params3 map, lets the chosen Operation add its own keys,
 * and adds mode, category, page and ver. It then passes the map to mergeSessionParams. Fluent put
 * methods add optional keys afterwards, some to params3 and some to the inherited extraParams, and
 * sendAutoSelectLook shows the full path ending in logSync.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

import app.content.LocationCache;

/**
 * All configuration lives in static fields, so the values persist across events until a setter
 * changes them, and every event built later reads the latest values.
 */
public class YMKLiveCamEvent extends FlurryEvent {
    /**
     * Read as a System.nanoTime() reading by CAPTURE and BACK to compute staytime, so it must be
     * set from that clock, not from wall-clock millis.
     */
    public static long startTime = 0L;
    /**
     * Launcher is the default until setSource or Source.restoreFromIntent replaces it; the
     * constructor writes whatever value is current.
     */
    public static Source source = Source.LAUNCHER;
    /**
     * Reported by FEATURE_CLICK and FEATURE_SLIP as the "feature" value.
     */
    public static String feature = "Original";
    /**
     * Only reported for a SAVE in VIDEO_RECORDING mode and only when positive, so leaving it at 0
     * omits the recordtime key.
     */
    public static long recordTime = 0L;
    public static boolean changeFeatureEnabled = false;
    /**
     * Reported as btn_link by SHOP_LOOK_PRODUCT_BUTTON and HOT_SALE. Those two put it even when it
     * is empty.
     */
    public static String btnLink = "";
    public static String hotSaleType = "";
    public static boolean userCreate = false;
    public static boolean featureFlag = false;
    /**
     * Supplies btn_route for the product-button operations.
     */
    public static ButtonRoute buttonRoute = ButtonRoute.A;

    /**
     * The constructor reports the name under "mode". NONE skips the key entirely rather than
     * sending its empty name.
     */
    public enum Mode {
        CAMERA("camera"),
        VIDEO("video"),
        VIDEO_RECORDING("video_recording"),
        NONE("");

        public String getName() {
            return name;
        }

        private final String name;

        Mode(String name) {
            this.name = name;
        }
    }

    /**
     * The lowercase names are the values sent under "source" and stored in Intents. Renaming one
     * breaks restoring Intents saved with the old name.
     */
    public enum Source {
        LAUNCHER("launcher"),
        RESULT_PAGE_CAM("resultpagecam"),
        DEEP_LINK("deeplink"),
        PREVIEW_PAGE("preview_page"),
        SINGLE_VIEW("single_view"),
        STORE_USE("store_use"),
        STORE_CAM("store_cam"),
        ALBUM_CAM("album_cam"),
        STORE_BACK("store_back"),
        AI_CAM("ai_camera"),
        BARCODE_SCAN("barcode_scan"),
        YMK_SHOP("ymk_shop"),
        ONE_TO_ONE_HISTORY("1to1_history"),
        AI_TRANSFER("ai_transfer"),
        SHADE_FINDER_CAM("shadefinder_cam"),
        LAUNCHER_LOOK("launcher_look"),
        LAUNCHER_FEATURED("launcher_featured"),
        LAUNCHER_RETOUCH("launcher_retouch");

        /**
         * Does a linear scan over the stored names. Any unknown or null name throws AssertionError
         * instead of returning a default, so callers must pass a name that came from saveToIntent.
         */
        public static Source fromName(String name) {
            for (Source source : Source.values()) {
                if (source.name.equals(name)) {
                    return source;
                }
            }
            throw new AssertionError();
        }

        /**
         * Runs only when the Intent carries the class-name marker written by saveToIntent. Intents
         * without it leave the current source unchanged rather than failing in fromName.
         */
        public static void restoreFromIntent(Intent intent) {
            String className = intent.getStringExtra("SourceClassName");
            if (Source.class.getName().equals(className)) {
                YMKLiveCamEvent.setSource(Source.fromName(intent.getStringExtra("Source")));
            }
        }

        /**
         * Writes the source name and the enum's class name together. restoreFromIntent uses the
         * second extra to check that the first is a Source name.
         */
        public void saveToIntent(Intent intent) {
            intent.putExtra("Source", name);
            intent.putExtra("SourceClassName", Source.class.getName());
        }

        private final String name;

        Source(String name) {
            this.name = name;
        }

        /**
         * Called first in the constructor, so the "source" key is always present in params3.
         */
        public void putSource(Map<String, String> params) {
            params.put("source", name);
        }
    }

    public enum ButtonRoute {
        A("route_a"),
        B("route_b"),
        C("route_c");

        public String getName() {
            return name;
        }

        private final String name;

        ButtonRoute(String name) {
            this.name = name;
        }
    }

    public enum CaptureButton {
        MAIN("main_btn"),
        SMALL("small_btn");

        public String getName() {
            return name;
        }

        private final String name;

        CaptureButton(String name) {
            this.name = name;
        }
    }

    /**
     * Each constant sends its name as "operation". Constants with a body add their own keys after
     * calling super, so the base keys (operation, barcode_id) are written first.
     */
    public enum Operation {
        SHOW("show") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                // Writes the same page key and value as the constructor's WinkyLux check, so the
                // two writes never conflict.
                applyPageParams(params);
            }
        },
        LOOKS_CLICK("looksclick") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                applyLook(params);
                applyLookGuid(params);
            }
        },
        LOOKS_SLIP("looksslip") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                applyLook(params);
                applyLookGuid(params);
            }
        },
        FEATURE_CLICK("featureclick") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                params.put("feature", getFeature());
                applyPageParams(params);
            }
        },
        FEATURE_SLIP("featureslip") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                params.put("feature", getFeature());
            }
        },
        CAPTURE("capture") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                // Reports the static changeFeatureEnabled flag, not anything specific to this
                // capture.
                params.put("change_feature", FlurryEvent.yesNo(isChangeFeatureEnabled()));
                params.put("look", resolveLook());
                applyLookGuid(params);

                // The location is only attached when GPS tagging is enabled in the camera settings
                Location location = null;
                if(QuickLaunchPreferenceHelper.isCameraSettingGps()) {
                    location = LocationCache.getInstance().getLastLocation();
                }
                // Location stays null when GPS tagging is off or no fix is cached. In both cases
                // the lat and lng keys are left out rather than sent empty.
                if(location != null) {
                    params.put("lat", String.valueOf(location.getLatitude()));
                    params.put("lng", String.valueOf(location.getLongitude()));
                }
                // Elapsed time is the difference of two nanoTime readings. For example, startTime
                // 1,000,000,000 and now 3,500,000,000 pass 2,500,000,000 ns to the conversion.
                params.put("staytime", FlurryEvent.nanosToMillisString(System.nanoTime() - startTime));
                params.put("skin_beautify", FlurryEvent.onOff(PreferenceHelper.isCameraSettingFilter()));
            }

            // Chooses the "look" value for a capture. The literal "Original" passes through
            // unchanged. Otherwise user-made looks report "user_create", and all other looks
            // report their category.
            public final String resolveLook() {
                if ("Original".equals(EventHelper.getLookName())) {
                    return EventHelper.getLookName();
                }

                // For example, a look named "Velvet" with userCreate false reports EventHelper's
                // category, while the same look with userCreate true reports "user_create".
                return isUserCreate() ? "user_create" : EventHelper.getLookCategory();
            }
        },
        BACK("back") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                params.put("staytime", FlurryEvent.nanosToMillisString(System.nanoTime() - startTime));
            }
        },
        CHANGE_CAMERA("changecamera"),
        HIDE_EFFECTS("hideeffects"),
        FLASH("flash"),
        MORE_LOOKS("more_looks"),
        VIDEO("video"),
        SAVE("save"),
        CANCEL("cancel"),
        CAMERA("camera"),
        RECORD_START("record_start"),
        RECORD_END("record_end"),
        SINGLE_VIEW("single_view"),
        MORE("more"),
        SHOP_LOOK_PRODUCT_BUTTON("product_button") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                applyLookGuid(params);
                params.put("btn_link", getBtnLink());
                params.put("btn_route", getButtonRoute().getName());
            }
        },
        PRODUCT_BUTTON_SHOW("button_show") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                applyLookGuid(params);
                params.put("btn_route", getButtonRoute().getName());
            }
        },
        AUTO_SELECT_LOOK("auto_select_look") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                applyLookGuid(params);
            }
        },
        HOT_SALE("hot_sale") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                applyLookGuid(params);
                params.put("btn_link", getBtnLink());
                // hotsale_type is optional. A null or empty static value omits the key, unlike
                // btn_link just above.
                if (!TextUtils.isEmpty(getHotSaleType())) {
                    params.put("hotsale_type", getHotSaleType());
                }
            }
        },
        EFFECT("effect"),
        LOOKS("looks"),
        MAKEUP("makeup"),
        EFFECT_CLICK("effectclick") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                applyEffectGuid(params);
            }
        },
        EFFECT_SLIP("effectslip") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                applyEffectGuid(params);
            }
        },
        RESET("reset"),
        DETAIL("detail"),
        BUY_NOW("buy_now"),
        CLOSE("close"),
        COMPARE("compare"),
        INTERNAL_DEFINED_LEAVING_PAGE("leaving_page"),
        SCAN_PRODUCT("scan_product"),
        ADD_TO_CART("add_to_cart"),
        CART("cart"),
        ADD_ALL_TO_CART("add_all_to_cart"),
        HAIR("hair"),
        SKINCAM("skincam"),
        ONE_TO_ONE_ICON("1to1_icon"),
        ONE_TO_ONE_LINK("1to1_link"),
        ADD_TO_CART_ON_BALL("add_to_cart_on_ball"),
        MY_FAVORITE("my_favorite"),
        FAVORITE_ICON_CLICK("favorite_icon_click"),
        ADD_TO_FAVORITE("add_to_favorite"),
        LONG_PRESS_TO_FAVORITE("longpress_to_favorite"),
        DELETE_MY_LOOK("delete_my_look"),
        REMOVE_FROM_FAVORITE("remove_from_favorite"),
        DELETE_PF_LOOK("delete_pf_look"),
        TAB_PAGE_SHOW("tab_pageshow") {
            @Override
            public void fillParams(Map<String, String> params) {
                super.fillParams(params);
                // The tab value is fixed, so this operation only ever reports the favorites tab
                // page.
                params.put("tab", "my_favorite");
            }
        },
        MORE_PREMIUM("more_premium"),
        PREMIUM("premium"),
        LOOKS_TAB_CLICK("looks_tab_click"),
        RETOUCH("retouch"),
        YCV_EDIT("ycv_edit"),
        FREE_SAMPLE("free_sample"),
        GET_FREE_SAMPLE("get_free_sample"),
        NFT("nft");

        /**
         * Base parameters shared by every operation. barcode_id is added only when the
         * exclusive-mode unit has a non-empty barcode.
         */
        public void fillParams(Map<String, String> params) {
            params.put("operation", name);
            if (!TextUtils.isEmpty(ExclusiveModeUnit.getBarcode())) {
                params.put("barcode_id", ExclusiveModeUnit.getBarcode());
            }
        }

        public static void putWinkyLuxPage(Map<String, String> params) {
            if (WinkyLuxHelper.getWinkyEnabled()) {
                params.put("page", "winkylux_free_sample");
            }
        }

        /**
         * These apply helpers take a raw Map and forward to the typed put methods, so callers
         * holding an untyped map can reuse them.
         */
        public static void applyPageParams(Map data) {
            putWinkyLuxPage(data);
        }

        public static void applyEffectGuid(Map data) {
            putEffectGuid(data);
        }

        public static void applyLook(Map data) {
            putLook(data);
        }

        public static void applyLookGuid(Map data) {
            putLookGuid(data);
        }

        public static void putEffectGuid(Map<String, String> params) {
            // The value comes from EventHelper.getLookId, so effect operations report the current
            // look id under effect_guid.
            params.put("effect_guid", EventHelper.getLookId());
        }

        public static void putLook(Map<String, String> params) {
            params.put("look", EventHelper.getLookCategory());
        }

        public static void putLookGuid(Map<String, String> params) {
            // look_guid is filled from the look name, not from getLookId.
            params.put("look_guid", EventHelper.getLookName());
        }

        private final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    /**
     * Holds this event's parameters. It is created empty per instance before the constructor fills
     * it.
     */
    public Map<String, String> params3 = new HashMap<String, String>();

    /**
     * Order matters: source, then operation keys, then the conditional keys, then
     * mergeSessionParams. A later put with the same key, such as page, overwrites an earlier one.
     */
    public YMKLiveCamEvent(@NonNull Operation operation, Mode mode, LiveCategoryCtrl.TabCategory category) {
        super("YMK_LiveCam");
        source.putSource(params3);
        operation.fillParams(params3);

        // All three conditions must hold. A SAVE in plain VIDEO mode, or with recordTime 0, sends
        // no recordtime.
        if (mode == Mode.VIDEO_RECORDING && operation == Operation.SAVE && recordTime > 0) {
            params3.put("recordtime", String.valueOf(recordTime));
        }

        if (mode != Mode.NONE) {
            params3.put("mode", mode.getName());
        }

        // The TabCategory.NONE check keeps an empty category from being sent.
        if (category != LiveCategoryCtrl.TabCategory.NONE) {
            params3.put("category", category.getEventName());
        }

        if (WinkyLuxHelper.getWinkyEnabled()) {
            params3.put("page", "winkylux_free_sample");
        }

        // The version tag depends on which launcher fragment is in use: "43" for the second one,
        // "40" otherwise.
        String ver = LauncherUtil.isUsingLauncherFragment2() ? "43" : "40";
        params3.put("ver", ver);

        // Must come last so the session merge sees all the keys built above.
        mergeSessionParams(params3);
    }

    public static String getFeature() {
        return feature;
    }

    public static boolean isUserCreate() {
        return userCreate;
    }

    public static boolean isChangeFeatureEnabled() {
        return changeFeatureEnabled;
    }

    public static String getBtnLink() {
        return btnLink;
    }

    public static ButtonRoute getButtonRoute() {
        return buttonRoute;
    }

    public static String getHotSaleType() {
        return hotSaleType;
    }

    public static boolean isFeatureFlag() {
        return featureFlag;
    }

    public static void setBtnLink(String btnLink) {
        YMKLiveCamEvent.btnLink = btnLink;
    }

    public static void setButtonRoute(ButtonRoute buttonRoute) {
        YMKLiveCamEvent.buttonRoute = buttonRoute;
    }

    public static void setChangeFeatureEnabled(boolean changeFeatureEnabled) {
        YMKLiveCamEvent.changeFeatureEnabled = changeFeatureEnabled;
    }

    public static void setFeature(String feature) {
        YMKLiveCamEvent.feature = feature;
    }

    public static void setHotSaleType(String hotSaleType) {
        YMKLiveCamEvent.hotSaleType = hotSaleType;
    }

    public static void setFeatureFlag(boolean featureFlag) {
        YMKLiveCamEvent.featureFlag = featureFlag;
    }

    public static void setUserCreate(boolean userCreate) {
        YMKLiveCamEvent.userCreate = userCreate;
    }

    /**
     * Logs AUTO_SELECT_LOOK synchronously. It does nothing when the look name is empty or null, or
     * is the default original-looks placeholder.
     */
    public static void sendAutoSelectLook(final Mode mode, final LiveCategoryCtrl.TabCategory tabCategory) {
        if (TextUtils.isEmpty(EventHelper.getLookName()) || "default_original_looks".equals(EventHelper.getLookName())) {
            return;
        }
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.AUTO_SELECT_LOOK, mode, tabCategory).logSync();
    }
    
    public static void setRecordTime(long recordTime){
        YMKLiveCamEvent.recordTime = recordTime;
    }

    public static void setSource(@NonNull Source source) {
        YMKLiveCamEvent.source = source;
    }

    /**
     * Instance variant of the static helper. It lets any operation add look_guid to this event's
     * params3 and keeps the fluent chain.
     */
    public YMKLiveCamEvent applyLookGuid() {
        Operation.applyLookGuid(params3);
        return this;
    }

    /**
     * All three counts go to params3 as decimal strings, and zero is sent as "0".
     */
    public YMKLiveCamEvent putLookCounts(int favoriteCount, int presetLookCount, int userCreateLookCount) {
        params3.put("favorite_num", String.valueOf(favoriteCount));
        params3.put("pf_look_num", String.valueOf(presetLookCount));
        params3.put("my_look_num", String.valueOf(userCreateLookCount));
        return this;
    }

    /**
     * A null feature adds nothing. Otherwise the keys are prefixed with the feature's name, so a
     * feature named "lipstick" yields "lipstick_sku_guid" and "lipstick_item_guid".
     */
    public YMKLiveCamEvent putFeatureGuids(YMKFeatures.EventFeature eventFeature, String skuGuid, String itemGuid) {
        if (eventFeature != null) {
            String feature = eventFeature.getName();
            putIfNotEmpty(feature + "_sku_guid", skuGuid);
            putIfNotEmpty(feature + "_item_guid", itemGuid);
        }
        return this;
    }

    /**
     * Null or empty values are skipped, so a missing GUID never sends an empty key.
     */
    public final void putIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params3.put(key, value);
        }
    }

    /**
     * Unlike the params3 putters, this and several methods below write to the inherited
     * extraParams map.
     */
    public YMKLiveCamEvent putLooksCategory(String category) {
        extraParams.put("looks_category", category);
        return this;
    }

    public YMKLiveCamEvent putOneToOneIconShow(boolean isShow) {
        params3.put("1to1icon_show", FlurryEvent.yesNo(isShow));
        return this;
    }

    /**
     * A minimized capture button reports "small_btn"; otherwise it reports "main_btn".
     */
    public YMKLiveCamEvent putCaptureButton(boolean minimized) {
        extraParams.put("capture_btn", (minimized ? CaptureButton.SMALL : CaptureButton.MAIN).getName());
        return this;
    }

    public YMKLiveCamEvent putFavoriteIconShow(boolean isShow) {
        params3.put("favorite_icon_show", FlurryEvent.yesNo(isShow));
        return this;
    }

    public YMKLiveCamEvent putScrollLooksTab(boolean value) {
        extraParams.put("scroll_looks_tab", FlurryEvent.yesNo(value));
        return this;
    }

    /**
     * The delay is sent as a plain integer string, for example 3 becomes "3".
     */
    public YMKLiveCamEvent putTimer(int delaySeconds) {
        extraParams.put("timer", Integer.toString(delaySeconds));
        return this;
    }

    public YMKLiveCamEvent putUseCompare(boolean value) {
        extraParams.put("use_compare", FlurryEvent.yesNo(value));
        return this;
    }

    public YMKLiveCamEvent putVideoIconShow(boolean videoIconShow) {
        extraParams.put("videoicon_show", FlurryEvent.yesNo(videoIconShow));
        return this;
    }
}
