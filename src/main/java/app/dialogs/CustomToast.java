/*
 * Shows a short text message in a title-less Dialog with a transparent background, which allows
 * custom colors, left alignment and touch-to-dismiss. makeToast builds the dialog and its view.
 * show() posts the display and schedules hide() after duration milliseconds, and hide() fades the
 * view out over 300 ms before dismissing. Both steps go through one Handler, so they run in the
 * order they were called. ToastManager keeps at most one toast per manager, cancelling the
 * previous one before showing the next, and ToastParams with its Builder carries the options along
 * that path.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.appinfo.PfCommons;

import app.util.ResourceUtils;

public class CustomToast {
    /**
     * Bound to the looper of the thread that constructs the toast; every show and hide step, and
     * the timed hide, run there.
     */
    public Handler handler;
    public Dialog dialog;
    public View view;
    public int duration;
    /**
     * Set when the show step runs and cleared when hide runs; hide() treats it as the marker that
     * this toast is on screen and still due to be hidden.
     */
    public Runnable hideRunnable;

    public CustomToast() {
        hideRunnable = null;
        handler = new Handler();
        dialog = null;
        view = null;
        duration = 0;
    }

    public static boolean isFullScreen(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    public static Dialog createDialog(Activity activity) {
        // The dialog style depends on whether the host activity's window has FLAG_FULLSCREEN set
        // in its attribute flags.
        int theme = isFullScreen(activity.getWindow()) ? R.style.FullScreenWindow : R.style.NonFullScreenWindow;
        Dialog dialog = new Dialog(activity, theme) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        Window window = dialog.getWindow();
        if (window != null) {
            // Window features must be requested before content is added, which is why makeToast
            // calls setContentView only after this dialog is returned.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }


    public static CustomToast makeToast(Activity activity, CharSequence text, int duration, boolean leftGravity, int backgroundColor, boolean cancelable) {
        CustomToast toast = new CustomToast();
        toast.duration = duration;
        toast.dialog = createDialog(activity);
        // Inflated without a parent; the view becomes the dialog's content further down.
        View view = LayoutInflater.from(activity).inflate(R.layout.simple_custom_toast, null);
        // When cancelable is set, any touch on the toast starts the fade-out and the event is
        // consumed, so it does not reach views beneath.
        if (cancelable) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    toast.hide();
                    return true;
                }
            });
        }
        // -1 means keep the layout's own background color.
        if (backgroundColor != -1) {
            view.findViewById(R.id.dialog_background).setBackgroundColor(backgroundColor);
        }
        TextView generalTextView = (TextView) view.findViewById(R.id.hintTextView);
        generalTextView.setText(text);
        if (leftGravity) {
            generalTextView.setGravity(Gravity.LEFT);
        }

        toast.view = view;
        toast.dialog.setContentView(toast.view);
        return toast;

    }

    public void hide() {
        // Posting instead of running directly means a hide() issued right after show() still runs
        // after the pending show step and finds hideRunnable set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hideRunnable != null) {
                    // Drops the scheduled timed hide so it cannot run again after a manual hide.
                    handler.removeCallbacks(hideRunnable);
                    hideRunnable = null;
                    // If the dialog is not showing, hideRunnable is still cleared, so later hide()
                    // calls do nothing.
                    if (dialog.isShowing()) {
                        Animation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(300);
                        view.setAnimation(animation);
                        view.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Dismissal waits for the 300 ms fade to end, and the dialog
                                // reference is then released.
                                dialog.dismiss();
                                dialog = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                    }
                }
            }
        });
    }


    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();

                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                };
                // duration is in milliseconds, so 2000 hides the toast two seconds after it
                // appears.
                handler.postDelayed(hideRunnable, duration);
            }
        });
    }

    /**
     * Holds the current toast and, optionally, text cached from a string resource; every display
     * path cancels any existing toast first.
     */
    public static class ToastManager {

        public final int textResId;
        public String text = null;
        public CustomToast toast = null;
        /**
         * Read once per manager; displayToast passes it to makeToast as the background color for
         * every toast this manager shows.
         */
        public final int backgroundColor = ResourceUtils.getColor(com.airbnb.lottie.R.drawable.abc_item_background_holo_dark);

        public ToastManager() {
            this(0);
        }

        public ToastManager(int textResId) {
            this.textResId = textResId;
        }

        private void displayToast(final ToastParams params) {
            // Hides any toast this manager already has before building the new one.
            cancel();
            toast = makeToast(params.activity, params.text,  params.backgroundColor, params.leftGravity, backgroundColor, params.cancelable);
            toast.show();
        }

        public final void cancel() {
            if (toast != null) {
                toast.hide();
                toast = null;
            }
        }

        public void showResource(Activity activity, int backgroundColor, boolean leftGravity) {
            cancel();

            // The resource string is loaded on first use and cached in text, and later calls reuse
            // it. With the no-argument constructor textResId is 0, so nothing is loaded here.
            if (textResId > 0 && text == null) {
                Resources res = activity.getResources();
                text = res.getString(textResId);
            }

            showText(activity, text, backgroundColor, leftGravity);
        }

        public void showText(Activity activity, String text, int backgroundColor, boolean leftGravity) {
            // Toasts shown through this path are always cancelable.
            show(new ToastParams.Builder(activity, text, backgroundColor).setLeftGravity(leftGravity).setCancelable(true).build());
        }

        public void show(final ToastParams params) {
            final ToastManager manager = this;
            // The cancel-and-show step runs inside the Runnable handed to PfCommons.runOnUiThread,
            // and the new toast's Handler binds to whichever thread runs it.
            PfCommons.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    manager.displayToast(params);
                }
            });
        }
    }

    public static final class ToastParams {
        public final boolean cancelable;
        public final int backgroundColor;
        public final String text;
        public final boolean leftGravity;
        public final Activity activity;

        public ToastParams(Builder compositeTransformation) {
            activity = compositeTransformation.activity;
            text = compositeTransformation.text;
            backgroundColor = compositeTransformation.backgroundColor;
            leftGravity = compositeTransformation.leftGravity;
            cancelable = compositeTransformation.cancelable;
        }


        public static class Builder {
            public final Activity activity;
            public final String text;
            public final int backgroundColor;
            public boolean leftGravity;
            /**
             * Until the setters change them, cancelable defaults to true and leftGravity to false.
             */
            public boolean cancelable = true;

            public Builder(@NonNull Activity activity, @NonNull String text, int backgroundColor) {
                this.activity = activity;
                this.text = text;
                this.backgroundColor = backgroundColor;
            }

            public Builder setLeftGravity(boolean leftGravity) {
                this.leftGravity = leftGravity;
                return this;
            }

            public Builder setCancelable(boolean cancelable) {
                this.cancelable = cancelable;
                return this;
            }

            public ToastParams build() {
                return new ToastParams(this);
            }
        }
    }
}
