/*
 * Base fragment for a photo-effect panel: it binds the panel's toolbar, compare, slider,
 * premium-tip and disable-mask views, then relays their input to overridable hooks. Callers assign
 * panelView and call setRootView before initBaseValue, because close, apply and mask views are
 * looked up in panelView while compare, slider and tip views come from rootView. The view fields
 * filled there are shared by the enable, visibility, tip and touch methods, and hideAllViews
 * detaches their listeners again. Rx work held in the disposable fields is released in
 * onDestroyView and onDetach.
 */
package com.torletro.youperfect.widgetpool.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;

import removal.RemovalHelper;

import app.common.CommonListener;

import chart.listener.ChartCallback;

import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youperfect.utility.CommonUtils;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;

import app.util.ClickThrottler;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import seekbar.SeekBarStyle;

/**
 * The empty hooks (onTouchPressed, onTouchReleased, onDisableClick, onFeatureAction,
 * onInitialized, onPanelUpdate, onItemSelected) do nothing here; a subclass's overrides are
 * reached from the compare listener, the mask click and the tip click.
 */
public abstract class BaseEffectFragment extends Fragment implements ChartCallback {

    /**
     * initBaseValue checks only some values: the three edit-view modes that look up seek-bar
     * views, and SLIDER_NONE_BTN_SHOW, which hides the seek bar; every other mode leaves the
     * slider fields untouched.
     */
    public enum SliderMode {
        SLIDER_NONE,
        SLIDER_IN_PANEL,
        SLIDER_IN_EDIT_VIEW,
        SLIDER_IN_EDIT_VIEW_VERTICAL,
        SLIDER_IN_PANEL_WITH_BI_DIRECTION,
        SLIDER_NONE_BTN_SHOW,
        SLIDER_IN_EDIT_VIEW_WITH_BI_DIRECTION,
        SLIDER_IN_MULTILAYER_WITHOUT_SHOW
    }

    /**
     * Only the compare argument of initBaseValue is read: BTN_SHOW gives VISIBLE, anything else
     * GONE.
     */
    public enum ButtonMode {
        BTN_SHOW,
        BTN_HIDE
    }

    /**
     * Selects the single button that setButtonEnabled or setButtonVisible acts on.
     */
    public enum ButtonType {
        APPLY,
        CLOSE,
        COMPARE
    }

    public Globals globals = Globals.getInstance();
    /** The photo viewer's state the panel drives (landmark: its touch mode). */
    public final ViewHolder viewHolder = new ViewHolder();
    public ImageViewer imageViewer;

    public View rootView;
    public View extraView;
    public View compareButton;
    public View featureButton;
    public View sliderPanel;
    public SeekBar effectSeekBar;
    public TextView seekBarRightText;
    public View seekBarResetButton;
    public TextView seekBarText;
    public View closeButton;
    public View applyButton;

    /**
     * onApplyClick reads this flag rather than the view state; it changes only through
     * setButtonEnabled, and only when applyButton exists.
     */
    public boolean applyEnabled = true;

    public View disableFunctionMask;

    public View tryPremiumTipView;
    public View tryPremiumTipClickView;
    public TextView freeTrialToastText;
    public View panelView;

    /**
     * The compare listener follows one pointer at a time; touchActive blocks other pointers until
     * the tracked pointer, whose id is kept in touchPointerId, goes up or is cancelled.
     */
    public boolean touchActive = false;
    public int touchPointerId; // the pointerId of the active touch

    public ClickThrottler toolHelper = new ClickThrottler();

    /**
     * clearDisposables disposes and nulls this composite; entries of cachedDisposables are only
     * removed from the map there.
     */
    public CompositeDisposable pendingDisposable;
    public final Map<String, Disposable> cachedDisposables = new HashMap<>();

    /**
     * Disposed in onDetach but left non-null afterwards.
     */
    public Disposable detachDisposable;
    public boolean pendingState;

