/*
 * Animates the camera panel between ENTERED, where the panel moves to y 0, the media buttons
 * shrink and leftGroup shows, and LEFT, where the panel sits at the offset and enteredGroup shows.
 * enterPanel and leavePanel flip the state, end any running animator, refresh the pivots and start
 * a 200 ms animator whose frames go through applyProgress. Entering reverses the interpolator
 * input, so progress falls from 1 to 0. Flags read from the intent in the constructor set the
 * behavior: isLocked stops applyProgress and updateTranslation from moving views, hasSeekBar hides
 * the seek bar until restoreLayout, and the hide flags keep finishLeave from touching the bottom
 * container.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.unit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.utility.Log;

import checks.Preconditions2;
import app.ui.AnimationDisabler;
import app.util.ResourceUtils;
import app.util.ViewSet;

import java.util.HashMap;
import java.util.Map;

public final class PanelAnimationUnit {

    /**
     * Distance by which the media button container stays short of the full panel offset when
     * entered.
     */
    public static final float MEDIA_BUTTON_OFFSET = ResourceUtils.getDimension(R.dimen.t15dp);

    /**
     * Horizontal shift of the recording duration panel when fully entered. At progress 1 the shift
     * is zero.
     */
    public static final float DURATION_PANEL_SHIFT = ResourceUtils.getDimension(R.dimen.t_8dp);
    /**
     * The running animator, or null. Only one is kept at a time, and the field is cleared when it
     * ends or is cancelled.
     */
    public ValueAnimator animator;
    public final View bottomContainer;
    public final ViewSet bottomBarGroup;
    public final View cameraMediaButtonContainer;
    public final View cameraMediaButtons;
    /**
     * These four flags are read once from the activity intent and do not follow later changes.
     */
    public final boolean hasSeekBar;
    public final boolean hideBottomBar;
    public final boolean hideBottomContainer;
    public final boolean isLocked;
    public final ViewSet enteredGroup;
    public final ViewSet leftGroup;
    public final View videoRecordingDurationPanel;

    public final View view;
    /**
     * Reused on every frame; its alpha is set just before each applyActions call.
     */
    public final AlphaSetter alphaSetter = new AlphaSetter();
    public State state = State.LEFT;

    public static final class AlphaSetter implements ViewSet.ViewAction {
        public float alpha;

        public AlphaSetter() {
        }

        @Override
        public void accept(View view) {
            view.setAlpha(this.alpha);
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }
    }

    public enum State {
        ENTERED,
        LEFT
    }

    /**
     * Runs after the leave animation ends. The caller's runnable runs first. The bottom container
     * is then shown, or hidden when hideContainer is true, unless there is no container or either
     * hide flag is set.
     */
    private void finishLeave(@Nullable Runnable runnable, Boolean hideContainer) {
        if (runnable != null) {
            runnable.run();
        }
        if (this.bottomContainer == null || this.hideBottomBar || this.hideBottomContainer) {
            return;
        }
        if (hideContainer.booleanValue()) {
            this.bottomContainer.setVisibility(View.GONE);
        } else {
            this.bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    public PanelAnimationUnit(final Activity activity, View view) {
        this.view = view;
        this.hideBottomBar = CameraCtrl.isHideBottomBar(activity.getIntent());
        this.hideBottomContainer = CameraCtrl.isHideBottomContainer(activity.getIntent());
        this.hasSeekBar = CameraCtrl.hasSeekBar(activity.getIntent());
        this.isLocked = CameraCtrl.isLocked(activity.getIntent());
        // With a seek bar, the container starts hidden, and restoreLayout shows it again once an
        // enter animation ends.
        if (this.hasSeekBar) {
            view.findViewById(R.id.seekBarContainer).setVisibility(View.GONE);
        }
        this.cameraMediaButtonContainer = activity.findViewById(R.id.cameraMediaButtonContainer);
        this.cameraMediaButtons = activity.findViewById(R.id.cameraMediaButtons);
        this.bottomContainer = activity.findViewById(R.id.bottomContainer);
        this.videoRecordingDurationPanel = activity.findViewById(R.id.videoRecordingDurationPanel);
        this.bottomBarGroup = ViewSet.ofActivity(activity, R.id.cameraBottomBarContainer, R.id.liveCameraCategoryContainer);
        View buttonsForShot = this.cameraMediaButtons;
        View shotButton = buttonsForShot.findViewById(R.id.cameraShotButton);
        ViewSet shotBefore = ViewSet.ofView(shotButton, R.id.before);
        ViewSet shotAfter = ViewSet.ofView(shotButton, R.id.after);
        View buttonsForRecord = this.cameraMediaButtons;
        View recordButton = buttonsForRecord.findViewById(R.id.videoRecBtn);
        ViewSet recordBefore = ViewSet.ofView(recordButton, R.id.before);
        ViewSet recordAfter = ViewSet.ofView(recordButton, R.id.after);
        View buttonsForPause = this.cameraMediaButtons;
        View pauseButton = buttonsForPause.findViewById(R.id.videoRecPauseBtn);
        // enteredGroup, which holds both bottom bars and each button's before views, takes alpha
        // equal to progress. leftGroup, the after views, takes 1 minus progress.
        this.enteredGroup = ViewSet.of(Iterables.concat(this.bottomBarGroup, shotBefore, recordBefore, ViewSet.ofView(pauseButton, R.id.before, R.id.recordingProgressView)));
        this.leftGroup = ViewSet.of(Iterables.concat(shotAfter, recordAfter, ViewSet.ofView(pauseButton, R.id.after)));
    }

    /**
     * The progress runs from 0 to 1. At 1 (LEFT), the panel sits at y = panelOffset, the buttons are
     * at scale 1.0, enteredGroup is opaque and leftGroup is clear. At 0 (ENTERED), the panel y is 0,
     * the scale is 0.67, and the alphas swap. For example, progress 0.5 gives a scale of 0.835 and a
     * panel y of panelOffset / 2.
     */
    public final void applyProgress(float panelOffset, @FloatRange float progress) {
        // A locked unit never moves, though enterPanel and leavePanel still change the state.
        if (this.isLocked) {
            return;
        }
        this.view.setY(panelOffset * progress);
        // At progress 0 this is -(panelOffset - MEDIA_BUTTON_OFFSET), the same value
        // updateTranslation sets, plus 32 dp when WinkyLux is enabled.
        this.cameraMediaButtonContainer.setTranslationY(((panelOffset - MEDIA_BUTTON_OFFSET) * (progress - 1.0f)) + (WinkyLuxHelper.getWinkyEnabled() ? ResourceUtils.dpToPx(32) : 0.0f));
        // The scale is 0.67 plus 0.33 times progress; at progress 0.2 that gives 0.736.
        this.cameraMediaButtons.setScaleX((progress * 0.32999998f) + 0.67f);
        this.cameraMediaButtons.setScaleY((progress * 0.32999998f) + 0.67f);
        this.videoRecordingDurationPanel.setTranslationX((1.0f - progress) * DURATION_PANEL_SHIFT);
        // During a video consultation, enteredGroup stays fully opaque and the bottom bars stay
        // visible at any progress, so only leftGroup fades.
        if (VideoConsultationUtility.isInMeeting()) {
            AlphaSetter alphaSetter = new AlphaSetter();
            alphaSetter.setAlpha(1.0f);
            this.enteredGroup.applyActions(alphaSetter);
            this.bottomBarGroup.setVisibility(View.VISIBLE);
        } else {
            this.alphaSetter.setAlpha(progress);
            this.enteredGroup.applyActions(this.alphaSetter);
        }
        this.alphaSetter.setAlpha(1.0f - progress);
        this.leftGroup.applyActions(this.alphaSetter);
    }

    /**
     * Outside a consultation, the bottom bars are hidden while ENTERED and shown while LEFT. The
     * animator listener calls this at the start of a leave and at the end of an enter.
     */
    public final void restoreLayout() {
        if (!VideoConsultationUtility.isInMeeting()) {
            this.bottomBarGroup.setVisibility(this.state == State.ENTERED ? View.INVISIBLE : View.VISIBLE);
        }
        if (this.hasSeekBar) {
            this.view.findViewById(R.id.seekBarContainer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A repeat call while ENTERED does nothing. The state is set before the animation, so a
     * leavePanel during it reverses at once. cancelAnimator removes the old animator's listeners,
     * so that animator's end runnable never runs.
     */
    public void enterPanel(final float panelOffset, @Nullable Runnable runnable, Boolean hideContainer) {
        if (this.state == State.ENTERED) {
            return;
        }
        this.state = State.ENTERED;
        cancelAnimator();
        updatePivots();
        // Entering plays the progress in reverse.
        this.animator = createAnimator(panelOffset, new AccelerateDecelerateInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return super.getInterpolation(1.0f - input);
            }
        }, runnable == null ? Runnables.doNothing() : runnable);
        // The bottom container is hidden at once when asked; entering never shows it, and only
        // finishLeave can.
        if (hideContainer.booleanValue()) {
            View view = this.bottomContainer;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        AnimationDisabler.zeroAnimatorDuration(this.animator).start();
    }

    /**
     * Mirror of enterPanel with the input played forward, so progress rises from 0 to 1. The
     * bottom container is changed in finishLeave only after the animation ends.
     */
    public void leavePanel(final float panelOffset, @Nullable Runnable runnable, final Boolean hideContainer) {
        if (this.state == State.LEFT) {
            return;
        }
        this.state = State.LEFT;
        cancelAnimator();
        updatePivots();
        ValueAnimator leaveAnimator = createAnimator(panelOffset, new AccelerateDecelerateInterpolator() {
            @Override
            public float getInterpolation(float input) {
                Log.debug("PanelAnimationUnit", "doLeave(): input = " + input);
                return super.getInterpolation(input);
            }
        }, () -> finishLeave(runnable, hideContainer));
        this.animator = leaveAnimator;
        AnimationDisabler.zeroAnimatorDuration(leaveAnimator).start();
    }

    /**
     * Acts only when ENTERED, unlocked and without a seek bar. A running animator would overwrite
     * the translation on its frames, so the value is set in an end listener; otherwise it is set
     * at once. With an offset of 100 and a MEDIA_BUTTON_OFFSET of 15, the translation is -85.
     */
    public void updateTranslation(final float panelOffset) {
        if (this.isLocked) {
            return;
        }
        if (this.state != State.ENTERED || this.hasSeekBar) {
            return;
        }
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    PanelAnimationUnit.this.cameraMediaButtonContainer.setTranslationY(-(panelOffset - PanelAnimationUnit.MEDIA_BUTTON_OFFSET));
                }
            });
        } else {
            this.cameraMediaButtonContainer.setTranslationY(-(panelOffset - MEDIA_BUTTON_OFFSET));
        }
    }

    public void setPanelY(float y) {
        this.view.setY(y);
    }

    /**
     * Runs a 200 ms animation from 0 to 1. The views' current layer types are recorded before it
     * starts and switched to hardware for its length.
     */
    public final ValueAnimator createAnimator(final float panelOffset, TimeInterpolator timeInterpolator, final Runnable runnable) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200L);
        valueAnimator.setInterpolator(timeInterpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimator) {
                // The animated fraction has already passed through the interpolator, so an enter
                // feeds values from 1 down to 0.
                applyProgress(panelOffset, updatedAnimator.getAnimatedFraction());
            }
        });
        // Layer types to restore once the animation ends.
        final Map layerTypes = new HashMap();
        final ViewSet layerViews = ViewSet.of(Iterables.concat(this.enteredGroup, this.leftGroup));
        for (View view : layerViews) {
            layerTypes.put(view, Integer.valueOf(view.getLayerType()));
        }
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Each view gets back its recorded layer type. checkNotNull holds because every
                // view in layerViews was recorded before the start.
                layerViews.applyActions(view -> view.setLayerType(Preconditions2.checkNotNull((Integer) layerTypes.get(view)).intValue(), null));
                // Cleared before the runnable, so an animation the runnable starts is not wiped.
                PanelAnimationUnit.this.animator = null;
                runnable.run();
                // After an enter, restoreLayout hides the bottom bars and shows the seek bar. A
                // leave has already called it at the start.
                if (PanelAnimationUnit.this.state == State.ENTERED && !PanelAnimationUnit.this.isLocked) {
                    PanelAnimationUnit.this.restoreLayout();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                layerViews.applyActions(new ViewSet.ViewAction() {
                    @Override
                    public void accept(View view) {
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                });
                // A leave restores the layout at its start, so the bottom bars are visible while
                // they fade in.
                if (PanelAnimationUnit.this.state == State.LEFT && !PanelAnimationUnit.this.isLocked) {
                    PanelAnimationUnit.this.restoreLayout();
                }
            }
        });
        return valueAnimator;
    }

    /**
     * Pivots are read from the current layout, so they are refreshed before each animation.
     */
    public final void updatePivots() {
        this.cameraMediaButtonContainer.setPivotY(this.cameraMediaButtons.getBottom());
        this.cameraMediaButtons.setPivotX(this.cameraMediaButtons.getWidth() * 0.5f);
    }

    public final void cancelAnimator() {
        // Listeners are removed before end, so the old animator's end work, including its
        // runnable, is skipped. end still jumps its views to the final frame through the update
        // listener.
        if (this.animator != null) {
            this.animator.removeAllListeners();
            this.animator.end();
            this.animator = null;
        }
    }
}
