/*
 * Maps editing features to tutorial button ids and keeps a static cache that maps button ids to
 * post ids. refreshPostIds fills the cache: it uses unexpired, non-empty cached JSON when
 * available, otherwise it requests fresh data, and in the China store it fetches nothing and
 * returns the current map. hasPostId and openTutorialPost only read the cache, so they find
 * nothing until a refresh succeeds. reset reloads the cache config and empties the map.
 * getButtonId resolves a BeautyMode through modeToHelper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel;

import android.app.Activity;
import android.net.Uri;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.beautycircle.Intents;
import com.google.common.collect.ImmutableMap;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.annotations.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.util.StringUtils2;

import org.json.JSONObject;

import app.content.CacheConfig;

import app.response.ButtonPostResponse;

import io.reactivex.Single;

/**
 * Each constant holds the button id string that is used as a key in postIds.
 */
public enum TutorialHelper {

    EYE_SHADOW("tutorial_button_edit_eye_shadow"),
    FACE_CONTOUR("tutorial_button_edit_face_contour_pattern"),
    EYE_WEAR("tutorial_button_edit_eye_wear"),
    VELLEZO("tutorial_button_edit_hair_band"),
    NECKLACE("tutorial_button_edit_necklace"),
    EARRINGS("tutorial_button_edit_earrings"),

    FACE_ART("tutorial_button_edit_face_art"),
    UNEVEN_SKINTONE("tutorial_button_edit_uneven_skintone"),
    PORE_REMOVAL("tutorial_button_edit_pore_removal"),
    REDNESS_REMOVAL("tutorial_button_edit_redness"),
    LIPSTICK("tutorial_button_edit_lipstick"),
    TEETH_WHITENER("tutorial_button_edit_whiten_teeth"),
    BLEMISH_REMOVAL("tutorial_button_edit_blemish_removal"),

    EYE_BROW("tutorial_button_edit_eye_brow"),
    WIG("tutorial_button_edit_wig"),
    HAIR_DYE("tutorial_button_edit_peltarel"),
    HAIR_DYE_2COLOR("tutorial_button_edit_peltarel_2color"),
    HAIR_DYE_OMBRE("tutorial_button_edit_peltarel_ombre"),
    HAIR_DYE_FULL("tutorial_button_edit_peltarel_full_color"),
    HAIR_DYE_FINE_TUNE("tutorial_button_edit_peltarel_fine_tune"),

    SKIN_CARE("tutorial_button_skincare"),

    FINE_TUNE("tutorial_button_edit_fine_tune"),
    CONCEALER("tutorial_button_edit_concealer"),
    HAT("tutorial_button_edit_hat"),
    EYE_CONTACT("tutorial_button_edit_eye_contact"),
    EYE_LASH("tutorial_button_edit_eye_lash"),
    EYE_SPARKLE("tutorial_button_edit_eye_sparkle"),
    EYE_LINE("tutorial_button_edit_eye_line"),

    RED_EYE("tutorial_button_edit_red_eye"),
    DARK_CIRCLE_REMOVAL("tutorial_button_edit_dark_circle"),
    DOUBLE_EYELID("tutorial_button_edit_eye_lid"),
    SHINE_REMOVAL("tutorial_button_edit_anti_shine"),
    EYE_ENLARGE("tutorial_button_edit_eye_enlarge"),
    BLUSH("tutorial_button_edit_blush"),
    SKIN_TONER("tutorial_button_edit_skin_toner"),
    NOSE_ENHANCEMENT("tutorial_button_edit_nose_enhancement"),
    EYE_BAG("tutorial_button_edit_eye_bag"),
    FACE_RESHAPER("tutorial_button_edit_face_reshaper"),
    SKIN_SMOOTH("tutorial_button_edit_skin_smooth"),
    SMILE("tutorial_button_edit_smile"),
    LIP_RESHAPE("tutorial_button_edit_lip_reshape"),
    EFFECT_FILTER("tutorial_button_edit_effects"),
    BACKGROUND_FILTER("tutorial_button_edit_background"),
    ANIMATION("tutorial_button_edit_animation"),
    LIP_PLUMPER("tutorial_button_edit_lip_plumper"),
    WRINKLE_REMOVAL("tutorial_button_edit_wrinkle_removal"),
    BODY_TUNER("tutorial_button_edit_body_tuner"),
    BROW_RESHAPE("tutorial_button_edit_eyebrow_reshape"),
    OBJECT_REMOVAL("tutorial_button_edit_object_removal_Android"),
    ;