    /**
     * Do the initialization work of the views related to this fragment.
     * @param sliderMode the slider mode of this fragment
     * @param compareMode whether the compare button is shown
     * @param applyMode not used
     */
    public void initBaseValue(SliderMode sliderMode, ButtonMode compareMode, ButtonMode applyMode) {
        Log.debug("BaseEffectFragment", "[initBaseValue] start");
        // Both guards return before any view is bound, so every view field stays as it was.
        if (panelView == null) {
            Log.debug("BaseEffectFragment", "[initBaseValue] mPanel is null");
            return;
        }

        if (globals == null) {
            Log.debug("BaseEffectFragment", "[initBaseValue] mGlobals is null");
            return;
        }

        // The result is discarded; androidx throws IllegalStateException here when the fragment
        // has no fragment manager, so initialization stops in that state.
        getParentFragmentManager();
        closeButton = panelView.findViewById(R.id.toolBarCloseBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(toolHelper.throttleClick(this::onCloseClick));
        }

        applyButton = panelView.findViewById(R.id.toolBarApplyBtn);
        if (applyButton != null) {
            applyButton.setOnClickListener(toolHelper.throttleClick(this::onApplyClick));
        }

        View activityRoot = rootView;
        if (activityRoot != null) {
            // initTipViews dereferences rootView, which is why it runs only inside this non-null
            // branch.
            initTipViews();

            compareButton = activityRoot.findViewById(R.id.featureRoomCompareBtn);
            if (compareButton != null) {
                compareButton.setVisibility(compareMode == ButtonMode.BTN_SHOW ? View.VISIBLE : View.GONE);
                compareButton.setOnTouchListener(compareTouchListener);
            }

            // SliderPanel
            if (sliderMode == SliderMode.SLIDER_IN_EDIT_VIEW || sliderMode == SliderMode.SLIDER_IN_EDIT_VIEW_WITH_BI_DIRECTION || sliderMode == SliderMode.SLIDER_IN_MULTILAYER_WITHOUT_SHOW) {
                effectSeekBar = activityRoot.findViewById(R.id.EffectSeekBar);
                seekBarResetButton = activityRoot.findViewById(R.id.EffectSeekBarReset);

                sliderPanel = activityRoot.findViewById(R.id.SliderPanel);
                seekBarRightText = activityRoot.findViewById(R.id.seekBarRightText);
                seekBarText = activityRoot.findViewById(R.id.seekBarText);
            } else if (sliderMode == SliderMode.SLIDER_NONE_BTN_SHOW) {
                sliderPanel = activityRoot.findViewById(R.id.SliderPanel);
                // The lookup result is used without a null check, so in this mode the root layout
                // must contain EffectSeekBar.
                activityRoot.findViewById(R.id.EffectSeekBar).setVisibility(View.GONE);
            }

            // For modes that skip the lookups, this field may still hold the seek bar from an
            // earlier call, since nothing here resets it.
            if (effectSeekBar != null) {
                effectSeekBar.setHapticFeedbackEnabled(false);
            }
            if (sliderPanel != null && sliderMode != SliderMode.SLIDER_IN_MULTILAYER_WITHOUT_SHOW) {
                sliderPanel.setVisibility(View.VISIBLE);
            }

            // The mask is taken from panelView even though this step sits in the rootView branch.
            disableFunctionMask = panelView.findViewById(R.id.disable_function_mask);
            if (disableFunctionMask != null) {
                disableFunctionMask.setOnClickListener(toolHelper.throttleClick(this::onDisableMaskClick));
            }
        } else {
            Log.debug("BaseEffectFragment", "[initBaseValue] Activity is null!!!!!!");
        }

        Log.debug("BaseEffectFragment", "[initBaseValue] end");
    }

    public final synchronized void clearDisposables() {
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
        cachedDisposables.clear();
    }

    /**
     * A missing view turns the call into a no-op; for APPLY the applyEnabled flag then stays
     * unchanged as well.
     */
    public void setButtonEnabled(ButtonType type, boolean enabled) {
        if (type == ButtonType.APPLY && applyButton != null) {
            applyEnabled = enabled;
            applyButton.setEnabled(enabled);
            return;
        }
        if (type == ButtonType.CLOSE && closeButton != null) {
            closeButton.setEnabled(enabled);
            return;
        }
        if (type == ButtonType.COMPARE && compareButton != null) {
            compareButton.setEnabled(enabled);
        }
    }

