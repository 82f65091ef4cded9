/*
 * Shows a full-screen consent dialog when PrivacyRegionUtils reports a regulated region and no
 * agreement is stored; otherwise it runs the caller's fallback and starts a background check of
 * the terms and privacy pages. Agreement and change flags live in GdprPreferences. The checks
 * compare each page's ETag header with the stored one: when a stored tag changes, they clear the
 * agreement and set a content-changed flag, so the next shouldShowGdpr returns true and the dialog
 * title reports the change. Static state holds one dialog at a time in currentDialog, two
 * in-flight guards that stop overlapping requests, and one ConsentListener.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.resources.ViewIds;
import app.util.HangupListeners;
import app.util.LocaleUtils;
import app.util.ResourceUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class GdprManager
{
    /**
     * Delegates with useLocaleTag true, so the link URLs use LocaleUtils.getLocaleTag() rather
     * than the default tag.
     */
    public static void show(@NonNull Activity activity, @NonNull GdprActions actions, FallbackCallback fallback)
    {
        showOrFallback(activity, actions, fallback, true);
    }

    /**
     * A null fallback means nothing extra runs when consent is not needed.
     */
    public static void show(@NonNull Activity activity,@NonNull GdprActions actions)
    {
        show(activity, actions, null);
    }

    /**
     * Creates no dialog: when consent is required it writes false to the agreement key and
     * notifies the listener with false.
     */
    public static void showIfRequired() {
        if (shouldShowGdpr()) {
            setAgreed(false);
            listener.onConsentChanged(false);
        }
    }

    /**
     * The content refresh starts here only on the fallback path; on the dialog path it starts
     * after the user agrees.
     */
    public static void showOrFallback(@NonNull Activity activity, @NonNull GdprActions actions, FallbackCallback callback, boolean useLocaleTag)
    {
        if (shouldShowGdpr()) {
            showDialog(activity, actions, useLocaleTag);
        } else {
            if (callback != null) {
                callback.onFallback();
            }
            refreshContentIfDue();
        }
    }

    public interface FallbackCallback {

        void onFallback();

    }
    /**
     * A missing key reads as false, so a fresh install counts as not agreed.
     */
    public static boolean hasAgreed() {
        return GdprPreferences.getPreferences().getBoolean("PREF_KEY_GDPR_AGREE", false);
    }

    public static void showDialog(@NonNull Activity activity, @NonNull GdprActions actions, boolean useLocaleTag)
    {
        // A finishing or dead activity gets no dialog, silently.
        if (!HangupListeners.isActivityAlive(activity)) return;
        // Any earlier dialog is dismissed and dropped first, so currentDialog only ever refers to
        // the one being built.
        dismissGdprDialog();
        setDialog(new GdprDialog(activity));
        // Window features must be requested before setContentView, or Android throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setContentView(LayoutIds.bc_dialog_gdpr);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Fills the screen with a translucent backdrop behind the layout's own content.
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(ColorIds.bc_gdpr_black_background_alpha_40);
            // From API 28 the window may extend into display cutouts along the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            }
        }
        final TextView titleTv = getDialog().findViewById(ViewIds.privacy_term_title);
        // A content change takes precedence over the special-package text; in neither case the
        // layout's own title stays.
        if (hasContentChanged()) {
            titleTv.setText(StringIds.bc_gdpr_change_content);
        } else if (PrivacyRegionUtils.isSpecialPackage()) {
            titleTv.setText(StringIds.bc_gdpr_description_cn_build);
        }


        final TextView termsBtn = getDialog().findViewById(ViewIds.terms_of_use_btn);
        termsBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsBtn.setOnClickListener(new View.OnClickListener() {

            // Label and URL are computed once, when the dialog is built, not on each click; the
            // URL resource is a format pattern filled with either the current or the default
            // locale tag.
            String label = ResourceUtils.getString(StringIds.bc_user_profile_terms);
            String localUrl = String.format(ResourceUtils.getString(StringIds.bc_url_terms_of_service), useLocaleTag ? LocaleUtils.getLocaleTag() : LocaleUtils.getDefaultLocaleTag());

            @Override
            public void onClick(View v) {
                // An empty label or URL makes the click do nothing.
                if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(localUrl)) {
                    actions.openTerms(label, localUrl);
                }
            }

        });

        final TextView privacyBtn = getDialog().findViewById(ViewIds.privacy_policy_btn);
        privacyBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyBtn.setOnClickListener(new View.OnClickListener()
        {

            String label = ResourceUtils.getString(StringIds.bc_user_profile_privacy);
            String localUrl = String.format(ResourceUtils.getString(StringIds.bc_url_privacy_policy), useLocaleTag ? LocaleUtils.getLocaleTag() : LocaleUtils.getDefaultLocaleTag());

            @Override
            public void onClick(View v)
            {
                if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(localUrl)) {
                    actions.openPrivacy(label, localUrl);
                }
            }

        });

        getDialog().findViewById(ViewIds.agree_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks arriving after the activity has died are ignored, so no consent is
                // recorded then.
                if (HangupListeners.activityAlive(activity).isTrue()) {
                    ToastHelper.showDebugLong("agree and continue");
                    // Order: the listener hears true before the preference is written, then the
                    // caller's onAgree runs, then the content check starts, and only then is the
                    // dialog closed and cleared.
                    listener.onConsentChanged(true);
                    setAgreed(true);
                    actions.onAgree();
                    refreshContentIfDue();
                    if (getDialog() != null) {
                        getDialog().dismiss();
                        setDialog(null);
                    }
                }
            }

        });

        getDialog().findViewById(ViewIds.reject_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (HangupListeners.activityAlive(activity).isTrue()) {
                    // Rejecting closes this activity and every activity below it in the same task.
                    activity.finishAffinity();
                }
            }

        });

        getDialog().show();
    }

    public static boolean shouldShowGdpr() {
        return PrivacyRegionUtils.isRegulated() &&
                !hasAgreed();
    }

    /**
     * Either flag is set only by an ETag check that saw a stored tag change.
     */
    public static boolean hasContentChanged() {
        return GdprPreferences.getPreferences().getBoolean("PREF_KEY_CONTENT_CHANGED_TERMS", false) ||
                GdprPreferences.getPreferences().getBoolean("PREF_KEY_CONTENT_CHANGED_PRIVACY", false);
    }

    /**
     * One listener at a time; a new one replaces the old, and the default is noOpListener.
     */
    public static void setListener(ConsentListener listener) {
        GdprManager.listener = listener;
    }

    public interface GdprActions
    {
        void onAgree();
        void openTerms(@NonNull String label, @NonNull String url);
        void openPrivacy(@NonNull String label, @NonNull String url);
    }

    public interface ConsentListener {

        void onConsentChanged(boolean consent);

    }

    /**
     * The two checks run independently, each throttled by its own last-request time.
     */
    public static void refreshContentIfDue() {
        refreshGdprTermsIfDue();
        refreshPrivacyIfDue();
    }

    private static void refreshGdprTermsIfDue() {
        // The guard is set before the task starts and cleared at the end of complete, so a second
        // call while a request is in flight does nothing.
        if (isRequestDue("TERMS_OF_SERVICE_LAST_REQUEST_TIME") &&
                !termsChecking) {
            setTermsChecking(true);
            new PromisedTask<Void, Void, String>() {

                @Override
                public String doWork(Void input) throws TaskError {
                    String eTag = null;
                    HttpURLConnection connection = null;
                    InputStream is = null;
                    try {
                        // Always uses the current locale tag, whatever useLocaleTag the dialog
                        // used.
                        URL url = new URL(String.format(ResourceUtils.getString(StringIds.bc_url_terms_of_service), LocaleUtils.getLocaleTag()));
                        connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setUseCaches(true);
                        is = connection.getInputStream();
                        eTag = connection.getHeaderField("ETag");
                    } catch (IOException ex) {
                        // On an I/O error eTag stays null, which complete treats as unchanged.
                        Log.errorThrowable("GDPRUtils", "checkETagUpdate", ex);
                    } finally {
                        IO.closeQuietly(is);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return eTag;
                }

                @Override
                public synchronized void complete(String eTag) {
                    super.complete(eTag);
                    // The request time is saved whatever the outcome, so even a failed request
                    // holds off the next attempt for a day.
                    saveRequestTime("TERMS_OF_SERVICE_LAST_REQUEST_TIME", System.currentTimeMillis());
                    String preTermsETag = GdprPreferences.getPreferences().getString("PREF_KEY_ETAG_TERMS", null);
                    // Stored A and fetched B: agreement cleared, changed flag set, B stored.
                    // Stored null (first check) and fetched A: only A is stored, consent
                    // untouched. Fetched A again, or null: the changed flag is reset to false.
                    if (eTag != null && !eTag.equals(preTermsETag)) {
                        Log.info("preTermsETag: " + preTermsETag + " termsETag: " + eTag);
                        if (preTermsETag != null) {
                            setAgreed(false);
                            GdprPreferences.getPreferences().setBoolean("PREF_KEY_CONTENT_CHANGED_TERMS", true);
                        }
                        GdprPreferences.getPreferences().setString("PREF_KEY_ETAG_TERMS", eTag);
                    } else {
                        GdprPreferences.getPreferences().setBoolean("PREF_KEY_CONTENT_CHANGED_TERMS", false);
                    }
                    // Releasing the guard last lets the next due call start a new request.
                    setTermsChecking(false);
                }
            }.execute(null);
        }
    }

    private static void refreshPrivacyIfDue() {
        // Same flow as the terms check, using the privacy keys and the privacyChecking guard.
        if (isRequestDue("PRIVACY_POLICY_LAST_REQUEST_TIME") &&
                !privacyChecking) {
            setPrivacyChecking(true);
            new PromisedTask<Void, Void, String>() {

                @Override
                public String doWork(Void input) throws PromisedTask.TaskError {
                    String eTag = null;
                    InputStream is = null;
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(String.format(ResourceUtils.getString(StringIds.bc_url_privacy_policy), LocaleUtils.getLocaleTag()));
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setUseCaches(true);
                        is = connection.getInputStream();
                        eTag = connection.getHeaderField("ETag");
                    } catch (IOException ex) {
                        Log.errorThrowable("GDPRUtils", "CheckingPrivacy", ex);
                    } finally {
                        IO.closeQuietly(is);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return eTag;
                }

                @Override
                public synchronized void complete(String eTag) {
                    super.complete(eTag);
                    saveRequestTime("PRIVACY_POLICY_LAST_REQUEST_TIME", System.currentTimeMillis());
                    String prePrivacyETag = GdprPreferences.getPreferences().getString("PREF_KEY_ETAG_PRIVACY", null);
                    // Stored X and fetched Y: agreement cleared, privacy flag set, Y stored; with
                    // no stored tag, Y is just stored.
                    if (eTag != null && !eTag.equals(prePrivacyETag)) {
                        Log.info("prePrivacyETag: " + prePrivacyETag + " privacyETag: " + eTag);
                        if (prePrivacyETag != null) {
                            setAgreed(false);
                            GdprPreferences.getPreferences().setBoolean("PREF_KEY_CONTENT_CHANGED_PRIVACY", true);
                        }
                        GdprPreferences.getPreferences().setString("PREF_KEY_ETAG_PRIVACY", eTag);
                    } else {
                        GdprPreferences.getPreferences().setBoolean("PREF_KEY_CONTENT_CHANGED_PRIVACY", false);
                    }
                    setPrivacyChecking(false);
                }
            }.execute(null);
        }
    }

    public static void dismissGdprDialog() {
        if (getDialog() != null) {
            if (getDialog().isShowing()) {
                try {
                    // Unwraps the dialog's context one level to find its activity, and dismisses
                    // only while that activity is alive; errors from the cast or dismiss are
                    // logged.
                    Context baseContext = ((ContextWrapper) getDialog().getContext()).getBaseContext();
                    if (baseContext instanceof Activity && HangupListeners.activityAlive((Activity) baseContext).isTrue())
                        getDialog().dismiss();
                } catch (Exception e) {
                    Log.wtf("GDPRUtils", "hideGdprDialog", e);
                }
            }
            // The reference is dropped even when the dialog was not showing or could not be
            // dismissed.
            setDialog(null);
        }
    }

    public static boolean isRequestDue(String lastRequestKey) {
        // An empty key never makes a request due.
        if (TextUtils.isEmpty(lastRequestKey)) return false;
        long currentMillis = System.currentTimeMillis();
        long lastUpdateMills = GdprPreferences.getPreferences().getLong(lastRequestKey, 0L);
        // Due when nothing is stored (0), when the clock is at or before the stored time (for
        // example, set back), or after a full day: last 1,000 and now 86,401,000 gives 86,400,000
        // elapsed, so due.
        return lastUpdateMills <= 0 || currentMillis <= lastUpdateMills || currentMillis - lastUpdateMills >= requestInterval;
    }

    public static void saveRequestTime(String key, long time) {
        // Negative times and empty keys are dropped without writing.
        if (TextUtils.isEmpty(key) || time < 0) return;
        GdprPreferences.getPreferences().setLong(key, time);
    }

    /**
     * The activity is held weakly so the static currentDialog does not keep a destroyed activity
     * alive.
     */
    public static class GdprDialog extends Dialog
    {
        public WeakReference<Activity> activityRef;

        public GdprDialog(@NonNull Activity activity)
        {
            super(activity, StyleIds.FullScreenWindow);
            activityRef = new WeakReference<>(activity);
            AnimationDisabler.disableDialogAnimations(this);
        }

        @Override
        public void onBackPressed()
        {
            // If the activity is already gone, back press does nothing and the dialog stays.
            Activity activity = activityRef.get();
            if (activity == null) return;
            activity.finishAffinity();
        }

        @Override
        public void show()
        {
            // show() is a no-op unless the activity is still alive, guarding against showing over
            // a finished activity.
            if (!HangupListeners.activityAlive(activityRef.get()).isTrue()) return;
            super.show();
        }
    }

    private static GdprDialog setDialog(GdprDialog temp) {
        currentDialog = temp;
        return currentDialog;
    }

    private static GdprDialog getDialog() {
        return currentDialog;
    }

    private static boolean setTermsChecking(boolean isTermsChecking) {
        termsChecking = isTermsChecking;
        return termsChecking;
    }

    private static boolean setPrivacyChecking(boolean isPrivacyChecking) {
        privacyChecking = isPrivacyChecking;
        return privacyChecking;
    }

    public static void setAgreed(boolean isAgreed) {
        GdprPreferences.getPreferences().setBoolean("PREF_KEY_GDPR_AGREE", isAgreed);
    }

    /**
     * Default listener, so onConsentChanged can be called before any setListener.
     */
    public static final ConsentListener noOpListener = consent -> {};
    /**
     * One day, 86,400,000 ms, between ETag checks of each page.
     */
    public static final long requestInterval = TimeUnit.DAYS.toMillis(1);
    /**
     * In-flight guards for the two ETag requests, set and cleared on the refresh paths.
     */
    public static boolean termsChecking;
    public static boolean privacyChecking;
    /**
     * Only dialog built by showDialog; cleared on agree and on dismissGdprDialog.
     */
    public static GdprDialog currentDialog;
    public static ConsentListener listener = noOpListener;

}
