/*
 * Blocks rapid repeated taps by disabling other registered views for a period after a throttled
 * listener fires, then re-enabling them from a delayed main-thread message with what == 1. A
 * wrapped listener first calls startThrottle: if throttling is already on the event is dropped,
 * otherwise throttling starts and the other views are disabled. After the wrapped listener
 * returns, scheduleEnd restarts the timer, so the period counts from the end of the handler. Seek
 * bar drags raise nestingDepth, which holds the timer off until the drag stops. Views are kept in
 * weak identity sets, and all state is plain fields changed on the main thread.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.collect.WeakIdentityMap;

public final class ViewThrottler {
    /**
     * The period depends on Globals.getDeviceYearClass(): 150 ms when it is 2016 or later, else
     * 400 ms.
     */
    public static final long DEFAULT_DELAY_MS = (Globals.getDeviceYearClass() >= 2016 ? 150L : 400L);
    /**
     * Views registered with addView; these are the ones disabled while throttling.
     */
    public final Set<View> clickableViews = Collections.newSetFromMap(new WeakIdentityMap<>());
    /**
     * Only views this throttler itself turned off, so a view that was already disabled elsewhere
     * is never re-enabled by it.
     */
    public final Set<View> disabledViews = Collections.newSetFromMap(new WeakIdentityMap<>());
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                enableAllViewsFor(ViewThrottler.this);
            }
        }
    };
    /**
     * Count of open seek bar drags; the re-enable timer is only armed while this is zero.
     */
    public int nestingDepth;
    /**
     * Adopted only when throttling starts from idle; a throttle requested while already throttling
     * keeps the current value.
     */
    public long timeoutMs = DEFAULT_DELAY_MS;
    public boolean throttling;

    public interface ThrottleHost {
        ViewThrottler getThrottler();
    }

    public class ThrottledItemClickListener extends ThrottledListener<AdapterView.OnItemClickListener> implements AdapterView.OnItemClickListener {
        public ThrottledItemClickListener(AdapterView.OnItemClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // isThrottled itself starts throttling, so a click that gets through leaves the other
            // views disabled, while a blocked click is dropped.
            if (!isThrottled(view)) {
                ((AdapterView.OnItemClickListener) this.listener).onItemClick(parent, view, position, id);
                // Restarts the timer after the listener returns; with 150 ms and a listener that
                // takes 50 ms, views come back about 150 ms after it finishes.
                scheduleEnd(ViewThrottler.this, view);
            }
        }
    }

    public class ThrottledClickListener extends ThrottledListener<View.OnClickListener> implements View.OnClickListener {
        public ThrottledClickListener(View.OnClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onClick(View view) {
            if (!isThrottled(view)) {
                ((View.OnClickListener) this.listener).onClick(view);
                scheduleEnd(ViewThrottler.this, view);
            }
        }
    }

    public class ThrottledLongClickListener extends ThrottledListener<View.OnLongClickListener> implements View.OnLongClickListener {
        public ThrottledLongClickListener(View.OnLongClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed, so the view's default handling
            // still runs.
            if (isThrottled(view)) {
                return false;
            }
            boolean result = ((View.OnLongClickListener) this.listener).onLongClick(view);
            scheduleEnd(ViewThrottler.this, view);
            return result;
        }
    }

    public class ThrottledListener<T> {
        public final T listener;
        public final long timeoutMs;

        public ThrottledListener(T listener, long timeoutMs) {
            this.listener = listener;
            this.timeoutMs = timeoutMs;
        }

        @Override
        public String toString() {
            return "ThrottledListener [mListener=" + this.listener + ", mTimeoutMs=" + this.timeoutMs + "]";
        }

        /**
         * Not a pure query: it calls startThrottle, which disables views and re-posts the timer,
         * so even a blocked event extends the period.
         */
        public boolean isThrottled(View view) {
            return startThrottleFor(ViewThrottler.this, this.timeoutMs, view);
        }
    }

    public class ThrottledSeekBarListener extends ThrottledListener<SeekBar.OnSeekBarChangeListener> implements SeekBar.OnSeekBarChangeListener {
        /**
         * Set at drag start when the drag was blocked; progress and stop events of that drag are
         * then dropped.
         */
        public boolean suppressed;

        public ThrottledSeekBarListener(SeekBar.OnSeekBarChangeListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
            if (!this.suppressed) {
                ((SeekBar.OnSeekBarChangeListener) this.listener).onProgressChanged(view, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar view) {
            this.suppressed = isThrottled(view);
            if (!this.suppressed) {
                // Raising nestingDepth cancels the timer that isThrottled just posted, so other
                // views stay disabled for the whole drag even when it outlasts the timeout.
                beginGestureFor(ViewThrottler.this, view);
                ((SeekBar.OnSeekBarChangeListener) this.listener).onStartTrackingTouch(view);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar view) {
            if (!this.suppressed) {
                ((SeekBar.OnSeekBarChangeListener) this.listener).onStopTrackingTouch(view);
            } else {
                this.suppressed = false;
            }
            // Decrements nestingDepth and re-arms the timer once it reaches zero; a blocked drag
            // never raised the count, and endGesture ignores calls at zero.
            finishGesture(ViewThrottler.this);
            // The bar stays disabled until the throttle period ends.
            disableViewFor(ViewThrottler.this, view);
        }
    }

    /**
     * Returns true when throttling was already on, which tells the wrapped listener to drop its
     * event. For example, with 150 ms, a second tap 100 ms after the first is dropped and moves
     * the re-enable to 250 ms.
     */
    public final boolean startThrottle(long timeoutMs2, @Nullable View view) {
        boolean alreadyThrottling;
        if (this.throttling) {
            alreadyThrottling = true;
        } else {
            alreadyThrottling = false;
        }
        if (!alreadyThrottling) {
            this.timeoutMs = timeoutMs2;
        }
        beginThrottling(view);
        // While a drag is open no timer is posted; endGesture posts it when the last drag ends.
        if (this.nestingDepth == 0) {
            this.handler.sendEmptyMessageDelayed(1, this.timeoutMs);
        }
        return alreadyThrottling;
    }

    /**
     * Other views are disabled only on the change from idle to throttling, and the excluded view
     * is skipped so its own interaction can go on; the pending message is removed so callers can
     * post a fresh one.
     */
    public final void beginThrottling(@Nullable View excluded) {
        if (!this.throttling) {
            disableOtherViews(excluded);
        }
        this.throttling = true;
        this.handler.removeMessages(1);
    }

    public final void endGesture() {
        // Calls at zero are ignored, so extra ends cannot make the count negative.
        if (this.nestingDepth > 0) {
            this.nestingDepth--;
            if (this.nestingDepth == 0) {
                this.handler.removeMessages(1);
                this.handler.sendEmptyMessageDelayed(1, this.timeoutMs);
            }
        }
    }

    public final void enableAllViews() {
        // Views that were collected have already dropped out of the weak set; the set is cleared
        // so each view is re-enabled once.
        for (View v : this.disabledViews) {
            v.setEnabled(true);
        }
        this.disabledViews.clear();
        this.throttling = false;
    }

    public final void disableOtherViews(View excluded) {
        for (View view : this.clickableViews) {
            // Compared by identity; a null excluded view leaves every registered view to be
            // disabled.
            if (view != excluded) {
                disableView(view);
            }
        }
    }

    public static boolean startThrottleFor(ViewThrottler throttler, long delayMs, @Nullable View excluded) {
        return throttler.startThrottle(delayMs, excluded);
    }

    public static void scheduleEnd(ViewThrottler throttler, @Nullable View excluded) {
        throttler.onGestureEnd(excluded);
    }

    public static void disableViewFor(ViewThrottler throttler, @Nullable View view) {
        throttler.disableView(view);
    }

    public final void disableView(@Nullable View view) {
        // Only a currently enabled view is disabled and recorded, which keeps views disabled
        // elsewhere out of disabledViews.
        if (view != null && view.isEnabled()) {
            view.setEnabled(false);
            this.disabledViews.add(view);
        }
    }

    public static void enableAllViewsFor(ViewThrottler throttler) {
        throttler.enableAllViews();
    }

    public static void beginGestureFor(ViewThrottler throttler, @Nullable View excluded) {
        throttler.onGestureStart(excluded);
    }

    public static void finishGesture(ViewThrottler throttler) {
        throttler.endGesture();
    }

    /**
     * Cancels the pending timer and re-enables views at once; nestingDepth is left unchanged.
     */
    public void reset() {
        this.handler.removeMessages(1);
        enableAllViews();
    }

    public boolean isThrottling() {
        return this.throttling;
    }

    public final void onGestureStart(@Nullable View excluded) {
        // Unlike beginThrottling, this raises nestingDepth, so no timer is posted until endGesture
        // brings it back to zero.
        this.nestingDepth++;
        if (!this.throttling) {
            disableOtherViews(excluded);
        }
        this.throttling = true;
        this.handler.removeMessages(1);
    }

    public final void onGestureEnd(@Nullable View excluded) {
        // From idle this disables every registered view except excluded; when already throttling
        // it only restarts the timer.
        beginThrottling(excluded);
        if (this.nestingDepth == 0) {
            this.handler.sendEmptyMessageDelayed(1, this.timeoutMs);
        }
    }

    public void addView(@Nullable View view) {
        if (view != null) {
            this.clickableViews.add(view);
            // A view added mid-throttle is disabled at once and recorded, so it is re-enabled
            // together with the rest.
            if (this.throttling) {
                disableView(view);
            }
        }
    }

    @UiThread
    public void markGestureEnd() {
        // With no excluded view, starting from idle disables every registered view.
        onGestureEnd(null);
    }

    @UiThread
    public boolean tryThrottle(long delay, TimeUnit unit, @Nullable View excluded) {
        // The delay is converted to milliseconds, the unit the handler uses.
        return startThrottle(unit.toMillis(delay), excluded);
    }

    public View.OnClickListener throttleClickWithUnit(long delay, TimeUnit unit, View.OnClickListener listener) {
        // Each wrapper records its own timeout but shares this throttler's state, so a click
        // through any wrapper blocks all the others.
        return new ThrottledClickListener(listener, unit.toMillis(delay));
    }

    public View.OnClickListener wrap(View.OnClickListener listener) {
        return throttleClick(listener);
    }

    public View.OnClickListener wrapWithDelay(long delay, TimeUnit unit, View.OnClickListener listener) {
        return throttleClickWithUnit(delay, unit, listener);
    }

    public View.OnClickListener throttleClick(View.OnClickListener listener) {
        // Uses the device-dependent default period.
        return throttleClickWithUnit(DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, listener);
    }

    public View.OnLongClickListener throttleLongClickWithUnit(long delay, TimeUnit unit, View.OnLongClickListener listener) {
        return new ThrottledLongClickListener(listener, unit.toMillis(delay));
    }

    public View.OnLongClickListener throttleLongClick(View.OnLongClickListener listener) {
        return throttleLongClickWithUnit(DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, listener);
    }

    public AdapterView.OnItemClickListener throttleItemClickWithUnit(long delay, TimeUnit unit, AdapterView.OnItemClickListener listener) {
        return new ThrottledItemClickListener(listener, unit.toMillis(delay));
    }

    public AdapterView.OnItemClickListener throttleItemClick(AdapterView.OnItemClickListener listener) {
        return throttleItemClickWithUnit(DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, listener);
    }

    public void throttleSeekBarWithUnit(SeekBar seekBar, long delay, TimeUnit unit, SeekBar.OnSeekBarChangeListener listener) {
        // The seek bar is also registered, so throttled clicks elsewhere disable it for the
        // period.
        seekBar.setOnSeekBarChangeListener(new ThrottledSeekBarListener(listener, unit.toMillis(delay)));
        addView(seekBar);
    }

    public void throttleSeekBar(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        throttleSeekBarWithUnit(seekBar, DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, listener);
    }
}
