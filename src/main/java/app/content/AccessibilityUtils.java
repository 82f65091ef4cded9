/*
 * Wraps common accessibility calls in static helpers that quietly ignore a null view or a dead
 * activity: checking whether accessibility is on, sending focus events, setting traversal order,
 * making announcements, performing actions, and giving a feature mode a spoken description. The
 * enabled check asks the AccessibilityManager only once and keeps the answer in two static fields.
 * Focus-by-id first checks that the activity is alive and only then looks the view up.
 */
package app.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.ymk.model.SkuBeautyMode.FeatureMode;

/** The utils for a11y */
public final class AccessibilityUtils {
    /**
     * The first call reads the system service and caches the answer. Every later call returns that
     * cached flag, whatever context is passed and even if the user later toggles accessibility.
     * The two flags are plain statics with no locking, hence main-thread only.
     */
    @MainThread
    public static boolean isAccessibilityEnabled(@NonNull Context context) {
        if (!checked) {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            enabled = am != null && am.isEnabled();
            checked = true;
        }
        return enabled;
    }

    /**
     * Holds the cached answer, which is meaningful only after checked becomes true.
     */
    private static boolean enabled = false;
    private static boolean checked = false;

    /**
     * Returns without doing anything when HangupListeners reports the activity is not alive. An id
     * with no matching view yields null, which sendFocusEvent ignores.
     */
    public static void sendFocusEventById(@Nullable Activity activity, @IdRes int a11yFocusViewId) {
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }

        View view = activity.findViewById(a11yFocusViewId);
        sendFocusEvent(view);
    }

    public static void sendFocusEvent(@Nullable View view) {
        if (view != null) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Asks accessibility services to visit cur before the view with the given id.
     */
    public static void setTraversalBefore(View cur, int a11yFocusViewId) {
        if (cur != null) {
            cur.setAccessibilityTraversalBefore(a11yFocusViewId);
        }
    }

    public static void announce(View cur, CharSequence text) {
        if (cur != null) {
            cur.announceForAccessibility(text);
        }
    }

    /**
     * The boolean returned by performAccessibilityAction is discarded.
     */
    public static void performAction(View v, int action, Bundle arguments) {
        if (v == null) {
            return;
        }
        v.performAccessibilityAction(action, arguments);
    }

    // get the accessibility description of the feature mode
    public static String getFeatureModeDescription(FeatureMode feature) {
        // Strings are resolved against the application context's resources. The switch throws
        // NullPointerException for a null feature, and any mode not listed gets an empty string.
        // BLUSH is read with the complexion string.
        Resources res = PfCommons.getAppContext().getResources();
        switch (feature) {
            case LIPSTICK:
                return res.getString(R.string.accessibility_lip_stick);
            case MASCARA:
                return res.getString(R.string.accessibility_mascara);
            case EYE_LINE:
                return res.getString(R.string.accessibility_eye_lines);
            case EYE_LASHES:
                return res.getString(R.string.accessibility_eye_lashes);
            case EYE_BROW:
                return res.getString(R.string.accessibility_eyebrow);
            case BLUSH:
                return res.getString(R.string.accessibility_complexion);
            case EYE_SHADOW:
                return res.getString(R.string.accessibility_eye_shadow);
            case SKIN_TONE:
                return res.getString(R.string.accessibility_skin_whiten);
            case FACE_CONTOUR_PATTERN:
                return res.getString(R.string.accessibility_contour);
            case FACE_HIGHLIGHT:
                return res.getString(R.string.accessibility_highlight);
            default:
                return "";
        }
    }
}
