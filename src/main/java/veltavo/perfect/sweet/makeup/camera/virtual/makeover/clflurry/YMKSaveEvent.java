/*
 * Builds the "YMK_Save" analytics event and keeps, in static fields, the state that callers set
 * before and during a save: the button pressed, the changed flag, the tryout actions and the
 * eyebrow pattern. The constructor fills extraParams with the change flag, look id, favorite flag,
 * source and page fields. Static record helpers each set the event's current feature, call one
 * base-class writer and then clear the feature. submit() strips intensity keys before the base
 * class sends the event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.YMKFeatures;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YMKSaveEvent extends YMKApplyBaseEvent
{
	/**
	 * Assigned by each constructor call and read back by Page.LIVE_CAM_PREVIEW through
	 * getSaveButton().
	 */
	public static SaveButton saveButton;
	public static boolean changed;
	public static String priviLix = "";
	public static final Set<YMKTryoutEvent.Action> actions = new HashSet<>();
	public static String eyebrowsPattern;
    public static final List<YMKFeatures.EventFeature> shapeFeatures = ImmutableList.of(
            YMKFeatures.EventFeature.FaceReshaper,
            YMKFeatures.EventFeature.FaceReshaperLeft,
            YMKFeatures.EventFeature.FaceReshaperRight,
            YMKFeatures.EventFeature.ChinReshaper,
            YMKFeatures.EventFeature.ChinReshaperLeft,
            YMKFeatures.EventFeature.ChinReshaperRight,
            YMKFeatures.EventFeature.FaceWidth,
            YMKFeatures.EventFeature.ChinLength,
            YMKFeatures.EventFeature.FaceForehead,
            YMKFeatures.EventFeature.NoseSize,
            YMKFeatures.EventFeature.NoseLength,
            YMKFeatures.EventFeature.NoseBridge,
            YMKFeatures.EventFeature.NoseTip,
            YMKFeatures.EventFeature.NoseWing,
            YMKFeatures.EventFeature.NoseWidth,
            YMKFeatures.EventFeature.EyeEnlarger,
            YMKFeatures.EventFeature.EyeLeft,
            YMKFeatures.EventFeature.EyeRight,
            YMKFeatures.EventFeature.EyeWidth,
            YMKFeatures.EventFeature.EyeHeight,
            YMKFeatures.EventFeature.EyeDistance,
            YMKFeatures.EventFeature.EyeAngle,
            YMKFeatures.EventFeature.LipReshape,
            YMKFeatures.EventFeature.LipWidth,
            YMKFeatures.EventFeature.LipHeight,
            YMKFeatures.EventFeature.LipHeightUpper,
            YMKFeatures.EventFeature.LipHeightLower,
            YMKFeatures.EventFeature.LipPeak,
            YMKFeatures.EventFeature.AllWrinkle,
            YMKFeatures.EventFeature.ForeheadLines,
            YMKFeatures.EventFeature.EyeWrinkles,
            YMKFeatures.EventFeature.NasolabialFolds);


	public YMKSaveEvent(@NonNull Page page, SaveButton saveButton, boolean isFavorite) {
		super("YMK_Save", null);

		// Must come before page.addToMap below, because the live-cam preview page reads this
		// static to write save_btn.
		YMKSaveEvent.saveButton = saveButton;

		// A photo-picker source gets no "change" field; every other source gets it.
		switch (source) {
			case PHOTO_PICKER:
				break;
			default:
				putChangeParam(extraParams);
				break;
		}

		extraParams.put("effect_guid", EventHelper.getLookId());
		extraParams.put("user_create", FlurryEvent.yesNo(isFavorite));
		source.applyTo(extraParams);
		page.addToMap(extraParams);
		putFavoriteUse();
	}
	public static void addIntensityValue(YMKFeatures.EventFeature feature, int value, YMKApplyBaseEvent event) {
        // shape features only skip the -1000 marker, other features skip any negative value
        if (shapeFeatures.contains(feature)) {
            // For shape features only this exact value is skipped, so other negative values such
            // as -20 are still recorded.
            if (value == -1000) {
                return;
            }
        } else if (value <= -1.0F) {
			// For example, a value of -1 for a non-shape feature is dropped, while 0 is recorded.
			return;
		}
		// The feature is set only for the base call and reset to null afterwards, so later writes
		// on the same event do not carry it.
		event.setFeature(feature);
		YMKApplyBaseEvent.addIntensityValue(feature, value, event);
		event.setFeature(null);
	}

	public static void addBooleanFlag(YMKFeatures.EventFeature feature, Boolean value, YMKApplyBaseEvent event) {
		event.setFeature(feature);
		YMKApplyBaseEvent.addBooleanFlag(feature, value, event);
		event.setFeature(null);
	}

	@WorkerThread
	public static void recordFeatureResult(YMKFeatures.EventFeature feature, MakeupLookSettings.BaseSetting setting, YMKSaveEvent event) {
		event.setFeature(feature);
		YMKApplyBaseEvent.applySingleItem(feature, setting, event);
		event.setFeature(null);
	}

	public static void recordAnimation(String effect, String sticker, YMKSaveEvent event) {
		event.setFeature(YMKFeatures.EventFeature.Animation);
		YMKApplyBaseEvent.addEffectGuid(effect, event);
		YMKApplyBaseEvent.addStickerGuid(sticker, event);
		event.setFeature(null);
	}

	public static void recordPriviLix(YMKSaveEvent event) {
		event.setFeature(YMKFeatures.EventFeature.PriviLix);
		YMKApplyBaseEvent.addUse(priviLix, event);
		event.setFeature(null);
	}

	@WorkerThread
	public static void recordFeatureListener(YMKFeatures.EventFeature feature, MakeupLookSettings.EyebrowSetting setting, YMKSaveEvent event) {
		event.setFeature(feature);
		YMKApplyBaseEvent.applySingleItem(feature, setting, event);
		// Adds the joined action list and eyebrow pattern while the feature is still set.
		event.putActionParams();
		event.setFeature(null);
	}

	@Override
	public void putVersion() {
		ensureMap();
		extraParams.put("ver", "40");
	}

	@Override
	public YMKApplyBaseEvent submit() {
		// Intensity keys are removed before the base submit sends extraParams.
		removeIntensityKeys();
		return super.submit();
	}

	/**
	 * Joins the collected actions, lower-cased, with "^": two actions A and B give "a^b". Their
	 * order follows HashSet iteration, so it is not fixed. Nothing is written when the set is
	 * empty or the pattern is empty.
	 */
	public final void putActionParams() {
		if (!actions.isEmpty()) {
			String action = "";
			for (YMKTryoutEvent.Action e : actions) {
				if (TextUtils.isEmpty(action)) {
					action = e.name().toLowerCase();
				} else {
					action = action + "^" + e.name().toLowerCase();
				}

			}
			extraParams.put("action", action);
		}

		if (!TextUtils.isEmpty(eyebrowsPattern)) {
			extraParams.put("eyebrows_pattern", eyebrowsPattern);
		}
	}

	public static SaveButton getSaveButton() {
		return saveButton;
	}

	public static void addPageParams(Map map) {
		putChangeParam(map);
	}
	public static void setChanged(boolean chg) {
		changed = chg;
	}
	public static void putChangeParam(Map<String, String> map) {
		map.put("change", FlurryEvent.yesNo(changed));
	}

	public static void addAction(YMKTryoutEvent.Action action) {
		actions.add(action);
	}

	/**
	 * Choosing a pattern empties the action set, so only actions added after this call are
	 * reported.
	 */
	public static void setEyeBrowPattern(YMKTryoutEvent.EyeBrowPattern pattern) {
		actions.clear();
		eyebrowsPattern = pattern.name().toLowerCase();
	}

	public enum Page {
		LIVECAM_AUTO("livecam_auto"),
		LIVE_CAM_PREVIEW("livecam_preview") {
			@Override
			public void addToMap(Map<String, String> map) {
				super.addToMap(map);
				// The static button must be assigned first, as the constructor does. Otherwise
				// this call fails on null.
				getSaveButton().addToMap(map);
			}
		},
		SAVING_PAGE("savingpage") {
			@Override
			public void addToMap(Map<String, String> map) {
				super.addToMap(map);
				// The saving page also writes the source and the change flag, even where the
				// constructor skipped the change flag for photo-picker.
				source.applyTo(map);
				addPageParams(map);
			}
		},;

		private final String name;
		private Page(String name) {
			this.name = name;
		}

		public void addToMap(Map<String, String> map) {
			map.put("page", name);
		}

	}

	public enum SaveButton {
		SHARE("share"),
		SAVE("save"),
		/**
		 * Writes an empty save_btn value.
		 */
		ELSE("");

		private final String name;
		private SaveButton(String name) {
			this.name = name;
		}
		public void addToMap(Map<String, String> map) {
			map.put("save_btn", name);
		}

	}


}