    /**
     * A mutable static map, replaced on each successful refresh and emptied by reset; getPostIds
     * hands out this same live instance.
     */
    public static final Map<String, Long> postIds = new HashMap<>();

    /**
     * Several modes share one helper: LIP_STICK and LIP_ART map to LIPSTICK, and CONTOUR_NOSE and
     * NOSE_SIZE map to NOSE_ENHANCEMENT. Constants such as HAIR_DYE_FINE_TUNE have no mode entry
     * and are reached only directly. Guava's build() rejects a duplicate key.
     */
    public static final Map<BeautyMode, TutorialHelper> modeToHelper = new ImmutableMap.Builder<BeautyMode, TutorialHelper>()
            .put(BeautyMode.EYE_SHADOW, EYE_SHADOW)
            .put(BeautyMode.FACE_CONTOUR, FACE_CONTOUR)
            .put(BeautyMode.EYE_WEAR, EYE_WEAR)
            .put(BeautyMode.HAIR_BAND, VELLEZO)
            .put(BeautyMode.NECKLACE, NECKLACE)
            .put(BeautyMode.EARRINGS, EARRINGS)
            .put(BeautyMode.FACE_ART, FACE_ART)
            .put(BeautyMode.UNEVEN_SKINTONE, UNEVEN_SKINTONE)
            .put(BeautyMode.PORE_REMOVAL, PORE_REMOVAL)
            .put(BeautyMode.REDNESS_REMOVAL, REDNESS_REMOVAL)
            .put(BeautyMode.LIP_STICK, LIPSTICK)
            .put(BeautyMode.LIP_ART, LIPSTICK)
            .put(BeautyMode.TEETH_WHITENER, TEETH_WHITENER)
            .put(BeautyMode.BLEMISH_REMOVAL, BLEMISH_REMOVAL)
            .put(BeautyMode.EYE_BROW, EYE_BROW)
            .put(BeautyMode.WIG, WIG)
            .put(BeautyMode.HAIR_DYE, HAIR_DYE)
            .put(BeautyMode.CONCEALER, CONCEALER)
            .put(BeautyMode.HAT, HAT)
            .put(BeautyMode.EYE_CONTACT, EYE_CONTACT)
            .put(BeautyMode.EYE_LASHES, EYE_LASH)
            .put(BeautyMode.EYE_SPARKLE, EYE_SPARKLE)
            .put(BeautyMode.EYE_LINES, EYE_LINE)
            .put(BeautyMode.RED_EYE_REMOVAL, RED_EYE)
            .put(BeautyMode.DARK_CIRCLE_REMOVAL, DARK_CIRCLE_REMOVAL)
            .put(BeautyMode.DOUBLE_EYELID, DOUBLE_EYELID)
            .put(BeautyMode.SHINE_REMOVAL, SHINE_REMOVAL)
            .put(BeautyMode.EYE_SIZE, EYE_ENLARGE)
            .put(BeautyMode.BLUSH, BLUSH)
            .put(BeautyMode.SKIN_TONER, SKIN_TONER)
            .put(BeautyMode.CONTOUR_NOSE, NOSE_ENHANCEMENT)
            .put(BeautyMode.NOSE_SIZE, NOSE_ENHANCEMENT)
            .put(BeautyMode.EYE_BAG_REMOVAL, EYE_BAG)
            .put(BeautyMode.FACE_RESHAPE, FACE_RESHAPER)
            .put(BeautyMode.SKIN_SMOOTHER, SKIN_SMOOTH)
            .put(BeautyMode.SMILE, SMILE)
            .put(BeautyMode.LIP_SIZE, LIP_RESHAPE)
            .put(BeautyMode.COLOR_EFFECT, EFFECT_FILTER)
            .put(BeautyMode.BACKGROUND, BACKGROUND_FILTER)
            .put(BeautyMode.ANIMATION, ANIMATION)
            .put(BeautyMode.LIP_PLUMPER, LIP_PLUMPER)
            .put(BeautyMode.WRINKLE_REMOVAL, WRINKLE_REMOVAL)
            .put(BeautyMode.BODY_TUNER, BODY_TUNER)
            .put(BeautyMode.EYE_BROW_SHAPE, BROW_RESHAPE)
            .put(BeautyMode.OBJECT_REMOVAL, OBJECT_REMOVAL)
            .build();

