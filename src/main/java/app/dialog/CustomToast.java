/*
 * Shows a short message in a borderless dialog over an Activity, then hides it after a delay or
 * when touched. createToast builds the dialog, inflates and fills the layout, and wires a touch
 * handler. show3 then displays the dialog and schedules hide, and hide fades the view out over 300
 * ms before dismissing. show3 and hide both post their work to the instance's Handler, so they run
 * in call order on that Handler's thread. hideTask is the shared state that lets only the first
 * hide act. ToastPresenter keeps one current toast and hides the old one before showing a new one.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import app.util.ResourceUtils;

import lanrenor.ClickGuard;
import lanrenor.ColorIds;
import app.resources.ViewIds;
import app.resources.LayoutRes2;

public class CustomToast {
    public View view;

    public Dialog dialog;

    /**
     * new Handler() binds to the Looper of the thread that constructs the toast, so createToast
     * must run on a looper thread; show3 and hide do their work there.
     */
    public Handler handler = new Handler();
    /**
     * Non-null only from the moment show3's posted block runs until the first hide; hide uses it
     * both to cancel the pending timeout and to ignore repeat calls.
     */
    public Runnable hideTask;
    /**
     * Milliseconds before the automatic hide, passed to postDelayed.
     */
    public int duration;

    public static boolean isFullscreen(Window window) {
        WindowManager.LayoutParams attr = window.getAttributes();
        // Masks the window flags with the fullscreen bit; any non-zero result means the bit is
        // set.
        return (attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    public static Dialog createDialog(Activity activity) {
        int theme =  (isFullscreen(activity.getWindow()) ? ClickGuard.FullScreenWindow : ClickGuard.NonFullScreenWindow);

        Dialog dialog = new Dialog(activity, theme) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };

        Window window = dialog.getWindow();
        if ( null != window ) {
            // requestFeature has to come before content is set, which is why it runs here, before
            // createToast calls setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    public CustomToast() {

    }

    public static CustomToast newToast(Activity activity, CharSequence text, int duration, boolean isTextAlignLeft, int backgroundColor) {
        return createToast(activity, text, duration, isTextAlignLeft, backgroundColor);
    }

    public static CustomToast createToast(final Activity activity, CharSequence text, int duration, boolean isTextAlignLeft, int bgColor) {
        final CustomToast toast = new CustomToast();
        toast.duration = duration;
        toast.dialog = createDialog(activity);
        toast.view = LayoutInflater.from(activity).inflate(LayoutRes2.u_simple_custom_toast, null);
        toast.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the toast hides it early; returning true consumes the event.
                toast.hide();
                return true;
            }
        });

        // -1 means keep the layout's own background; opaque white is also -1 as an ARGB int, so it
        // takes this path too.
        if (bgColor != -1) {
            View target = toast.view.findViewById(ViewIds.dialog_background);
            target.setBackgroundColor(bgColor);
        }



        // Text
        TextView textView = (TextView) toast.view.findViewById(ViewIds.hintTextView);
        textView.setText(text);
        if (isTextAlignLeft) {
            textView.setGravity(Gravity.LEFT);
        }

        // Dialog
        toast.dialog.setContentView(toast.view);

        return toast;
    }

    public void show3() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
                // The timeout is created only once the dialog is shown, so a hide posted before
                // this block finds hideTask null and does nothing.
                hideTask = new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                };
                handler.postDelayed(hideTask, duration);
            }
        });
    }

    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Makes hide idempotent: a second hide, or one that runs before any show, returns
                // here.
                if (hideTask == null) {
                    return;
                }

                // Cancels the timed hide when hiding early, from a touch or from ToastPresenter.
                handler.removeCallbacks(hideTask);
                hideTask = null;

                // If the dialog is not showing, only the timeout is cleared, and no fade or
                // dismiss happens.
                if (dialog.isShowing()) {
                    Animation animation = new AlphaAnimation(1f, 0f);
                    animation.setDuration(300);
                    view.setAnimation(animation);
                    view.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Dismissal waits for the fade to finish, and then the dialog
                            // reference is dropped.
                            dialog.dismiss();
                            dialog = null;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });
    }

    public static class ToastPresenter {
        public CustomToast toast;
        public final int index = 0;
        /**
         * Resolved once, when the presenter is constructed, and passed to every toast it creates.
         */
        public final int backgroundColor =  ResourceUtils.getColor(ColorIds.you_alert_dialog_background_color_pink);

        /**
         * Hides and forgets the current toast; does nothing when no toast is held.
         */
        public final void dismissCurrent() {
            if (toast == null) {
                return;
            }

            toast.hide();
            toast = null;
        }

        public void showToast(Activity activity, CharSequence text, int duration, boolean isLeftText) {
            // The previous toast starts fading before the new one is created and shown, so the
            // presenter tracks only the newest toast.
            dismissCurrent();

            toast = newToast(activity, text, duration, isLeftText, backgroundColor);

            toast.show3();
        }

    }
}
