/*
 * Provides a camera "more options" dialog for skin smoothing, face reshaping, eye enlarging and a
 * capture timer, and persists each choice through PreferenceHelper. The constructor loads saved
 * values into the level fields. onCreate looks up the views and groups them into ViewSets.
 * bindListeners then wires the tool buttons, so each tab shows its own controls and rebinds a seek
 * bar that feeds one of the set methods. Each set method writes every value back to preferences
 * and then notifies the optional OptionChangeListener. The skin, face and eye tabs share one value
 * label, and the face and eye tabs share one seek bar, so the tab that is opened last decides what
 * that shared control edits.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ad.dialog.BaseDialog;
import app.util.ViewSet;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;

import app.content.DeviceTierHelper;
import app.content.RangeOffsetMapper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.ImmutableMap;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;

import java.util.Map;

import androidx.core.content.ContextCompat;

public final class CameraMoreOptionDialog extends BaseDialog {
    public boolean timerHidden;
    public boolean skinSmoothEnabled = true;
    /**
     * Holds 0 whenever skin smoothing is disabled in preferences, whatever smooth value is stored.
     */
    public int skinSmoothLevel;
    /**
     * Can hold -1000; the button handlers then show the BeautyMode default without storing it.
     */
    public int faceReshapeLevel;
    public int eyeEnlargeLevel;
    public TimerStatus timerStatus = TimerStatus.OFF;

    public CameraMoreOptionDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        // Only fields are filled here; views do not exist until onCreate, so anything that touches
        // them must wait until then.
        loadPreferences();
    }

    public final void loadPreferences() {
        skinSmoothEnabled = PreferenceHelper.isCameraSettingFilter();
        // A disabled filter reads as level 0, so the slider opens at 0 instead of the last stored
        // smooth value.
        skinSmoothLevel = skinSmoothEnabled ? PreferenceHelper.getCameraSkinSmoothValue() : 0;
        faceReshapeLevel = PreferenceHelper.getCameraFaceReshaperValue();
        eyeEnlargeLevel = PreferenceHelper.getCameraEyeEnlargerValue();
        // Throws UnsupportedOperationException if the stored timer value is not 0, 3, 5 or 10
        // seconds.
        timerStatus = TimerStatus.fromSeconds(PreferenceHelper.getCameraTimerValue());
    }

    /**
     * Writes all five settings on every call, so each setter persists the whole dialog state
     * rather than only the value it changed.
     */
    public final void savePreferences() {
        PreferenceHelper.setCameraSettingFilter(skinSmoothEnabled);
        PreferenceHelper.setCameraSkinSmoothValue(skinSmoothLevel);
        PreferenceHelper.setCameraFaceReshaperValue(faceReshapeLevel);
        PreferenceHelper.setCameraEyeEnlargerValue(eyeEnlargeLevel);
        PreferenceHelper.setCameraTimerValue(timerStatus.seconds);
    }

    public final void setEyeEnlargeLevel(int level) {
        eyeEnlargeLevel = level;
        savePreferences();
        if (optionChangeListener != null) {
            optionChangeListener.onEyeEnlargeChanged(eyeEnlargeLevel);
        }
    }

    public final void setFaceReshapeLevel(int level) {
        faceReshapeLevel = level;
        savePreferences();
        if (optionChangeListener != null) {
            optionChangeListener.onFaceReshapeChanged(faceReshapeLevel);
        }
    }

    public final void setSkinSmoothLevel(int level) {
        // The enabled flag is derived from the level, e.g. sliding to 0 stores the filter as off,
        // so loadPreferences later restores 0.
        skinSmoothEnabled = level > 0;
        skinSmoothLevel = level;
        savePreferences();
        if (optionChangeListener != null) {
            optionChangeListener.onSkinSmoothChanged(skinSmoothLevel);
        }
    }

    /**
     * Must run after onCreate because it touches the timer views; manualSetting is passed through
     * to the listener unchanged.
     */
    public final void setTimerStatus(TimerStatus status, boolean manualSetting) {
        timerStatus = status;
        savePreferences();

        timerButton.setImageDrawable(getContext().getResources().getDrawable(status.drawable));
        timerButton.setActivated(true);
        // Deactivates every timer option first so that exactly the view mapped to the new status
        // ends up highlighted.
        timerButtonGroup.setActivated(false);
        View timerView = timerViews.get(status);
        if (timerView != null) {
            timerView.setActivated(true);
        }

        if (optionChangeListener != null) {
            optionChangeListener.onTimerStatusChanged(timerStatus, manualSetting);
        }
    }

    /**
     * Each constant pairs a countdown length in seconds, which is the value stored in preferences,
     * with the drawable shown on the timer button.
     */
    public enum TimerStatus {
        OFF(0, R.drawable.image_selector_camera_select_timer_off),
        MODE_1(3, R.drawable.image_selector_camera_select_timer_3),
        MODE_2(5, R.drawable.image_selector_camera_select_timer_5),
        MODE_3(10, R.drawable.image_selector_camera_select_timer_10),;

        public final int seconds;
        public final int drawable;

        TimerStatus(int seconds, int drawable) {
            this.seconds = seconds;
            this.drawable = drawable;
        }

        /**
         * Linear scan over the four constants; an unmatched value throws rather than falling back
         * to OFF.
         */
        public static TimerStatus fromSeconds(int seconds) {
            for (TimerStatus status : TimerStatus.values()) {
                if (status.seconds == seconds) {
                    return status;
                }
            }
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Callbacks fire after the new value is already saved; levels are the un-offset values, not
     * raw seek bar progress.
     */
    public interface OptionChangeListener {
        void onSkinSmoothChanged(int level);

        void onFaceReshapeChanged(int level);

        void onEyeEnlargeChanged(int level);

        /**
         * manualSetting is true only when the user taps the 3, 5 or 10 second option; OFF taps and
         * refreshes pass false.
         */
        void onTimerStatusChanged(TimerStatus timerStatus, boolean manualSetting);
    }

    /**
     * Notified after the face reshaper or eye enlarger tab has been opened and its slider rebound.
     */
    public interface ReshapeEffectListener {
        void onFaceReshapeSelected();

        void onEyeEnlargeSelected();
    }

    public SeekBar skinSmoothSeekBar;
    /**
     * Shared by the face reshape and eye enlarge tabs; whichever tab was opened last owns its
     * change listener.
     */
    public SeekBar reshapeSeekBar;
    public TextView valueText;
    public ImageView timerButton;
    public View skinSmootherButton;
    public View faceReshaperButton;
    public View eyeEnlargerButton;
    public View reshapeCenterRegion;
    public View timerOffView;
    public View timer3sView;
    public View timer5sView;
    public View timer10sView;
    public ViewSet timerDividerGroup;
    public ViewSet skinSmoothGroup;
    public ViewSet reshapeGroup;
    public ViewSet toolButtonGroup;
    public ViewSet timerButtonGroup;
    /**
     * Maps each status to its option view so setTimerStatus can highlight the selection without a
     * switch.
     */
    public Map<TimerStatus, View> timerViews;
    public OptionChangeListener optionChangeListener;
    public ReshapeEffectListener reshapeEffectListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View contentView = getContentView();
        // A tap on the content view outside any child that handles clicks closes the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        skinSmoothSeekBar = (SeekBar) contentView.findViewById(R.id.cameraSkinSmoothSeekBar);
        reshapeSeekBar = (SeekBar) contentView.findViewById(R.id.cameraReshapeSeekBar);
        valueText = (TextView) contentView.findViewById(R.id.cameraSeekBarValue);
        final View valueTextContainer = (View) contentView.findViewById(R.id.cameraSeekBarValueContainer);
        // The reshape bar is tinted here and the skin bar is not.
        SeekBarUnit.applyColorToBar(reshapeSeekBar, ContextCompat.getColor(Globals.getInstance().getApplicationContext(), R.color.camera_more_option_seekbar_background));

        timerButton = (ImageView) contentView.findViewById(R.id.cameraTimerButton);
        skinSmootherButton = contentView.findViewById(R.id.cameraSkinSmootherButton);
        faceReshaperButton = contentView.findViewById(R.id.cameraFaceReshaperButton);
        eyeEnlargerButton = contentView.findViewById(R.id.cameraEyeEnlargerButton);
        reshapeCenterRegion = contentView.findViewById(R.id.reshapeSeekBarCenterRegion);

        View timerDivider = contentView.findViewById(R.id.timerDivider);
        View timerOptionContainer = contentView.findViewById(R.id.timerOptionContainer);
        timerOffView = contentView.findViewById(R.id.timerOff);
        timer3sView = contentView.findViewById(R.id.timer3s);
        timer5sView = contentView.findViewById(R.id.timer5s);
        timer10sView = contentView.findViewById(R.id.timer10s);

        timerDividerGroup = ViewSet.ofViews(
                timerDivider,
                timerOptionContainer
        );
        skinSmoothGroup = ViewSet.ofViews(
                skinSmoothSeekBar,
                valueTextContainer
        );
        reshapeGroup = ViewSet.ofViews(
                reshapeSeekBar,
                valueTextContainer,
                reshapeCenterRegion
        );
        toolButtonGroup = ViewSet.ofViews(
                timerButton,
                skinSmootherButton,
                faceReshaperButton,
                eyeEnlargerButton
        );
        timerButtonGroup = ViewSet.ofViews(
                timerOffView,
                timer3sView,
                timer5sView,
                timer10sView
        );
        timerViews = ImmutableMap.of(
                TimerStatus.OFF, timerOffView,
                TimerStatus.MODE_1, timer3sView,
                TimerStatus.MODE_2, timer5sView,
                TimerStatus.MODE_3, timer10sView
        );

        // Syncs the timer button and its highlight with the loaded status; this also re-saves
        // preferences and notifies any listener already set.
        setTimerStatus(timerStatus, false);
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        final boolean isBeauticianCam = CameraCtrl.isBeauticianCam(getActivity2().getIntent());
        final boolean isBFFQuickLaunch = CameraCtrl.isBffQuickLaunch(getActivity2().getIntent());
        final boolean isApplyLook = CameraCtrl.isApplyLook(getActivity2().getIntent());
        final boolean isYMKHairCam = CameraCtrl.isHairCam(getActivity2().getIntent());
        final boolean isBothTestConfig = DeviceTierHelper.isBothTestConfig();

        // Visibility is applied on every start, so setTimerHidden must be called before the dialog
        // is shown to take effect.
        timerButton.setVisibility(timerHidden || isBeauticianCam || isYMKHairCam ? View.GONE : View.VISIBLE);
        // The test config overrides the apply-look and quick-launch hiding for both reshape
        // buttons.
        faceReshaperButton.setVisibility(!isBothTestConfig && (isApplyLook || isBFFQuickLaunch) ? View.GONE : View.VISIBLE);
        eyeEnlargerButton.setVisibility(!isBothTestConfig && (isApplyLook || isBFFQuickLaunch) ? View.GONE : View.VISIBLE);

        // Opens the skin smoothing tab each time the dialog starts, regardless of which tab was
        // showing when it closed.
        skinSmootherButton.performClick();
    }

    public void setTimerHidden(boolean hidden) {
        this.timerHidden = hidden;
    }

    public void setOptionChangeListener(OptionChangeListener listener) {
        this.optionChangeListener = listener;
    }

    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        // External key listeners are rejected so the handler installed in bindListeners through
        // super cannot be replaced.
        throw new UnsupportedOperationException();
    }

    /**
     * Called once from onCreate, after every view field is assigned.
     */
    public final void bindListeners() {
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isYMKHairCam = CameraCtrl.isYmkHairCamIntent(getActivity2().getIntent());
                if (isYMKHairCam) {
                    new YMKHairCamEvent(YMKHairCamEvent.Operation.TIMER).send();
                }

                toolButtonGroup.setActivated(false);
                timerButton.setActivated(true);
                skinSmoothGroup.makeInvisible();
                reshapeGroup.makeInvisible();
                timerDividerGroup.show();

                // Refreshes the highlight for the current status; the option click listeners below
                // are set again on every timer tap, replacing the earlier ones.
                setTimerStatus(timerStatus, false);

                timerOffView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimerStatus(TimerStatus.OFF, false);
                    }
                });
                timer3sView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimerStatus(TimerStatus.MODE_1, true);
                    }
                });
                timer5sView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimerStatus(TimerStatus.MODE_2, true);
                    }
                });
                timer10sView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimerStatus(TimerStatus.MODE_3, true);
                    }
                });
            }
        });
        skinSmootherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isYMKHairCam = CameraCtrl.isYmkHairCamIntent(getActivity2().getIntent());
                if (isYMKHairCam) {
                    new YMKHairCamEvent(YMKHairCamEvent.Operation.SKIN_BEAUTIFY).send();
                }

                toolButtonGroup.setActivated(false);
                skinSmootherButton.setActivated(true);
                timerDividerGroup.makeInvisible();
                reshapeGroup.makeInvisible();
                skinSmoothGroup.show();
                // Detaching first stops the programmatic setProgress below from calling
                // setSkinSmoothLevel, which would re-save and notify for a value that did not
                // change.
                skinSmoothSeekBar.setOnSeekBarChangeListener(null);
                skinSmoothSeekBar.setProgress(skinSmoothLevel);
                valueText.setText(String.valueOf(skinSmoothLevel));
                skinSmoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is ignored, so any progress change, including the centre-region
                        // reset on the other bar, goes through the setter.
                        setSkinSmoothLevel(progress);
                        valueText.setText(String.valueOf(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        });

        reshapeCenterRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to level 0 through whichever reshape listener is attached, so it zeroes
                // face reshape or eye enlarge depending on the last tab opened.
                reshapeSeekBar.setProgress(RangeOffsetMapper.addOffset(0));
            }
        });

        faceReshaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolButtonGroup.setActivated(false);
                faceReshaperButton.setActivated(true);
                timerDividerGroup.makeInvisible();
                skinSmoothGroup.makeInvisible();
                reshapeGroup.show();
                // Detached so that restoring the stored or default level does not trigger
                // setFaceReshapeLevel; a default shown here is saved only once the slider moves.
                reshapeSeekBar.setOnSeekBarChangeListener(null);
                // -1000 means no stored level; fall back to the default intensity
                final int level = (faceReshapeLevel != -1000) ? faceReshapeLevel : (int) LiveSettings.defaultIntensity(BeautyMode.FACE_RESHAPE);
                reshapeSeekBar.setProgress(RangeOffsetMapper.addOffset(level));
                valueText.setText(String.valueOf(level));
                reshapeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Converts raw progress back to a level; a progress equal to
                        // addOffset(level) gives the same level back.
                        int level = RangeOffsetMapper.subtractOffset(progress);
                        setFaceReshapeLevel(level);
                        valueText.setText(String.valueOf(level));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // Fires after the slider shows this tab's value.
                if (reshapeEffectListener != null) {
                    reshapeEffectListener.onFaceReshapeSelected();
                }
            }
        });

        eyeEnlargerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolButtonGroup.setActivated(false);
                eyeEnlargerButton.setActivated(true);
                timerDividerGroup.makeInvisible();
                skinSmoothGroup.makeInvisible();
                reshapeGroup.show();
                // Same detach-and-restore sequence as the face tab, but the bar is bound to the
                // eye level instead.
                reshapeSeekBar.setOnSeekBarChangeListener(null);
                // -1000 means no stored level; fall back to the default intensity
                final int level = (eyeEnlargeLevel != -1000) ? eyeEnlargeLevel : (int) LiveSettings.defaultIntensity(BeautyMode.EYE_SIZE);
                reshapeSeekBar.setProgress(RangeOffsetMapper.addOffset(level));
                valueText.setText(String.valueOf(level));
                reshapeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int level = RangeOffsetMapper.subtractOffset(progress);
                        setEyeEnlargeLevel(level);
                        valueText.setText(String.valueOf(level));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                if (reshapeEffectListener != null) {
                    reshapeEffectListener.onEyeEnlargeSelected();
                }
            }
        });

        // Uses super because this class's own setOnKeyListener throws; returning false for other
        // keys leaves them, such as back, to normal dialog handling.
        super.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // swallow camera and volume keys while the dialog is shown
                return keyCode == KeyEvent.KEYCODE_CAMERA ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
            }
        });
    }
}
