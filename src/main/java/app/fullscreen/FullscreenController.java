/*
 * Switches a slide panel between a portrait layout, where it fills its container, and a landscape
 * fullscreen mode, where it shrinks to a small window docked at the right edge that the user can
 * drag or fling. A Builder supplies the views, and the constructor wires the click, layout and
 * gesture listeners. setPortraitMode applies a mode by changing window flags, hiding or restoring
 * remembered views, resizing and repositioning the panel and swapping the button icon. An
 * orientation listener follows the device sensor when auto-rotate is on, sharing the landscape and
 * controlsShown flags and the last requested orientation with the manual button so the two do not
 * undo each other. A fader shows the control bar and fades it out after three seconds.
 */
package app.fullscreen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.appinfo.PfCommons;
import app.privetor.PriveTorController;
import app.daltarex.DimensionRes;
import app.daltarex.DrawableIds;
import app.util.ResourceUtils;

import com.pf.common.utility.Log;

import java.util.HashMap;

import ycl.daltarex.pages.live.ObservableFrameLayout;
import ycl.daltarex.pages.live.slide.TrainingSlideView;

public class FullscreenController {

    public Activity activity;
    public TrainingSlideView trainingSlide;
    public ObservableFrameLayout slidePanel;
    public View overlayView;
    public ImageView fullscreenButton;
    public View layoutView;
    public FullscreenListener listener;
    public TextView titleView;
    public TextView subtitleView;
    public AutoRotateListener orientationListener;
    /**
     * True while the landscape fullscreen mode is applied; setPortraitMode sets it only after
     * dismissControls has run, so that call still sees the previous mode.
     */
    public boolean landscape;
    /**
     * Read by the auto-rotate check and the slide click handler; showControls and hideControls
     * keep it in step with the fader.
     */
    public boolean controlsShown;
    /**
     * Distance between the finger's raw position and the panel's translation at ACTION_DOWN, so
     * moves keep the grabbed point under the finger: down at rawX 500 with translationX 300 gives
     * 200, and a move to 560 sets translation 360.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    /**
     * Raw position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Layout size captured by the layout change listener in landscape; the clamp methods and the
     * docking position are computed from it.
     */
    public int containerWidth;
    public int containerHeight;
    public GestureDetector gestureDetector;

    public GestureDetector.SimpleOnGestureListener gestureListener = new SwipeGestureListener();
    /**
     * Size of the small docked window in pixels, set in the constructor from dimension resources;
     * also the distance a fling moves the panel.
     */
    public final int portraitWidth;
    public final int portraitHeight;
    public PriveTorController modeListener;

