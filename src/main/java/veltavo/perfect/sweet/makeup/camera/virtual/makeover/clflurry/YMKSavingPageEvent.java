package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Map;

/**
 * What the user does on the photo editor's looks page ("saving page"): picking and deleting looks,
 * switching tabs, favorites, the how-to and shop buttons. Where the photo came from (source), the
 * template it opened with, and whether the current pick came from a tap are kept as shared state
 * between the events of one editing session.
 */
public final class YMKSavingPageEvent extends FlurryEvent {

    public enum Operation {
        LOOKS_CLICK("looks_click"),
        LOOKS_TAB_CLICK("looks_tab_click"),
        TAB_PAGE_SHOW("tab_pageshow"),
        TAB_NATURAL("tab_natural"),
        TAB_COSTUME("tab_costume"),
        TAB_PREMIUM("tab_premium"),
        TAB_MY_FAVORITE("tab_my_favorite"),
        ADD_TO_FAVORITE("add_to_favorite"),
        LONG_PRESS_TO_FAVORITE("long_press_to_favorite"),
        REMOVE_FROM_FAVORITE("remove_from_favorite"),
        DELETE_MY_LOOK("delete_my_look"),
        DELETE_PF_LOOK("delete_pf_look"),
        HOT_SALE("hot_sale"),
        HOW_TO("how_to"),
        SHOP_LOOK_PRODUCT_BUTTON("shop_look_product_button"),
        MORE("more"),
        REMOVAL("removal");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Source {
        NATURAL("natural"),
        LIVE_CAM("livecam"),
        HAIR_CAM("hair_cam"),
        LIVE_PHOTO("live_photo"),
        DEEP_LINK("deeplink"),
        LAUNCHER_FEATURED("launcher_featured"),
        LAUNCHER_LOOK("launcher_look"),
        LAUNCHER_RETOUCH("launcher_retouch");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * A screen opened with this intent saves with this source: it is written to the intent
         * ("Source" with the class-name marker, as the camera events do) and made the current one.
         */
        public void writeToIntent(@NonNull Intent intent) {
            intent.putExtra("Source", name);
            intent.putExtra("SourceClassName", Source.class.getName());
            setSource(this);
        }
    }

    private static Source source = Source.NATURAL;

    private static boolean fromClick;
    private static boolean applying;
    private static String skuGuid = "";
    private static String templateGuid = "";

    private final Map<String, String> params;

    public YMKSavingPageEvent(@NonNull Operation operation) {
        super("YMK_SavingPage", "12");
        params = newOperationParams(operation.getName());
        params.put("source", source.getName());
        if (!TextUtils.isEmpty(templateGuid)) {
            params.put("template_guid", templateGuid);
        }
        if (!TextUtils.isEmpty(skuGuid)) {
            params.put("sku_guid", skuGuid);
        }
        params.put("click", yesNo(fromClick));
    }

    /**
     * The look picked; isDefault marks the look the page opened with rather than one the user chose.
     */
    public YMKSavingPageEvent setLook(YMKPrimitiveData.LookData look, boolean isDefault) {
        params.put("look_guid", look.getGuid());
        params.put("default_look", yesNo(isDefault));
        return this;
    }

    /**
     * The tab the look sits in; a look of the user's own (custom) is reported as such.
     */
    public YMKSavingPageEvent setTab(Object tab, boolean isDefault, String lookGuid, boolean isCustom) {
        params.put("tab", String.valueOf(tab));
        params.put("default_tab", yesNo(isDefault));
        params.put("look_guid", lookGuid);
        params.put("my_look", yesNo(isCustom));
        return this;
    }

    public YMKSavingPageEvent setLookTab(String tab) {
        params.put("tab", tab);
        return this;
    }

    public YMKSavingPageEvent setLookGuid(String lookGuid) {
        params.put("look_guid", lookGuid);
        return this;
    }

    public YMKSavingPageEvent setUrl(String url) {
        params.put("url", url);
        return this;
    }

    public YMKSavingPageEvent setButtonRoute(YMKLiveCamEvent.ButtonRoute route) {
        params.put("button_route", route.getName());
        return this;
    }

    public YMKSavingPageEvent setLookCounts(int total, int pfLooks, int myLooks) {
        params.put("favorite_total", String.valueOf(total));
        params.put("pf_look_total", String.valueOf(pfLooks));
        params.put("my_look_total", String.valueOf(myLooks));
        return this;
    }

    public void send() {
        mergeSessionParams(params);
        logSync();
    }

    /**
     * Like send, off the calling thread.
     */
    public void submit() {
        mergeSessionParams(params);
        logAsync();
    }

    // ---- shared state ----

    public static void setSource(Source newSource) {
        source = newSource;
    }

    public static Source getSource() {
        return source;
    }

    public static void setFromClick(boolean click) {
        fromClick = click;
    }

    public static void setSkuGuid(String guid) {
        skuGuid = guid == null ? "" : guid;
    }

    public static void setTemplateGuid(String guid) {
        templateGuid = guid == null ? "" : guid;
    }

    /**
     * Set while a look picked on the page is being applied.
     */
    public static void setApplying(boolean isApplying) {
        applying = isApplying;
    }

    /**
     * Look clicks are reported only while a look the user picked is being applied.
     */
    public static boolean isTracking() {
        return applying;
    }

    /**
     * A change made outside the looks (a feature edited by hand) ends the look being applied.
     */
    public static void reset() {
        applying = false;
    }

    /**
     * After a look was applied: the next pick starts clean.
     */
    public static void resetState() {
        applying = false;
        fromClick = false;
        skuGuid = "";
    }

    /**
     * Leaving the looks page.
     */
    public static void resetOnLeave() {
        resetState();
        templateGuid = "";
    }

    /**
     * A new editing session: nothing of the last one is kept.
     */
    public static void resetSavingPage() {
        resetOnLeave();
        source = Source.NATURAL;
    }
}
