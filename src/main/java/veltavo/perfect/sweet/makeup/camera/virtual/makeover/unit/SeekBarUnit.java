/*
 * Wraps one slider row found in a parent view and ties its SeekBar and labels to an apply step
 * that waits while the BeautifierManager still has pending work. A user drag stores a
 * ProgressRequest in both queuedRequest and pendingRequest and posts an UpdateRunnable. That
 * runnable, and the StatusListener when the curView buffer changes, call applyPending, which
 * passes the value to the onProgressChanged hook only when the manager is not busy. The State
 * field records whether a drag is in progress or has just ended, so the last dragged value is
 * applied once more after release with touching false. Flags force the row invisible while keeping
 * the visibility last asked for, and static factories build drawables that restyle the bar as a
 * two-way colored slider.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import app.editflow.Action;
import app.editflow.UiActions;

import app.util.ViewThrottler;
import app.util.ResourceUtils;

import app.content.RangeOffsetMapper;
import app.content.ColorResources;

import com.torletro.youperfect.utility.seekbar.HalfColorDrawable;
import com.torletro.youperfect.utility.seekbar.ReverseClipDrawable;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class SeekBarUnit
{
    public final View container;
    public final SeekBar seekBar;
    public final TextView titleText;
    public final TextView progressText;
    public final TextView zeroText;
    public final View tryIcon;

    /**
     * Delegates with set false, so dragged values are passed on without the RangeOffsetMapper
     * rounding.
     */
    public SeekBarUnit(View parent, @IdRes int resource) { this(parent,resource,false);}
    public SeekBarUnit(View parent, @IdRes int resource, boolean set) {

        // The row and most of its children are looked up under the given id, but progressText is
        // searched in the whole parent, so it may be a view outside this row. Here
        // showProgressText becomes false when progressText is missing, which keeps
        // updateProgressText and setProgressTextVisibility from touching it.
        container = parent.findViewById(resource);
        // Recorded before any flag can be added, because refreshVisibility restores this value
        // once no hiding flag remains.
        visibility = container.getVisibility();
        seekBar = container.findViewById(R.id.unitSeekBar);
        titleText = container.findViewById(R.id.seekbarTitleText);
        progressText = parent.findViewById(R.id.seekbarProgressText);
        zeroText = container.findViewById(R.id.bidirectionalZeroText);
        tryIcon = container.findViewById(R.id.seekBarTryIcon);
        showProgressText = (progressText != null);
        seekBar.setProgressDrawable(Globals.getAppContext().getResources().getDrawable(R.drawable.layer_list_slider_vertical));

        // A listener is attached only through the host's throttler; a context that is not a
        // ThrottleHost gets no listener, and the row is forced hidden instead.
        if (seekBar.getContext() instanceof ViewThrottler.ThrottleHost) {
            ((ViewThrottler.ThrottleHost) seekBar.getContext()).getThrottler().throttleSeekBar(seekBar, new SeekBar.OnSeekBarChangeListener()
                    {
                    // The third argument is the framework's fromUser flag. Values set in code are
                    // dispatched at once with fromUser false, while user moves are queued and
                    // applied later by the posted runnable.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean isOffset){
                        // With set, user moves are rounded by stripping and re-adding the offset,
                        // and the bar is moved to the rounded value. The rest of this call then
                        // uses the rounded value.
                        if (set && isOffset) {
                            final int rangeValue = RangeOffsetMapper.removeOffset(i);
                            final int snapped = RangeOffsetMapper.applyOffset(rangeValue);
                            SeekBarUnit.this.seekBar.setProgress(snapped);
                            i = snapped;
                        }
                        updateProgressText(i);
                        if (!isOffset) {
                            SeekBarUnit.applyProgress(SeekBarUnit.this, i, false);
                        } else {
                            // Both slots get the same request: pendingRequest is what the next
                            // drain applies and is cleared after use, while queuedRequest keeps
                            // the last dragged value until the drag ends.
                            queuedRequest = pendingRequest = new ProgressRequest(i, true);
                            // schedule posts at most once until the runnable has run, so many
                            // moves before it runs collapse into one drain of the latest value.
                            updateRunnable.schedule();
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar){
                        updateProgressText(seekBar.getProgress());
                        setProgressTextVisibility(View.VISIBLE);
                        // Clearing queuedRequest means a touch with no movement leaves it null,
                        // which onStopTrackingTouch uses to tell a plain tap from a drag.
                        state = State.TRACKING;
                        queuedRequest = null;
                        // Kept registered through the drag so that a curView buffer change can
                        // retry a drain the busy manager blocked.
                        statusListener.register();
                        onStartTracking();
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar){
                        // The intensity event is logged on every release, whether the bar moved or
                        // not.
                        new YMKFeatureRoomOperationEvent.SimpleOperationEvent(YMKFeatureRoomOperationEvent.Operation.INTENSITY).log();
                        setProgressTextVisibility(View.INVISIBLE);

                        // Nothing was dragged since the touch began, so the unit goes idle without
                        // starting the callback; the listener stays registered only while a
                        // pendingRequest still waits for a drain.
                        if (queuedRequest == null) {
                            state = State.IDLE;
                            if (pendingRequest == null) {
                                statusListener.unregister();
                            }
                            return;
                        }

                        // Example: a drag to 30 then 40 leaves queuedRequest at 40. If the manager
                        // is idle, the drain below sets state to IDLE and dispatches 40 with
                        // touching false; if it is busy, the state stays here until the curView
                        // listener calls requestUpdate.
                        state = State.PENDING_STOP_TRACKING_EVENT;
                        callback.start();
                        onTrackingStopped();
                        drainPending(SeekBarUnit.this);
                    }
                });
        } else {
            addFlag(Flag.MODE_FORCE_HIDE);
        }
    }

    /**
     * Called by StatusListener when the curView buffer changes. After a successful drain it stops;
     * if a request is still waiting because the manager was busy, it posts another try; with
     * nothing left and no drag open, it finishes the callback and stops listening.
     */
    @MainThread
    public final void requestUpdate() {
        if (applyPending()) {
            return;
        }

        if (pendingRequest != null) {
            updateRunnable.schedule();
        } else if (state == State.IDLE) {
            callback.finish();
            statusListener.unregister();
        }
    }

    /**
     * Returns true only when a value was dispatched. While isBusy is true nothing changes, so the
     * request keeps waiting for a later call.
     */
    public final boolean applyPending() {
        if (isBusy()) {
            return false;
        }

        // After a release the last dragged value replaces whatever is pending, and state moves to
        // IDLE first so that dispatchProgress reports touching as false.
        if (state == State.PENDING_STOP_TRACKING_EVENT) {
            state = State.IDLE;
            pendingRequest = queuedRequest;
            queuedRequest = null;
        }

        if (pendingRequest == null) {
            return false;
        }

        // The request is cleared once dispatched, so the same value is not applied twice by later
        // drains.
        dispatchProgress(pendingRequest.value, pendingRequest.fromUser);
        pendingRequest = null;
        return true;
    }

    /**
     * Default route from dispatchProgress to the onProgressChanged hook.
     */
    public void onProgressApplied(int i, boolean isFromUser, boolean isTouching) {
        onProgressChanged(i, isFromUser, isTouching);
    }

    /**
     * Called from onStopTrackingTouch only when the drag moved the bar, just before the final
     * drain.
     */
    public void onTrackingStopped() {
        onStopTracking();
    }

    /**
     * The camera panels' names for the same override points: a value to apply, a drag starting
     * (called when the touch begins) and a drag ending.
     */
    public void onProgressChanged(int progress, boolean fromUser, boolean touching) {

    }

    /**
     * Runs after state is TRACKING and the listener is registered, so an override already sees
     * isTracking as true.
     */
    public void onStartTracking() {

    }

    /**
     * Reached through onTrackingStopped; a touch that moved nothing never calls it.
     */
    public void onStopTracking() {

    }

    /**
     * Process-wide check: any pending work in the BeautifierManager blocks the drain of every
     * unit, not just this one.
     */
    public boolean isBusy() {
        return BeautifierManager.getInstance().hasPending();
    }

    /**
     * Either flag present hides the row; as a set, adding the same flag twice has no extra effect.
     */
    public final Set<Flag> flags = new HashSet<>();
    public boolean showProgressText;
    /**
     * Visibility last asked for through applyVisibility, or read at construction; it is shown
     * again once no hiding flag is set.
     */
    public int visibility;

    /**
     * Last user value since the current touch began; null between touches or after a tap with no
     * move, and promoted to pendingRequest by the drain after release.
     */
    public ProgressRequest queuedRequest;
    /**
     * Next value to hand to the hook; set by drags and the zero button, cleared once dispatched.
     */
    public ProgressRequest pendingRequest;

    public final SeekBarUnit.UpdateRunnable updateRunnable = new SeekBarUnit.UpdateRunnable();
    public final SeekBarUnit.StatusListener statusListener = new SeekBarUnit.StatusListener(this);
    /**
     * Started on release after a drag and on a zero-button press, and finished in requestUpdate
     * once nothing is pending and the unit is idle; the no-op default lets these calls run without
     * a null check.
     */
    @Deprecated
    public Action callback = UiActions.noOpAction;
    public SeekBarUnit.State state = State.IDLE;

    @Deprecated
    public final void setCallback(Action onprogresschange) {
        // A null argument maps to the no-op action, so callback is never null.
        callback = onprogresschange == null ? UiActions.noOpAction : onprogresschange;
    }

    public final void setTitle(@StringRes int stringUnit) {
        if (titleText != null) {
            titleText.setText(stringUnit);
        }
    }
    /**
     * Stays false without a progressText view, whatever is passed.
     */
    public final void setShowProgressText(boolean show) {
        showProgressText = show && (progressText != null);
    }
    public final void setTitleVisibility(final int visible) {
        if (titleText != null) {
            titleText.setVisibility(visible);
        }
    }
    /**
     * The value is stored even while a flag hides the row, so removing the flag later restores it.
     */
    public final void applyVisibility(int visibility) {
        this.visibility = visibility;
        if (flags.contains(Flag.MODE_COLOR_PICKER) || flags.contains(Flag.MODE_FORCE_HIDE)) {
            container.setVisibility(View.INVISIBLE);
        } else {
            container.setVisibility(visibility);
        }
    }
    public final void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }
    public View getProgressText() {
        return progressText;
    }

    /**
     * Guarded by showProgressText, which is false whenever progressText is null.
     */
    public void updateProgressText(int progress) {
        if (showProgressText) {
            progressText.setText(String.valueOf(progress));
        }
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    /** Moves the bar (not from the user) and shows the value. */
    public void setProgress(int progress) {
        // The framework reports a code-set value to the listener with fromUser false when it
        // differs, so it is dispatched directly rather than queued.
        seekBar.setProgress(progress);
        updateProgressText(progress);
    }

    public void setVisibility(int visibility) {
        applyVisibility(visibility);
    }

    /** Low-end devices: the slider keeps no progress label to redraw while it is dragged. */
    public void useLiteMode() {
        // Turning the flag off also stops updateProgressText and setProgressTextVisibility from
        // touching the label.
        showProgressText = false;
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
    }

    public void setProgressTextVisibility(int visibility) {
        if (showProgressText) {
            progressText.setVisibility(visibility);
        }
    }

    /**
     * Reads the view itself, which differs from the visibility field while a flag hides the row.
     */
    public int getVisibility() {
        return container.getVisibility();
    }

    public void bindZeroButton(final boolean set) {
        zeroText.setVisibility(View.VISIBLE);
        zeroText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With set, the target is the mapper's offset form of zero; otherwise it is plain
                // 0.
                final int target = set ? RangeOffsetMapper.applyOffset(0) : 0;
                // Pressing while already at the target does nothing, so no callback is started
                // that would have nothing to finish.
                if (target == getProgress()) {
                    return;
                }
                // The bar moves first; the request below then sends the target through the same
                // queued path a drag uses, marked as from the user.
                setProgressValue(target);
                // Registered so that a curView change can retry a blocked drain and let
                // requestUpdate finish the callback.
                statusListener.register();
                callback.start();
                queuedRequest = pendingRequest = new ProgressRequest(target, true);
                updateRunnable.schedule();
            }
        });
    }

    public void setZeroLabel(int zero) {
        if (zeroText != null) {
            zeroText.setText(String.valueOf(zero));
        }
    }

    /**
     * Turns the row into a two-way slider: the zero button jumps to the offset zero and the bar is
     * recolored.
     */
    public void setColorMode(@ColorInt int colorInt) {
        bindZeroButton(true);
        applyColorToBar(seekBar, colorInt);
    }

    public void setZeroTextColor(@ColorInt int colorInt) {
        if (zeroText != null) {
            zeroText.setTextColor(colorInt);
        }
    }

    /**
     * Both addFlag and removeFlag apply the visibility rule at once.
     */
    public final void addFlag(Flag flag) {
        flags.add(flag);
        refreshVisibility();
    }

    public final void removeFlag(Flag flag) {
        flags.remove(flag);
        refreshVisibility();
    }

    public final boolean hasFlag(Flag flag) {
        return flags.contains(flag);
    }

    /**
     * Same rule as applyVisibility, but keeps the stored visibility unchanged.
     */
    public final void refreshVisibility() {
        if (flags.contains(Flag.MODE_COLOR_PICKER) || flags.contains(Flag.MODE_FORCE_HIDE)) {
            container.setVisibility(View.INVISIBLE);
        } else {
            container.setVisibility(visibility);
        }
    }

    /**
     * Sets width and height to 0 on the current layout params and reapplies them so layout runs
     * again; view visibility is left as it is.
     */
    public void collapse() {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Same as applyPending; used by the posted runnable and onStopTrackingTouch.
     */
    public static boolean drainPending(SeekBarUnit i) {
        return i.applyPending();
    }

    public final boolean isTracking() {
        return state == State.TRACKING;
    }

    public final int getProgress() {
        return seekBar.getProgress();
    }

    public final int getProgressValue() {
        return getProgress();
    }

    public final void setProgressValue(int v) {
        seekBar.setProgress(v);
        updateProgressText(v);
    }

    /**
     * The static methods from here to getCallback only read or write fields of the given unit or
     * call its methods; the setters return the value they stored.
     */
    public static SeekBar getSeekBar(SeekBarUnit u) {
        return u.seekBar;
    }

    public static State setState(SeekBarUnit u, State state) {
        return u.state = state;
    }

    public static void requestUpdateOf(SeekBarUnit u) {
        u.requestUpdate();
    }

    public static void applyProgress(SeekBarUnit u, int r, boolean from) {
        u.dispatchProgress(r,from);
    }

    public static ProgressRequest getQueuedRequest(SeekBarUnit u) {
        return u.queuedRequest;
    }

    public static ProgressRequest setQueuedRequest(SeekBarUnit u, ProgressRequest request) {
        return u.queuedRequest = request;
    }

    public static ProgressRequest setPendingRequest(SeekBarUnit u, ProgressRequest request) {
        return u.pendingRequest = request;
    }

    public static SeekBarUnit.UpdateRunnable getUpdateRunnable(SeekBarUnit u) {
        return u.updateRunnable;
    }

    public static SeekBarUnit.StatusListener getStatusListener(SeekBarUnit u) {
        return u.statusListener;
    }

    public static Action getCallback(SeekBarUnit u) {
        return u.callback;
    }

    /**
     * Passes the current tracking state as touching, so values dispatched during a drag carry true
     * and the drain after release carries false.
     */
    public final void dispatchProgress(int progress, boolean from) {
        final boolean isTracking = isTracking();
        onProgressApplied(progress, from, isTracking);
    }

    /**
     * Posts itself to the SeekBar's message queue, so the drain runs on the main thread after the
     * current event.
     */
    public class UpdateRunnable implements Runnable
    {
        /**
         * True from posting until run ends; it keeps a second post from being queued.
         */
        public boolean postToThread;

        public final void schedule() {
            if (!postToThread) {
                getSeekBar(SeekBarUnit.this).post(this);
                this.postToThread = true;
            }
        }

        @Override
        public void run() {
            SeekBarUnit.drainPending(SeekBarUnit.this);
            // Cleared only after the drain, so a schedule call made during the drain does not post
            // again.
            this.postToThread = false;
        }

        public static void scheduleOf(SeekBarUnit.UpdateRunnable f) {
            f.schedule();
        }
    }
    /**
     * IDLE between touches, TRACKING while a finger is down, PENDING_STOP_TRACKING_EVENT from a
     * release after a drag until the final value is drained.
     */
    public enum State { IDLE, TRACKING, PENDING_STOP_TRACKING_EVENT; }
    public enum Flag { MODE_COLOR_PICKER, MODE_FORCE_HIDE; }
    /**
     * Immutable pair of a progress value and whether it came from the user.
     */
    public static class ProgressRequest
    {
        public final int value;
        public final boolean fromUser;

        public ProgressRequest(int value, boolean from) {
            this.value = value;
            this.fromUser = from;
        }

        public static int getValue(ProgressRequest request) {
            return request.value;
        }

        public static boolean isFromUser(ProgressRequest request) {
            return request.fromUser;
        }
    }

    /**
     * Holds the unit weakly so the process-wide StatusManager registration does not keep a dropped
     * unit alive; once the unit is collected, the next event removes this listener.
     */
    public static class StatusListener implements StatusManager.BufferNameListener
    {
        public final WeakReference<SeekBarUnit> unitRef;

        public StatusListener(SeekBarUnit i) {
            this.unitRef = new WeakReference<>(i);
        }

        @Override
        public void onBufferNameChanged(ImageLoader.BufferName name) {
            SeekBarUnit u = this.unitRef.get();
            if (u == null) {
                unregister();
            } else {
                // Other buffer names are ignored; only a curView change retries the drain.
                if (name == ImageLoader.BufferName.curView) {
                    SeekBarUnit.requestUpdateOf(u);
                }
            }
        }

        public void register() {
            StatusManager.getDefault().addBufferNameListener(this);
        }

        public void unregister() {
            StatusManager.getDefault().removeBufferNameListener(this);
        }
    }

    public static class DualTitleSeekBarUnit extends SeekBarUnit {
        public final TextView firstTitle;
        public final TextView secondTitle;

        /**
         * Both title views must exist in the row; the given color applies to each.
         */
        public DualTitleSeekBarUnit(View parent, @IdRes int resId, int color) {
            super(parent, resId);
            firstTitle = container.findViewById(R.id.firstTitle);
            secondTitle = container.findViewById(R.id.secondTitle);
            firstTitle.setTextColor(color);
            secondTitle.setTextColor(color);
        }

        public final void setContentDescriptions(String firstContentDescription, String secondContentDescription) {
            firstTitle.setContentDescription(firstContentDescription);
            secondTitle.setContentDescription(secondContentDescription);
        }

        public void setTitles(String first, String second) {
            firstTitle.setText(first);
            secondTitle.setText(second);
        }
    }

    @Deprecated
    public static class LooksSeekBarUnit extends SeekBarUnit {
        public LooksSeekBarUnit(View parent) {
            super(parent, R.id.seek_bar_unit_looks);
        }
    }

    public static class SecondSeekBarUnit extends SeekBarUnit {
        public SecondSeekBarUnit(View parent) {
            super(parent, R.id.seek_bar_unit_2);
        }

        public SecondSeekBarUnit(View parent, boolean offset) {
            super(parent, R.id.seek_bar_unit_2, offset);
        }
    }

    public static class FirstSeekBarUnit extends SeekBarUnit {
        public FirstSeekBarUnit(View parent) {
            super(parent, R.id.seek_bar_unit_1);
        }
    }

    /**
     * Thin track in the given color, t2dp high and centered vertically in the bounds the bar
     * gives. Example: top 0 and bottom 20 with a 2 px height give cY 20 and a rect from 9 to 11.
     */
    public static Drawable createRectDrawable(@ColorInt int color) {
        ShapeDrawable rectDrawable = new ShapeDrawable(new RectShape()) {
            private final int HEIGHT = ResourceUtils.getDimenPx(R.dimen.t2dp);

            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                int cY = (top + bottom);
                // Center the drawable vertically; (top + bottom) is twice the center line.
                super.setBounds(left, (cY - getIntrinsicHeight()) / 2, right, (cY + getIntrinsicHeight()) / 2);
            }

            @Override
            public int getIntrinsicHeight() {
                return HEIGHT;
            }

            @Override
            public int getIntrinsicWidth() { return super.getIntrinsicWidth(); }
        };
        rectDrawable.getPaint().setColor(color);
        return rectDrawable;
    }

    /**
     * The bar scales its progress to a level from 0 to 10000, so half of max lands near 5000,
     * where the two fill ranges meet.
     */
    public static LevelListDrawable createBidirectionalDrawable() {
        LevelListDrawable layerDrawable = new LevelListDrawable() {
            private final int HEIGHT = ResourceUtils.getDimenPx(R.dimen.t2dp);

            @Override
            public int getIntrinsicHeight() {
                return HEIGHT;
            }

            @Override
            public int getIntrinsicWidth() { return super.getIntrinsicWidth(); }

            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                int cY = (top + bottom);
                super.setBounds(left, (cY - getIntrinsicHeight()) / 2, right, (cY + getIntrinsicHeight()) / 2);
            }
        };

        /* Levels up to 5000 fill left of the center, higher levels fill right of it */
        layerDrawable.addLevel(0, 5000, new ReverseClipDrawable(
                new HalfColorDrawable(ColorResources.getColorCompat(R.color.main_style_color), HalfColorDrawable.Align.LEFT),
                ReverseClipDrawable.Orientation.HORIZONTAL)
        );
        // A ClipDrawable with LEFT gravity shows the left level/10000 share of its width; at level
        // 7500 it shows the left three quarters of the wrapped drawable.
        layerDrawable.addLevel(5001, 10000, new ClipDrawable(
                new HalfColorDrawable(ColorResources.getColorCompat(R.color.main_style_color), HalfColorDrawable.Align.RIGHT),
                Gravity.LEFT,
                ClipDrawable.HORIZONTAL)
        );
        return layerDrawable;
    }

    /**
     * radius is used as the intrinsic width and offset as the intrinsic height; the oval keeps
     * that size and is centered in any bounds it gets.
     */
    public static Drawable createOvalDrawable(int radius, int offset, @ColorInt int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape()) {
            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                // Example: bounds 0,0,40,20 and a 10 by 10 size give widthDiff 30 and heightDiff
                // 10, so the final bounds are 15,5,25,15.
                final int widthDiff = (right - left) - getIntrinsicWidth();
                final int heightDiff = (bottom - top) - getIntrinsicHeight();
                final int offsetLeft = left + (widthDiff / 2);
                final int offsetTop = top + (heightDiff / 2);
                super.setBounds(
                        offsetLeft, offsetTop,
                        (offsetLeft + getIntrinsicWidth()),
                        (offsetTop + getIntrinsicHeight()));
            }

            @Override
            public int getIntrinsicWidth() {
                return radius;
            }

            @Override
            public int getIntrinsicHeight() {
                return offset;
            }
        };
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * LayerDrawable gives both layers the same bounds, so the t5dp oval centers itself on the bar
     * as a fixed mark while the level-driven fill changes around it.
     */
    public static void applyColorToBar(SeekBar seekBar, @ColorInt int color) {
        int t5dp = ResourceUtils.getDimenPx(R.dimen.t5dp);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                createBidirectionalDrawable(),
                createOvalDrawable(t5dp, t5dp, color),
        });
        // The cast needs the bar's current progress drawable to be a LayerDrawable; otherwise a
        // ClassCastException is thrown. Only layers with the progress and background ids are
        // replaced.
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        progressDrawable.setDrawableByLayerId(android.R.id.progress, layerDrawable);
        progressDrawable.setDrawableByLayerId(android.R.id.background, createRectDrawable(color));
        // Set again so the bar takes up the replaced layers.
        seekBar.setProgressDrawable(progressDrawable);

        /* Toggle the max value to make the SeekBar refresh its progress drawable */
        seekBar.setMax(seekBar.getMax() + 1);
        seekBar.setMax(seekBar.getMax() - 1);
    }
}