    public void setButtonVisible(ButtonType type, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (type == ButtonType.APPLY && applyButton != null) {
            applyButton.setVisibility(visibility);
            return;
        }
        if (type == ButtonType.CLOSE && closeButton != null) {
            closeButton.setVisibility(visibility);
            return;
        }
        if (type == ButtonType.COMPARE && compareButton != null) {
            compareButton.setVisibility(visibility);
        }
    }

    /**
     * Records whether the show animation last played, so repeated show or hide requests don't
     * replay their animation.
     */
    public boolean tipShown = false;

    public void setTipAlpha(@FloatRange float alpha) {
        if (tryPremiumTipView != null) {
            tryPremiumTipView.setAlpha(alpha);
        }
    }

    public void setTipAction(String feature) {
        if (tryPremiumTipClickView != null && feature != null) {
            tryPremiumTipClickView.setOnClickListener(v -> onFeatureClick(feature, v));
        }
    }

    public void setTipVisible(boolean visible) {
        // When RemovalHelper reports the tip disabled, every call hides the tip.
        visible = visible && RemovalHelper.isPremiumTipEnabled();
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (tryPremiumTipView != null) {
            tryPremiumTipView.setVisibility(visibility);
            // Example: true, true, false plays the show animation once, then the hide animation
            // once; a second false plays nothing.
            if (visibility == View.VISIBLE && !tipShown) {
                tipShown = true;
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tip_try_premium_show);
                tryPremiumTipView.startAnimation(animation);
            }
            else if (visibility == View.GONE && tipShown) {
                tipShown = false;
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tip_try_premium_hide);
                tryPremiumTipView.startAnimation(animation);
            }
        }
    }

    public void setDisableMaskVisible(boolean visible) {
        if (disableFunctionMask != null) {
            disableFunctionMask.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRootView(View v) {
        rootView = v;
    }

    public final void initTipViews() {
        tryPremiumTipView = rootView.findViewById(R.id.tryPremiumFeatureTip);
        // The click target is the tip view itself, so the listener from setTipAction covers the
        // whole tip.
        tryPremiumTipClickView = tryPremiumTipView;
        if (tryPremiumTipView != null) {
            freeTrialToastText = tryPremiumTipView.findViewById(R.id.freeTrialFakeToastTextView);
        }
    }

    public static void applySliderStyle(boolean vertical, @NonNull SeekBar seekBar) {
        SeekBarStyle.applyStyle(seekBar, ResourceUtils.getColor(R.color.seekbar_center_dot), vertical);

        // Vertical sliders get a range of 0 to 220, horizontal ones 0 to 100; hideAllViews puts
        // the max back to 100.
        seekBar.setMax(vertical ? 220 : 100);
    }

    public static void initSlider(boolean vertical, @NonNull SeekBar seekBar, boolean resetSliderSize) {
        applySliderStyle(vertical, seekBar);
        ViewGroup.LayoutParams params = seekBar.getLayoutParams();
        if (resetSliderSize && params != null) {
            // Only the width in the existing params object is changed; a seek bar without layout
            // params keeps its size.
            params.width = ResourceUtils.getDimensionPixelSize(R.dimen.t240dp);
        }
        // A horizontal slider starts at 0; a vertical one starts at SeekBarStyle.adjustValue(100).
        seekBar.setProgress(vertical ? SeekBarStyle.adjustValue(100) : 0);
    }

    public void onInitialized() {
    }

    public void onPanelUpdate() {
    }

    /**
     * Besides hiding views, this detaches the listeners initBaseValue set; close, apply and mask
     * stay visible, and every field keeps its view reference.
     */
    public void hideAllViews() {
        if (compareButton != null) {
            compareButton.setVisibility(View.GONE);
            compareButton.setOnTouchListener(null);
        }

        if (featureButton != null) {
            featureButton.setVisibility(View.GONE);
            featureButton.setOnClickListener(null);
            featureButton.setSelected(false);
        }

        if (extraView != null) {
            extraView.setVisibility(View.GONE);
        }

        if (sliderPanel != null) {
            sliderPanel.setVisibility(View.GONE);
        }

        if (seekBarResetButton != null) {
            seekBarResetButton.setVisibility(View.GONE);
        }

        if (effectSeekBar != null) {
            effectSeekBar.setOnSeekBarChangeListener(null);
            effectSeekBar.setMax(100);
        }

        if (seekBarText != null) {
            seekBarText.setVisibility(View.GONE);
        }

        if (seekBarRightText != null) {
            seekBarRightText.setVisibility(View.GONE);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }

        if (applyButton != null) {
            applyButton.setOnClickListener(null);
        }

        if (disableFunctionMask != null) {
            disableFunctionMask.setOnClickListener(null);
        }
    }

    private void onCloseClick(View v) {
        isEmpty();
    }

    public boolean isCloseButtonEnabled() {
        // A panel without a close button counts as enabled.
        return closeButton == null || closeButton.isEnabled();
    }

    private void onApplyClick(View v) {
        // The isActionAllowed check runs first; when it fails, neither the apply nor the close
        // path runs.
        if (!CommonUtils.isActionAllowed(getActivity(), "NormalPhoToSave")) {
            return;
        }
        if (applyEnabled) {
            containsEntry(null);
        } else {
            if (isCloseButtonEnabled()) {
                onCloseClick(v);
            }
        }
    }

    private void onDisableMaskClick(View v) {
        onDisableClick();
    }

    private void onFeatureClick(String feature, View v) {
        FragmentActivity activity = getActivity();
        // onFeatureAction runs only while the activity is alive, so a tip click after teardown is
        // dropped.
        if (HangupListeners.isActivityAlive(activity)) {
            onFeatureAction(activity, feature);
        }
    }

    /**
     * Expects freeTrialToastText to have been found by initTipViews. The subscription check picks
     * the only_can_subscribe strings; counts of 1 or less use the singular string with negatives
     * clamped, so -3 shows 0 and 5 uses the plural.
     */
    public void showTryoutToast(int remains) {
        String text;

        if (!IAPPrefHelper.hasHighTierSubscription()) {
            if (remains <= 1) {
                remains = Math.max(remains, 0);
                text = getString(R.string.tryout_time_toast, remains);
            } else {
                text = getString(R.string.tryout_times_toast, remains);
            }
        } else {
            if (remains <= 1) {
                remains = Math.max(remains, 0);
                text = getString(R.string.tryout_time_toast_only_can_subscribe, remains);
            } else {
                text = getString(R.string.tryout_times_toast_only_can_subscribe, remains);
            }
        }
        freeTrialToastText.setText(text);
        freeTrialToastText.requestLayout();
    }

    public void onFeatureAction(Activity activity, String feature) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Rx work is released first; setTipVisible(false) then plays the hide animation if the tip
        // was showing.
        clearDisposables();
        setTipVisible(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (detachDisposable != null) {
            detachDisposable.dispose();
        }
    }

    public void onItemSelected(ChartCallback source, int adapterIndex) {

    }

    public void onDisableClick() {

    }

    public void onTouchPressed() {

    }

    public void onTouchReleased() {

    }

    public CommonListener emptyListener = new CommonListener() {
    };

    /**
     * Example: finger A goes down as id 0 and presses the button; finger B goes down as id 1 and
     * is ignored; B lifting is ignored too, because its id isn't 0; A lifting releases the button
     * and calls onTouchReleased.
     */
    public View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Without a root view the event is not consumed and no press state changes.
            if (rootView == null)
                return false;

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (!touchActive) {
                        touchPointerId = ev.getPointerId(ev.getActionIndex());
                        touchActive = true;
                        // compareButton is safe to dereference here only because initBaseValue
                        // installs this listener on that same button.
                        compareButton.setPressed(true);
                        onTouchPressed();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    int pointerId = ev.getPointerId(ev.getActionIndex());
                    // An up or cancel from any pointer other than the tracked one returns false,
                    // and the button stays pressed.
                    if (touchActive && pointerId == touchPointerId) {
                        touchActive = false;
                        compareButton.setPressed(false);
                        onTouchReleased();
                        return true;
                    }
                    break;
            }
            return false;
        }
    };

    public static final class ViewHolder {
        public final viewer.Landmark landmark = viewer.Landmark.getInstance();
    }
}
