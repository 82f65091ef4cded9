/*
 * Builds "YMK_Tryout" events on top of YMKApplyBaseEvent, adding page, user-selection, barcode,
 * consultation-source and eyebrow details to extraParams. The three-argument constructor removes
 * the source keys unless the source is BARCODE_SCAN, then the Page writes "page" and may put the
 * source back. The feature constructor then adds favorite use, "is_user_selected", barcode and
 * eyebrow fields. Static fields carry choices made elsewhere into the next event: action is used
 * up by one eyebrow event, while eyebrowsPattern stays set.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.ymk.model.YMKFeatures;

import java.util.Map;

public class YMKTryoutEvent extends YMKApplyBaseEvent {
    public static boolean userSelected;
    public static boolean kissSelected;

    public enum Page {
        LIVE_CAM ("livecam") {
            @Override
            public void addTo(@NonNull final Map<String, String> data) {
                super.addTo(data);

                // The constructor has just removed the source keys, so on the live camera only
                // AI_TRANSFER and SHADE_FINDER_CAM get written back.
                if (source == Source.AI_TRANSFER || source == Source.SHADE_FINDER_CAM) {
                    source.applyTo(data);
                }
            }
        },
        FEATURE_ROOM ("featureroom") {
            @Override
            public void addTo(@NonNull final Map<String, String> data) {
                super.addTo(data);

                // Every source except BARCODE_SCAN is written back. BARCODE_SCAN's keys were never
                // removed by the constructor, so they are still present.
                if (source != Source.BARCODE_SCAN) {
                    source.applyTo(data);
                }
            }
        },
        HAIR_CAM ("haircam"),
        WINKYLUX_FREE_SAMPLE ("winkylux_free_sample"),
        /**
         * NONE writes nothing, so the event has no "page" key.
         */
        NONE ("") {
            @Override
            public void addTo(@NonNull Map<String, String> data) {
            }
        }
        ;

        private final String name;

        Page(final String name) {
            this.name = name;
        }

        public void addTo(@NonNull final Map<String, String> data) {
            data.put("page", name);
        }
    }

    public static String action = null;
    public static String eyebrowsPattern = null;

    public enum Action {
        ARCH,
        THICKNESS,
        SHAPE_INTENSITY,
        COLOR_INTENSITY,
        HEIGHT,
        DISTANCE;
        Action() {}
    }

    public enum EyeBrowPattern {
        EYEBROWS,
        BROW_RESHAPE;
        EyeBrowPattern() {}
    }

    public YMKTryoutEvent(YMKFeatures.EventFeature feature, @NonNull final Page page) {
        // The delegated constructor runs first, so the source cleanup and "page" are done before
        // the keys below are added.
        this("YMK_Tryout", feature, page);
        putFavoriteUse();
        extraParams.put("is_user_selected", userSelectedValue());

        if (!TextUtils.isEmpty(ExclusiveModeUnit.getBarcode())) {
            extraParams.put("barcode_id", ExclusiveModeUnit.getBarcode());
        }

        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // With a consultation brand id, any source other than these three is replaced by
            // CM_GENERIC. This overwrites the shared static field, so later events also see
            // CM_GENERIC.
            if (source != Source.AI_TRANSFER && source != Source.BARCODE_SCAN && source != Source.SHADE_FINDER_CAM) {
                source = Source.CM_GENERIC;
            }
            source.applyTo(extraParams);
        }

        if (feature == YMKFeatures.EventFeature.Eyebrows || feature == YMKFeatures.EventFeature.BrowReshape) {
            if (!TextUtils.isEmpty(action)) {
                extraParams.put("action", action);
                // action is cleared once it is used, so it is reported by a single eyebrow event,
                // while eyebrowsPattern stays for later ones.
                setAction(null);
            }
            // The following state is remained until flurry event logged.
            if (!TextUtils.isEmpty(eyebrowsPattern)) {
                extraParams.put("eyebrows_pattern", eyebrowsPattern);
            }
        }
    }

    public static void applyFeatureToEvent(@NonNull YMKFeatures.EventFeature feature, @Nullable final MakeupLookSettings.BaseSetting base, @NonNull YMKTryoutEvent event) {
        // The feature is set only around applySingleItem and then reset to null, so the event does
        // not keep it afterwards.
        event.setFeature(feature);
        YMKApplyBaseEvent.applySingleItem(feature, base, event);
        event.setFeature(null);
    }

    public static void setUserSelection(final boolean value, final boolean isKiss) {
        userSelected = value;
        kissSelected = isKiss;
    }

    @NonNull
    public static String userSelectedValue() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // With a brand id, a kiss selection gives "kiss" whatever userSelected is. Otherwise
            // the value is yesNo(userSelected).
            return kissSelected ? "kiss" : yesNo(userSelected);
        } else {
            return yesNo(userSelected);
        }
    }

    @Override
    public void putVersion() {
        ensureMap();
        extraParams.put("ver", "51");
    }

    public void addFaceAttribute() {
        ensureMap();
        extraParams.put("face_attribute", yesNo(true));
    }

    public YMKTryoutEvent(final String eventName, @NonNull final YMKFeatures.EventFeature feature, @NonNull final Page page) {
        super(eventName, feature);

        if (source != Source.BARCODE_SCAN) {
            source.removeFrom(extraParams);
        }

        page.addTo(extraParams);
    }

    static public void setAction(Action action) {
        // Stores the enum name in lowercase, e.g. SHAPE_INTENSITY becomes "shape_intensity", and
        // null clears it.
        YMKTryoutEvent.action = (action == null) ? null : action.name().toLowerCase();
    }

    static public void setEyebrowsPattern(EyeBrowPattern eyebrowsPattern) {
        YMKTryoutEvent.eyebrowsPattern = (eyebrowsPattern == null) ? null : eyebrowsPattern.name().toLowerCase();
    }
}