    /**
     * After this, hasPostId returns false for every id until the next successful refresh.
     */
    public static void reset() {
        CacheConfig.tutorialPostStatus.load();
        postIds.clear();
    }

    @NonNull
    public static String getButtonId(@NonNull final BeautyMode mode) {
        // An unmapped mode yields the empty string, for which hasPostId returns false.
        final TutorialHelper helper = modeToHelper.get(mode);
        return helper != null ? helper.getId() : "";
    }

    public static Single<Map<String, Long>> fetchPostIds() {
        final CacheConfig cacheConfig = CacheConfig.tutorialPostStatus;
        // The cache is used only when it is unexpired and parses to a non-empty map; an expired
        // cache, missing JSON or an empty parse falls through to the request below.
        if (!cacheConfig.isExpired()) {
            final JSONObject cachedJsonObject = cacheConfig.getJsonObject();
            final Map<String, Long> parsedPostIds = cachedJsonObject != null ?
                    ButtonPostResponse.parsePostIds(cachedJsonObject) :
                    Collections.emptyMap();

            if (!parsedPostIds.isEmpty()) {
                return Single.just(parsedPostIds);
            }
        }

        // The response is reduced to its post-id map.
        Single<ButtonPostResponse> refreshSingle = new Factory.CacheConfigTask(cacheConfig).request();
        return refreshSingle.map(new Function<ButtonPostResponse, Map<String, Long>>() {
            @Override
            public Map<String, Long> apply(@NonNull final ButtonPostResponse response) throws Exception {
                return response.getPostIds();
            }
        });
    }

    public static Uri buildPostUri(final String buttonId) {
        if (StringUtils2.isEmpty(buttonId)) {
            Log.wtfThrowable("TutorialHelper", new IllegalArgumentException("Tutorial id is null or empty for mode."));
        }
        return Uri.parse("ybc://post/" + postIds.get(buttonId));
    }

    public static void openTutorialPost(@NonNull final Activity fromActivity, final String buttonId) {
        if (StringUtils2.isEmpty(buttonId)) {
            Log.wtfThrowable("TutorialHelper", new IllegalArgumentException("Tutorial id is null or empty for mode."));
        }
        final Long postId = postIds.get(buttonId);
        // Opens the post only when an id is cached; otherwise nothing happens.
        if (postId != null) {
            final Uri uri = buildPostUri(buttonId);
            Intents.startPostActivity(fromActivity, postId, true, 0, null, null, null, null, uri, false, true);
        }
    }

    @NonNull
    public static Single<Map<String, Long>> refreshPostIds() {
        // In the China store there is no fetch, and the current live map is returned as it is.
        if (StoreProvider.CURRENT.isChina()) {
            return Single.just(postIds);
        }

        return fetchPostIds()
                .doOnSuccess(new Consumer<Map<String, Long>>() {
                    @Override
                    public void accept(@NonNull final Map<String, Long> newPostIds) throws Exception {
                        Log.verbose("TutorialHelper", "processTutorialPostIds: " + newPostIds);
                        // The map is cleared and then refilled, so the new set fully replaces the
                        // old; a failed fetch never reaches this and leaves the previous entries
                        // in place.
                        postIds.clear();
                        postIds.putAll(newPostIds);
                    }
                });
    }

    /**
     * Returns the live static map as a raw Map, so callers see later refreshes and can modify it.
     */
    public static Map getPostIds() {
        return postIds;
    }

    public static boolean hasPostId(String buttonId) {
        // An id that StringUtils2 treats as empty returns false without a lookup.
        return !StringUtils2.isEmpty(buttonId) && getPostIds().containsKey(buttonId);
    }

    private final String mButtonId;

    TutorialHelper(String buttonId) {
        mButtonId = buttonId;
    }

    public String getId() {
        return mButtonId;
    }
}
