/*
 * Builds and shows toasts from static helpers, all but showLayoutToast posting the work to the UI
 * thread. builder() seeds a fresh ToastBuilder with the app-wide colors and text size; its show()
 * cancels both tracked toasts and then picks the centred path or the custom path. Two static slots
 * track what is on screen: currentToast for the custom path and previousToast for the centred and
 * showLayout paths, so each new toast cancels the last. Debug messages appear only while
 * DebugFlags is enabled. On API 24 and 25 each toast's internal handler is wrapped by reflection
 * so exceptions during dispatch are logged instead of thrown.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import app.appinfo.PfCommons;
import app.cpu.DebugFlags;
import app.resources.LayoutRes2;
import app.resources.ViewIds;
import app.util.ResourceUtils;

import com.pf.common.utility.Log;

import java.lang.reflect.Field;

import w.ToastPadding;

public final class ToastHelper
{
    /**
     * App-wide defaults copied into every builder(); null means unset, and toastBackgroundColor is
     * passed on as the background resource id.
     */
    public static Integer textColor;
    public static Integer backgroundColor;
    public static Integer toastBackgroundColor;
    public static Float textSize;

    /**
     * Toast from the custom path, cancelled before the next one.
     */
    public static Toast currentToast;
    /**
     * Toast from the centred path and showLayout.
     */
    public static Toast previousToast;

    public static void showDebug(CharSequence message)
    {
        showDebug(message, Toast.LENGTH_SHORT);
    }

    public static void showDebugLong(CharSequence message)
    {
        showDebug(message, Toast.LENGTH_LONG);
    }

    /**
     * The message gets a "[DEBUG] " prefix, and setForceCustom makes show() do nothing unless
     * DebugFlags is enabled; for example showDebug("x") shows "[DEBUG] x" only then.
     */
    public static void showDebug(CharSequence message, int duration)
    {
        builder()
                .setMessage("[DEBUG] " + message)
                .setForceCustom()
                .setDuration(duration)
                .show();
    }

    /** A developer message: shown only in debug mode, like showDebug. */
    public static void show(CharSequence message)
    {
        // Routed through showDebug, so this too needs DebugFlags.
        showDebug(message, Toast.LENGTH_SHORT);
    }

    public static void show5(CharSequence message)
    {
        // Same path as show: debug-only and short.
        show(message);
    }

    /**
     * A centred short toast showing the given layout (a notice such as "sold out"); nothing when
     * the activity is gone.
     */
    public static void showLayoutToast(Activity activity, @LayoutRes int layoutRes)
    {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Uses the activity context and is kept in neither static slot, so cancelCurrent and
        // cancelPrevious do not reach it.
        Toast toast = new Toast(activity);
        toast.setView(LayoutInflater.from(activity).inflate(layoutRes, null));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showResText(@StringRes int resId)
    {
        // No gravity is set, so show() takes the custom path with the builder's long default.
        builder()
                .setMessage(PfCommons.getAppContext().getResources().getText(resId))
                .show();
    }

    /**
     * Routed like showResText, so an empty message shows nothing.
     */
    public static void showText(CharSequence charSequence)
    {
        builder()
                .setMessage(charSequence)
                .show();
    }

    private static Toast getCurrentToast()
    {
        return currentToast;
    }

    private static Toast setCurrentToast(Toast currentToast)
    {
        ToastHelper.currentToast = currentToast;
        return ToastHelper.currentToast;
    }

    private static Toast getPreviousToast()
    {
        return previousToast;
    }

    private static Toast setPreviousToast(Toast previousToast)
    {
        ToastHelper.previousToast = previousToast;
        return ToastHelper.previousToast;
    }

    private static Integer getBackgroundColor()
    {
        return backgroundColor;
    }

    public static void setDefaultBackgroundColor(@ColorInt Integer backgroundColor)
    {
        ToastHelper.backgroundColor = backgroundColor;
    }

    public static void cancelPrevious()
    {
        Toast previous = getPreviousToast();
        if (previous != null) {
            previous.cancel();
        }
    }

    public static void cancelCurrent()
    {
        Toast current = getCurrentToast();
        if (current != null) {
            current.cancel();
        }
    }

    public static ToastBuilder builder()
    {
        // The statics are read at this call, so later changes to them do not affect an existing
        // builder.
        return getInstance()
                .setTextColor(textColor)
                .setBackgroundColor(backgroundColor)
                .setTextSize(textSize)
                .setBackgroundRes(toastBackgroundColor);
    }

    /**
     * Replaces previousToast with a centred short toast showing the inflated layout; only the
     * default background color applies, not the text settings.
     */
    public static void showLayout(Activity activity, @LayoutRes final int layoutId)
    {
        final Activity finalActivity = activity;

        PfCommons.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Cancelling first keeps at most one toast in the previousToast slot.
                cancelPrevious();

                View mView = LayoutInflater.from(finalActivity.getApplicationContext()).inflate(layoutId, null);
                if (mView == null) return;
                setPreviousToast(new Toast(finalActivity.getApplicationContext()));
                getPreviousToast().setGravity(Gravity.CENTER, 0, 0);
                getPreviousToast().setView(mView);
                getPreviousToast().setDuration(Toast.LENGTH_SHORT);

                // The color goes on the layout's root view.
                if (ToastHelper.getBackgroundColor() != null) {
                    getPreviousToast().getView().setBackgroundColor(ToastHelper.getBackgroundColor());
                }

                getPreviousToast().show();
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public static class ToastBuilder
    {
        /**
         * An empty message is skipped by the custom path, so a builder with no message shows
         * nothing there.
         */
        public CharSequence message = "";
        public int yOffset = 0;
        public int duration = Toast.LENGTH_LONG;
        /**
         * Only Gravity.CENTER changes the path; any other value still goes to the custom path,
         * which positions by yOffset alone.
         */
        public int gravity = 0;
        public boolean forceCustom;
        public ToastPadding paddingInfo;
        public Integer textColor;
        public Integer backgroundColor;
        public Float textSize;
        /**
         * A nonzero value becomes the container's height in pixels, not a padding.
         */
        public int padding = 0;
        public Integer backgroundRes;

        public ToastBuilder setMessage(CharSequence message)
        {
            this.message = message;
            return this;
        }

        public ToastBuilder setTextColor(Integer color)
        {
            this.textColor = color;
            return this;
        }

        public ToastBuilder setBackgroundColor(Integer color)
        {
            this.backgroundColor = color;
            return this;
        }

        public ToastBuilder setTextSize(Float textSize)
        {
            this.textSize = textSize;
            return this;
        }

        public ToastBuilder setDuration(int duration)
        {
            this.duration = duration;
            return this;
        }

        public ToastBuilder setTextPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public ToastBuilder setGravity(int gravity)
        {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder setForceCustom()
        {
            this.forceCustom = true;
            return this;
        }

        public ToastBuilder setShortDuration()
        {
            this.duration = Toast.LENGTH_SHORT;
            return this;
        }

        public ToastBuilder setLongDuration()
        {
            this.duration = Toast.LENGTH_LONG;
            return this;
        }

        /**
         * Alias of setLongDuration, as message, text and setText are of setMessage.
         */
        public ToastBuilder longDuration()
        {
            return setLongDuration();
        }

        /** The builder's own duration (long). */
        public ToastBuilder withDefaultDuration()
        {
            return setLongDuration();
        }

        public ToastBuilder message(CharSequence message)
        {
            return setMessage(message);
        }

        public ToastBuilder text(CharSequence message)
        {
            return setMessage(message);
        }

        public ToastBuilder setText(CharSequence message)
        {
            return setMessage(message);
        }

        public ToastBuilder center()
        {
            return setGravity(Gravity.CENTER);
        }

        /** The system's position (no gravity of its own). */
        public ToastBuilder withDefaultPosition()
        {
            return setGravity(0);
        }

        /** The app-wide colors and text size (ToastHelper's statics) for whatever is not set yet. */
        public ToastBuilder withDefaultStyle()
        {
            if (this.textColor == null) this.textColor = ToastHelper.textColor;
            if (this.backgroundColor == null) this.backgroundColor = ToastHelper.backgroundColor;
            if (this.textSize == null) this.textSize = ToastHelper.textSize;
            if (this.backgroundRes == null) this.backgroundRes = ToastHelper.toastBackgroundColor;
            return this;
        }

        public ToastBuilder withDefaults()
        {
            // Resets position and duration even when set earlier:
            // center().setShortDuration().withDefaults() ends with gravity 0 and a long duration,
            // while only unset style fields take the statics.
            return withDefaultStyle().withDefaultPosition().withDefaultDuration();
        }

        /** Toasts always show through the application context; kept for the callers' chains. */
        public ToastBuilder withAppContext()
        {
            return this;
        }

        public ToastBuilder setPaddingInfo(ToastPadding paddingInfo)
        {
            this.paddingInfo = paddingInfo;
            return this;
        }

        public ToastBuilder setBackgroundRes(Integer backgroundRes)
        {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public ToastBuilder setYOffset(int yOffset)
        {
            this.yOffset = yOffset;
            return this;
        }

        public void show()
        {
            // Checked before any cancellation, so a suppressed debug toast leaves the toast on
            // screen in place.
            if (forceCustom && !DebugFlags.isEnabled()) {
                return;
            }

            cancelCurrent();
            cancelPrevious();
            // For example center() gives the centred path; setYOffset(200) alone gives the custom
            // path at the bottom centre, 200 px up.
            if (gravity == Gravity.CENTER) {
                showGravityToast(message, duration, backgroundRes, backgroundColor, textColor);
            } else {
                showCustomToast(message, duration, backgroundRes, backgroundColor, textColor, textSize, yOffset, padding, paddingInfo);
            }
        }

        private static void hookToast(Toast toast)
        {
            hookToastHandler(toast);
        }

        public static boolean reflectionHooked;
        public static Field mTNField;
        public static Field mHandlerField;

        /**
         * Only API 24 and 25 are hooked.
         */
        public static boolean isAffectedSdk()
        {
            return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
        }

        public static void hookToastHandler(Toast toast)
        {
            // Every other SDK leaves the toast untouched.
            if (!isAffectedSdk()) return;
            try {
                // The private fields are looked up once and cached; the flag is set only after
                // both lookups succeed, so a failed lookup is retried on the next toast.
                if (!reflectionHooked) {
                    mTNField = Toast.class.getDeclaredField("mTN");
                    mTNField.setAccessible(true);
                    Class<?> tnClass = mTNField.getType();
                    mHandlerField = tnClass.getDeclaredField("mHandler");
                    mHandlerField.setAccessible(true);
                    reflectionHooked = true;
                }
                Object tnObj = mTNField.get(toast);
                Handler rawHandler = (Handler) mHandlerField.get(tnObj);
                // Each toast gets its own wrapper around its original handler.
                mHandlerField.set(tnObj, new ToastHandlerWrapper(rawHandler));
            } catch (Exception e) {
                Log.error("ToastUtils", "Hook toast exception=" + e);
            }
        }

        // Swallows exceptions thrown while the system toast handler dispatches messages
        public static class ToastHandlerWrapper extends Handler {
            /**
             * Built on the UI thread, where the no-argument Handler constructor binds to that
             * thread's looper.
             */
            public Handler wrappedHandler;
            public ToastHandlerWrapper(Handler wrappedHandler) {
                this.wrappedHandler = wrappedHandler;
            }

            @Override
            public void dispatchMessage(Message msg) {
                try {
                    // Dispatch runs this wrapper's handleMessage, which forwards to the original
                    // handler, all inside this try.
                    super.dispatchMessage(msg);
                } catch (Exception e) {
                    Log.error("ToastUtils", "Catch system toast exception:" + e);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                //noinspection ConstantConditions
                if (wrappedHandler != null) {
                    // Calls the original handler's handleMessage directly, not its
                    // dispatchMessage.
                    wrappedHandler.handleMessage(msg);
                }
            }
        }

        public static void showCustomToast(final CharSequence message, final int duration, @DrawableRes final Integer backgroundId, final Integer backgroundColor, final Integer textColor, final Float textSize, final int yOffset, final int textPadding, final ToastPadding paddingInfo)
        {
            // Returns before posting, so an empty or null message never reaches the UI thread.
            if (TextUtils.isEmpty(message)) return;

            PfCommons.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Cancelled again on the UI thread, since the post may run after another toast
                    // was shown.
                    cancelCurrent();
                    setCurrentToast(new Toast(PfCommons.getAppContext()));
                    View toastLayout = null;
                    try {
                        toastLayout = LayoutInflater.
                                from(PfCommons.getAppContext()).
                                inflate(LayoutRes2.normal_toast_layout, null);

                        // Errors from here down are logged and skipped, leaving whatever was set
                        // so far, and the toast is still shown.
                        getCurrentToast().setView(toastLayout);

                        ViewGroup toastContainer = toastLayout.findViewById(ViewIds.custom_toast_container);

                        if (textPadding != 0) {
                            // For example textPadding 120 makes the container match the parent's
                            // width and 120 px high.
                            toastContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textPadding));
                        }

                        if (paddingInfo != null) {
                            toastContainer.setPadding(paddingInfo.getHorizontal(), paddingInfo.getVertical(), paddingInfo.getHorizontal(), paddingInfo.getVertical());
                        }

                        // A drawable resource wins over a plain color when both are given.
                        if (backgroundId != null) {
                            toastContainer.setBackground(ResourceUtils.getDrawable(backgroundId));
                        } else if (backgroundColor != null) {
                            toastContainer.setBackgroundColor(backgroundColor);
                        }

                        TextView toastText = toastLayout.findViewById(ViewIds.toastText);
                        if (textSize != null) {
                            // The size is in dp, so 14f means 14 dp whatever the screen density.
                            toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        }
                        if (textColor != null) {
                            toastText.setTextColor(textColor);
                        }
                        if (message != null) {
                            toastText.setText(message);
                        }

                        // With a zero offset the toast keeps the system's default position.
                        if (yOffset != 0) {
                            getCurrentToast().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                        }

                        getCurrentToast().setDuration(duration);

                    } catch (Throwable t) {
                        Log.debugThrowable("ToastUtils", "Cannot set text size for toast!", t);
                    }
                    // Do it outside the normal try-catch as hook toast has its own try-catch logic
                    ToastBuilder.hookToast(getCurrentToast());

                    getCurrentToast().show();
                }
            });
        }

        public static void showGravityToast(final CharSequence message, final int duration,
                                             @DrawableRes final Integer backgroundId, final Integer backgroundColor, final Integer textColor)
        {
            // Unlike the custom path there is no empty-message check, and text size, padding and
            // yOffset are not applied.
            PfCommons.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    cancelPrevious();
                    SpannableString mSpannableString = new SpannableString(message);
                    AlignmentSpan mAlignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                    // The centre alignment spans the whole text, from 0 to its length.
                    mSpannableString.setSpan(mAlignmentSpan, 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    if (textColor != null) {
                        // The color is set both as a span and on the TextView.
                        ForegroundColorSpan fColorSpan = new ForegroundColorSpan(textColor);
                        mSpannableString.setSpan(fColorSpan, 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    setPreviousToast(new Toast(PfCommons.getAppContext()));
                    View toastLayout = LayoutInflater.from(PfCommons.getAppContext()).inflate(LayoutRes2.normal_toast_layout, null);
                    getPreviousToast().setView(toastLayout);
                    getPreviousToast().setGravity(Gravity.CENTER, 0, 0);
                    if (backgroundId != null) {
                        // The background goes on the layout's root view here, not on the inner
                        // container used by the custom path.
                        getPreviousToast().getView().setBackground(ResourceUtils.getDrawable(backgroundId));
                    } else if (backgroundColor != null) {
                        getPreviousToast().getView().setBackgroundColor(backgroundColor);
                    }

                    TextView cusText = toastLayout.findViewById(ViewIds.toastText);
                    if (textColor != null) {
                        cusText.setTextColor(textColor);
                    }
                    cusText.setText(mSpannableString);

                    getPreviousToast().setDuration(duration);

                    // Do it outside the normal try-catch as hook toast has its own try-catch logic
                    ToastBuilder.hookToast(getPreviousToast());

                    getPreviousToast().show();
                }
            });
        }
    }

    private static ToastBuilder getInstance()
    {
        // A fresh builder each call, so no settings carry over between toasts.
        return new ToastBuilder();
    }



}