    /**
     * Leaves fullscreen only when currently landscape: it forces the activity to portrait and then
     * applies the portrait layout.
     */
    public void exitFullscreen() {
        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPortraitMode(true);
        }
    }

    /**
     * Turns sensor angles into requested screen orientations, debounced through
     * applyOrientationTask, and only while isAutoRotateEnabled allows it.
     */
    public class AutoRotateListener extends OrientationEventListener {

        public AutoRotateListener(Context context) {
            super(context);
        }

        /**
         * Latest angle in degrees from onOrientationChanged, read when the delayed task runs.
         */
        public int sensorOrientation;
        /**
         * Orientation last handed to the activity, by this task or by the fullscreen button; -1
         * until the first request.
         */
        public int lastRequestedOrientation = -1;
        /**
         * Orientation the sensor should be ignored for; after a button press it holds the
         * orientation that was active before, so a device still held that way does not flip the
         * screen back.
         */
        public int pendingOrientation = -1;
        /**
         * Maps the angle to an orientation band: below 20 or above 340 is portrait, 161 to 199
         * reverse portrait, 251 to 289 landscape and 71 to 109 reverse landscape; angles between
         * bands give -1 and are ignored, which keeps a device tilted near a border from toggling.
         * For example, 265 requests landscape.
         */
        public Runnable applyOrientationTask = new Runnable() {
            @Override
            public void run() {
                int newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                boolean considerTheSame = false;
                boolean portrait;
                if ((sensorOrientation >= 0 && sensorOrientation < 20) || sensorOrientation > 340) {
                    portrait = true;
                } else if (sensorOrientation > 160 && sensorOrientation < 200) {
                    considerTheSame = true;
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    portrait = true;
                } else if (sensorOrientation > 250 && sensorOrientation < 290) {
                    portrait = false;
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (sensorOrientation > 70 && sensorOrientation < 110) {
                    portrait = false;
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    portrait = true;
                    newRequestedOrientation = -1;
                }

                // The sensor's unknown angle (-1, device flat) also falls into the else branch and
                // ends here.
                if (newRequestedOrientation == -1) {
                    return;
                }

                // Example: in portrait the user taps the button, so pending becomes portrait and
                // last becomes landscape; while the phone stays upright each result equals pending
                // and is skipped, and only a move into another band clears pending and applies.
                // When the result matches last, the device has caught up, so pending is cleared.
                if (pendingOrientation == newRequestedOrientation || lastRequestedOrientation == newRequestedOrientation) {
                    if (lastRequestedOrientation == newRequestedOrientation) {
                        pendingOrientation = -1;
                    }
                    return;
                }
                pendingOrientation = -1;
                // reverse portrait is recognised but never applied
                if (considerTheSame) {
                    return;
                }
                // The layout is switched before the orientation request, the same order that
                // exitFullscreen and the button use in reverse.
                setPortraitMode(portrait);
                activity.setRequestedOrientation(newRequestedOrientation);
                lastRequestedOrientation = newRequestedOrientation;
            }
        };

        /**
         * Also drops any queued task so that no orientation is applied after the listener is
         * turned off.
         */
        @Override
        public void disable() {
            super.disable();
            PfCommons.removeCallbacks(applyOrientationTask);
        }

        /**
         * Each new reading cancels the queued task and reposts it 30 ms later, so a burst of
         * readings leads to one decision based on the newest angle.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            if (activity == null || !isAutoRotateEnabled()) {
                return;
            }
            sensorOrientation = orientation;
            PfCommons.removeCallbacks(applyOrientationTask);
            PfCommons.postDelayed(applyOrientationTask, 30L);
        }

        /**
         * Sensor rotation applies only while the controls are shown or the view is already
         * landscape, and only when the system auto-rotate setting is 1; a missing setting reads as
         * 0, which means off.
         */
        public final boolean isAutoRotateEnabled() {
            return (controlsShown || landscape)
                    && (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        }

        /**
         * Called by the button click before recordRequestedOrientation, so pending takes the
         * orientation that is about to be replaced.
         */
        public void resetPending() {
            pendingOrientation = lastRequestedOrientation;
        }

        public void recordRequestedOrientation(int screenMode) {
            lastRequestedOrientation = screenMode;
        }
    }

    /**
     * In landscape the slide is told instead of the fader being hidden; the return value tells the
     * caller whether the view was in landscape.
     */
    public boolean hideControls() {
        if (landscape) {
            trainingSlide.onControlsHidden();
        } else {
            controlsFader.hide();
        }
        controlsShown = false;
        return landscape;
    }

    public void showControls() {
        controlsFader.show();
        trainingSlide.onControlsShown();
        controlsShown = true;
    }

    /**
     * Throws the docked panel off the top or left edge when the user flings it hard enough in that
     * direction.
     */
    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            Log.infoArgs("velocityX: " + velocityX + " velocityY: " + velocityY);
            // Flings to the lower right are never acted on.
            if (velocityX > 0 && velocityY > 0) {
                return false;
            }
            float absVelocityX = Math.abs(velocityX);
            float absVelocityY = Math.abs(velocityY);
            // At least one component must reach 500 pixels per second.
            if (absVelocityX < 500 && absVelocityY < 500) {
                return false;
            }
            // The quotient is cut to a whole number before scaling, so start rawX 1000 at -500
            // px/s gives 2 and 200 ms, while rawY 800 at -4000 px/s gives 0 and the 150 ms floor.
            long durationX = Math.abs((long) (event1.getRawX() / velocityX)) * 100L;
            if (durationX < 150L) {
                durationX = 150L;
            }
            long durationY = Math.abs((long) (event1.getRawY() / velocityY)) * 100L;
            if (durationY < 150L) {
                durationY = 150L;
            }
            Log.infoArgs("durationX: " + durationX + " durationY: " + durationY);
            // Mainly upward means the vertical speed exceeds the horizontal one by more than 50;
            // the panel is moved up by its own height with an accelerating curve.
            if (velocityY < 0 && absVelocityY - absVelocityX > 50) {
                long duration = durationY;
                float target = -portraitHeight;
                slidePanel.animate().translationY(target).setInterpolator(new AccelerateInterpolator(2f)).setDuration(duration);
                return true;
            }
            // Mainly leftward, by the same 50 margin; the panel is moved left by its own width.
            if (velocityX < 0 && absVelocityX - absVelocityY > 50) {
                float target = -portraitWidth;
                long duration = durationX;
                slidePanel.animate().translationX(target).setInterpolator(new AccelerateInterpolator(2f)).setDuration(duration);
                return true;
            }

            return false;
        }
    }

    /**
     * Acts only in landscape with the controls already hidden: it hides the control bar and
     * reports the exit to the listener.
     */
    public final void dismissControls() {
        if (landscape && !controlsShown) {
            controlsFader.hide();
            if (listener != null) {
                listener.onExitFullscreen();
            }
        }
    }

    /**
     * Uses the window token of the activity's content view, so any keyboard attached to this
     * window is closed.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
    }

    /**
     * Collects the views before construction; each setter returns the builder for chaining, and
     * build hands it to the constructor, which casts the panel to ObservableFrameLayout and the
     * button to ImageView, so other types fail there.
     */
    static public class Builder {
        public View overlayView;
        public View fullscreenButton;
        public View layoutView;
        public TrainingSlideView trainingSlide;
        public Activity activity;
        public View panel;
        public FullscreenListener listener;
        public TextView titleView;
        public TextView subtitleView;

        public FullscreenController build() {
            return new FullscreenController(this);
        }

        public Builder setActivity(Activity theActivity) {
            activity = theActivity;
            return this;
        }

        public Builder setTitleView(TextView theTitleView) {
            titleView = theTitleView;
            return this;
        }

        public Builder setSubtitleView(TextView theSubtitleView) {
            subtitleView = theSubtitleView;
            return this;
        }

        public Builder setListener(FullscreenListener theListener) {
            listener = theListener;
            return this;
        }

        public Builder setPanel(View thePanel) {
            panel = thePanel;
            return this;
        }

        public Builder setOverlayView(View theOverlayView) {
            overlayView = theOverlayView;
            return this;
        }

        public Builder setFullscreenButton(View theFullscreenButton) {
            fullscreenButton = theFullscreenButton;
            return this;
        }

        public Builder setLayoutView(View theLayoutView) {
            layoutView = theLayoutView;
            return this;
        }

        public Builder setTrainingSlide(TrainingSlideView slide) {
            trainingSlide = slide;
            return this;
        }
    }

    /**
     * Shows a view at full opacity and, while autoHideEnabled is true, fades it out three seconds
     * after the last show.
     */
    public class ControlsFader {
        public Runnable hideTask;
        public ObjectAnimator fadeAnim;
        public boolean autoHideEnabled = true;
        public View view;

        public ControlsFader(View view) {
            this.view = view;
            createHideTask();
        }

        /**
         * Cancelling a running fade fires its end callback, which sets the view to GONE, so the
         * cancel has to come before the view is made visible again.
         */
        public void show() {
            if (fadeAnim != null) {
                fadeAnim.cancel();
            }
            view.setAlpha(1);
            view.setVisibility(View.VISIBLE);
            if (autoHideEnabled) {
                // Removing the pending task first restarts the three-second timer, so repeated
                // shows keep the view up.
                view.removeCallbacks(hideTask);
                view.postDelayed(hideTask, 3000);
            }
        }

        public void hide() {
            view.setVisibility(View.GONE);
        }

        /**
         * The task animates alpha from 1 to 0 over 200 ms and hides the view when the animation
         * ends, keeping the animator in fadeAnim so show can cancel it.
         */
        public final void createHideTask() {
            hideTask = new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
                    fadeAnim = anim;
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    anim.setDuration(200).start();
                }
            };
        }
    }

    /**
     * onEnterFullscreen is required, while the other callbacks default to doing nothing.
     */
    public interface FullscreenListener {
        void onEnterFullscreen();

        default void onExitFullscreen() {
        }

        /** The slide window was closed (the slide is gone until the next one). */
        default void onSlideClosed() {
        }
    }

    /**
     * Applies a mode in a fixed order: keyboard closed, listener notified or controls dismissed,
     * window fullscreen flag changed, flag updated, then views and layout. dismissControls runs
     * before landscape changes, so it still sees landscape mode and can report the exit.
     */
    public final void setPortraitMode(boolean portrait) {
        hideKeyboard();
        if (portrait) {
            dismissControls();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (listener != null) {
                listener.onEnterFullscreen();
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        landscape = !portrait;
        updateViewVisibility(portrait);
        applyMode(portrait);
    }

    /**
     * Used as a touch handler for the docked panel: a gesture the detector consumes stops here,
     * otherwise a down starts a drag, moves follow the finger within the container, and a short up
     * counts as a tap.
     */
    public boolean handleTouch(View view, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Once the drag begins, the layout listener is removed so that later layouts do not
            // snap the panel back to its docked spot.
            if (landscape && layoutView.getHeight() == containerHeight) {
                layoutView.removeOnLayoutChangeListener(layoutChangeListener);
            }
            dragOffsetX = event.getRawX() - view.getTranslationX();
            dragOffsetY = event.getRawY() - view.getTranslationY();
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(clampX(view, event.getRawX() - dragOffsetX));
            view.setTranslationY(clampY(view, event.getRawY() - dragOffsetY));
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float deltaX = downRawX - event.getRawX();
            float deltaY = downRawY - event.getRawY();
            double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // Down at (100, 200) and up at (108, 206) gives a distance of 10 pixels, which is
            // under 15, so it counts as a tap and leaves fullscreen.
            if (dist < 15) { //treat as click
                exitFullscreen();
            }
        }
        return false;
    }

    // keeps the dragged view inside the container horizontally
    public final float clampX(View view, float targetX) {
        // With containerWidth 1080, left 0 and width 200, the allowed range is 0 to 880, so -50
        // becomes 0 and 1000 becomes 880.
        return Math.min(Math.max(-view.getLeft(), targetX), (float) containerWidth - view.getLeft() - view.getWidth());
    }

    // keeps the dragged view inside the container vertically
    public final float clampY(View view, float targetY) {
        return Math.min(Math.max(-view.getTop(), targetY), (float) containerHeight - view.getTop() - view.getHeight());
    }

    /**
     * Portrait stops docking and puts the panel back at its resting offset; landscape starts
     * listening, so the next layout pass docks the panel once the container has its new size.
     */
    public final void applyMode(boolean portrait) {
        if (portrait) {
            layoutView.removeOnLayoutChangeListener(layoutChangeListener);
            resetSlidePosition();
        } else {
            layoutView.addOnLayoutChangeListener(layoutChangeListener);
        }
        trainingSlide.onModeChanged(portrait);
        updateElevation(portrait);
        updateContainerSize(portrait);
        updateCaptions(portrait);
        // The button shows the fullscreen icon in portrait and the close icon in landscape.
        fullscreenButton.setImageResource(portrait ? DrawableIds.btn_ycl_fullscreen : DrawableIds.daltarex_image_selector_live_close_btn);
    }

    /**
     * The vertical offset comes from a dimension resource, not zero.
     */
    public final void resetSlidePosition() {
        slidePanel.setTranslationX(0);
        slidePanel.setTranslationY(ResourceUtils.toPixels(DimensionRes.daltarex_train_slide_translateY));
    }

    public final void updateCaptions(boolean portrait) {
        if (titleView != null) {
            updateCaptionLayout(titleView, portrait);
        }
        if (subtitleView != null) {
            updateCaptionLayout(subtitleView, portrait);
        }
    }

    /**
     * The caption must sit in a RelativeLayout, since its params are cast. Portrait stretches it
     * to the parent with separate left and right padding, and landscape gives it a fixed width,
     * centred horizontally, with equal padding.
     */
    public final void updateCaptionLayout(TextView caption, boolean portrait) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) caption.getLayoutParams();
        final int width = ViewGroup.LayoutParams.MATCH_PARENT;
        final int newParamW = portrait ? width : ResourceUtils.toPixels(DimensionRes.t250dp);
        params.width = newParamW;
        if (portrait) {
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            caption.setPadding(ResourceUtils.toPixels(DimensionRes.daltarex_slide_caption_padding_left), caption.getPaddingTop(),
                               ResourceUtils.toPixels(DimensionRes.daltarex_slide_caption_padding_right), caption.getPaddingBottom());
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int padding = ResourceUtils.toPixels(DimensionRes.daltarex_slide_caption_padding_landscape);
            caption.setPadding(padding, caption.getPaddingTop(), padding, caption.getPaddingBottom());
        }
        caption.setLayoutParams(params);
    }

    /**
     * Elevations set the stacking order: in landscape the panel sits at 1 and the overlay at 2,
     * and the control bar's parent always stays at 2, above the panel.
     */
    public final void updateElevation(boolean portrait) {
        ViewCompat.setElevation(slidePanel, portrait ? 0 : 1);
        if (overlayView != null) {
            ViewCompat.setElevation(overlayView, !portrait ? 2 : 0);
        }
        ViewCompat.setElevation((View) fullscreenButton.getParent(), 2);
    }

    /**
     * Portrait fills the parent; landscape uses the small window size, which isSlideFullscreen
     * detects through the MATCH_PARENT height.
     */
    public final void updateContainerSize(boolean portrait) {
        ViewGroup.LayoutParams params = slidePanel.getLayoutParams();
        params.height = portrait ? ViewGroup.LayoutParams.MATCH_PARENT : portraitHeight;
        params.width = !portrait ? portraitWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        slidePanel.setLayoutParams(params);
    }

    // in landscape remembered views become invisible (gone ones stay gone); portrait restores them
    public final void updateViewVisibility(boolean portrait) {
        for (View view : visibilityMap.keySet()) {
            Integer visibility = visibilityMap.get(view);
            if (visibility == null) {
                continue;
            }
            if (portrait) {
                view.setVisibility(visibility);
            } else {
                int value = View.INVISIBLE;
                if (visibility == View.GONE) {
                    value = visibility;
                }
                view.setVisibility(value);
            }
            // Remembered views take clicks only in portrait, so invisible ones cannot be tapped in
            // fullscreen.
            view.setClickable(portrait);
        }
        // The mode listener is shown in portrait and hidden in landscape, alongside the remembered
        // views.
        if (modeListener != null) {
            modeListener.setVisible(portrait);
        }
    }

    /**
     * Visibility of each remembered view as captured when it was added; adding a view again
     * overwrites the stored value.
     */
    public HashMap<View, Integer> visibilityMap = new HashMap<>();
    /**
     * Docks the panel whenever the container has a new size, and again when a layout reports the
     * height already stored.
     */
    public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int currentHeight = bottom - top;
            // lastHeight is the first non-zero height seen by the global layout listener; a height
            // that differs from it, together with a changed container size, means a new layout, so
            // the size is captured before docking.
            if (lastHeight != currentHeight && (containerWidth != layoutView.getWidth() || containerHeight != layoutView.getHeight())) {
                containerWidth = layoutView.getWidth();
                containerHeight = layoutView.getHeight();
                updateTranslation();
            } else if (containerHeight == currentHeight) {
                updateTranslation();
            }
        }

        // Example: containerWidth 1920, window width 210 and 30 pixels of margin give translationX
        // 1680; containerHeight 1080 and window height 360 give translationY 360. The listener
        // removes itself once the mode is portrait.
        public final void updateTranslation() {
            slidePanel.setTranslationX(containerWidth - portraitWidth - ResourceUtils.toPixels(DimensionRes.t10dp)); //dock to right
            slidePanel.setTranslationY(containerHeight / 2 - portraitHeight / 2); //y is from top to down, not from bottom to top
            if (!landscape) {
                layoutView.removeOnLayoutChangeListener(this);
            }
        }
    };
    public int savedX = -1;
    public int savedY = -1;
    /**
     * Set once by the global layout listener in bindListeners.
     */
    public int lastHeight;
    public ControlsFader controlsFader;

    public void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public void enableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * A null array is ignored; each view's current visibility becomes the value portrait restores.
     */
    public void rememberVisibility(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            visibilityMap.put(view, view.getVisibility());
        }
    }

    /**
     * Requires the button to have a parent view, because both the fader and the elevation code act
     * on that parent.
     */
    public final void bindListeners() {
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Heights of 0 mean layout has not happened yet, so the listener stays registered
                // until a real height arrives.
                if (layoutView.getHeight() != 0) {
                    lastHeight = layoutView.getHeight();
                    layoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        slidePanel.setPipCtrl(this);
        controlsFader = new ControlsFader((View) fullscreenButton.getParent());
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click shows the controls again, then toggles: in landscape it passes true
                // and goes to portrait, otherwise it goes to landscape. resetPending must run
                // before recordRequestedOrientation so the sensor ignores the orientation just
                // left.
                controlsFader.show();
                orientationListener.resetPending();
                int requestedOrientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                setPortraitMode(landscape);
                activity.setRequestedOrientation(requestedOrientation);
                orientationListener.recordRequestedOrientation(requestedOrientation);
            }
        });
        trainingSlide.setImageViewOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the slide only restarts the fade timer while the controls count as
                // shown.
                if (controlsShown) {
                    controlsFader.show();
                }
            }
        });
    }

    public final void initFromBuilder(Builder builder) {
        activity = builder.activity;
        trainingSlide = builder.trainingSlide;
        slidePanel = (ObservableFrameLayout) builder.panel;
        overlayView = builder.overlayView;
        fullscreenButton = (ImageView) builder.fullscreenButton;
        listener = builder.listener;
        titleView = builder.titleView;
        subtitleView = builder.subtitleView;
        layoutView = builder.layoutView;
        // The orientation listener is created here but is not enabled until
        // enableOrientationListener is called.
        orientationListener = new AutoRotateListener(activity);
        gestureDetector = new GestureDetector(activity, gestureListener);
    }

    /**
     * Dependencies are copied and the listeners wired before the window size is read; the
     * listeners only read that size later, in callbacks.
     */
    public FullscreenController(Builder builder) {
        initFromBuilder(builder);
        bindListeners();
        portraitWidth = ResourceUtils.toPixels(DimensionRes.t70dp);
        portraitHeight = ResourceUtils.toPixels(DimensionRes.t120dp);
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    /**
     * A removed view keeps whatever visibility it had; mode changes no longer touch it.
     */
    public void removeHiddenView(View view) {
        if (view != null) {
            visibilityMap.remove(view);
        }
    }

    public void setModeListener(PriveTorController heartController) {
        modeListener = heartController;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /** Views that landscape hides and portrait shows again (as rememberVisibility). */
    public void addHiddenViews(View... views) {
        rememberVisibility(views);
    }

    /** Puts the remembered views back as they were. */
    public void restoreViews() {
        updateViewVisibility(true);
    }

    public boolean isSlideVisible() {
        return slidePanel != null && slidePanel.getVisibility() == View.VISIBLE;
    }

    /** The slide fills the player (not docked as the small window). */
    public boolean isSlideFullscreen() {
        return isSlideVisible() && slidePanel.getLayoutParams() != null
                && slidePanel.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** Gets the slide view ready for a new slide. */
    public void prepareSlide() {
        if (trainingSlide != null) {
            trainingSlide.resetView();
        }
    }
}
