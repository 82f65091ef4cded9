package app.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.collect.WeakIdentityMap;

/**
 * Debounces click events for views and throttles touch-based SeekBar events during drag.
 */
public class ClickThrottler {

  private static final int MSG_ENABLE_VIEWS = 1;

  /**
   * Weak identity sets compare views by reference and do not keep them alive.
   */
  public final Set<View> trackedViews = Collections.newSetFromMap(new WeakIdentityMap<View, Boolean>());
  /**
   * Only views this class disabled are re-enabled, so views disabled elsewhere stay disabled.
   */
  public final Set<View> disabledViews = Collections.newSetFromMap(new WeakIdentityMap<View, Boolean>());

  public final Handler handler;
  /**
   * Interval of the current throttle window; it is replaced only when no window is open.
   */
  public long throttleMs = 400;
  /**
   * Number of seek bar drags in progress; views are not re-enabled while it is above zero.
   */
  public int activeTouches;
  public boolean throttling;

  @SuppressLint("HandlerLeak")
  public ClickThrottler() {
    // Bound to the main looper so enableViews runs on the UI thread.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_ENABLE_VIEWS:
            enableViews();
            break;
        }
      }
    };
  }

  /**
   * View onClick events throttled by 400ms
   *
   * @param delegate the listener to throttle events for
   * @return an OnClickListener which throttles events by 400ms
   */
  public OnClickListener throttleClick(OnClickListener delegate) {
    return throttleClickWithTimeout(400, TimeUnit.MILLISECONDS, delegate);
  }

  /**
   * View onClick events throttled with the provided timeout
   *
   * @param time the time interval to throttle events for
   * @param unit the unit of the interval for throttling
   * @param delegate the listener to throttle events for
   * @return an OnClickListener which throttles events by the provided timeout
   */
  public OnClickListener throttleClickWithTimeout(long time, TimeUnit unit, OnClickListener delegate) {
    return new ThrottledClickListener(delegate, unit.toMillis(time));
  }

  /**
   * @param seekBar the seek bar to throttle events from
   * @param delegate the listener to throttle events for
   */
  public void throttleSeekBar(SeekBar seekBar, OnSeekBarChangeListener delegate) {
    throttleSeekBarWithTimeout(seekBar, 400, TimeUnit.MILLISECONDS, delegate);
  }

  /**
   * Throttles SeekBar events.
   *
   * @param seekBar the seek bar to throttle events from
   * @param time the time interval to throttle events for
   * @param unit the unit of the interval for throttling
   * @param delegate the listener to throttle events for
   */
  public void throttleSeekBarWithTimeout(SeekBar seekBar, long time, TimeUnit unit, OnSeekBarChangeListener delegate) {
    seekBar.setOnSeekBarChangeListener(new ThrottledSeekBarListener(delegate, unit.toMillis(time)));
    trackView(seekBar);
  }

  /**
   * Notifies {@code ClickThrottler} that a touch event ended, keeping the other tracked views disabled until the
   * current throttle interval expires.
   */
  @UiThread
  public void notifyTouchEnd() {
    endTouch(null);
  }

  /**
   * Tracks the given view, disabling the view if other views are throttling.
   *
   * @param view the view to track
   */
  public void trackView(View view) {
    if (view != null) {
      trackedViews.add(view);
      if (throttling) {
        disableView(view);
      }
    }
  }

  /**
   * Returns true when a window is already open, meaning the event is dropped; the window is
   * extended in both cases.
   */
  public final boolean tryThrottle(long throttleMs, @Nullable View origin) {
    final boolean release = throttling;

    // The first event of a window picks the interval; later events keep it.
    if (!throttling) {
      this.throttleMs = throttleMs;
    }

    endTouch(origin);

    return release;
  }

  public final void beginTouch(@Nullable View origin) {
    activeTouches++;
    lockViews(origin);
  }

  public final void endTouch(@Nullable View origin) {
    // lockViews cancels any pending enable and a new one is scheduled only with no drag active, so
    // each event restarts the full interval. Example, 400 ms: clicks at 0 and 300 ms, the second
    // is dropped and views re-enable at 700 ms.
    lockViews(origin);
    if (activeTouches == 0) {
      handler.sendEmptyMessageDelayed(MSG_ENABLE_VIEWS, throttleMs);
    }
  }

  public final void releaseTouch() {
    // The guard keeps the count from going below zero on a stop without a counted start.
    if (activeTouches > 0 && --activeTouches == 0) {
      handler.removeMessages(MSG_ENABLE_VIEWS);
      handler.sendEmptyMessageDelayed(MSG_ENABLE_VIEWS, throttleMs);
    }
  }

  public final void lockViews(@Nullable View origin) {

    // Other views are disabled only on entering a window; the origin stays enabled so it keeps
    // receiving its own events.
    if (!throttling) {
      disableOtherViews(origin);
    }

    throttling = true;

    handler.removeMessages(MSG_ENABLE_VIEWS);
  }

  public final void disableView(View view) {
    // Views already disabled are not recorded, so they are not enabled later.
    if (view != null && view.isEnabled()) {
      view.setEnabled(false);
      disabledViews.add(view);
    }
  }

  public final void disableOtherViews(View includedViewNotToDisabled) {
    for (View view : trackedViews) {
      if (view != includedViewNotToDisabled) {
        disableView(view);
      }
    }
  }

  public final void enableViews() {
    for (View view : disabledViews) {
      view.setEnabled(true);
    }
    disabledViews.clear();
    throttling = false;
  }

  public class ThrottledListener<T> {
    public final T listener;
    public final long timeout;

    public ThrottledListener(T listener, long timeoutMs) {
      this.listener = listener;
      this.timeout = timeoutMs;
    }

    public boolean shouldThrottle(View origin) {
      return tryThrottle(timeout, origin);
    }

    @Override
    public String toString() {
      return "ThrottledListener [" +
          "mListener=" + listener +
          ", mTimeoutMs=" + timeout +
          ']';
    }
  }

  public class ThrottledClickListener extends ThrottledListener<OnClickListener> implements OnClickListener {
    public ThrottledClickListener(OnClickListener delegate, long timeout) {
      super(delegate, timeout);
    }

    @Override
    public void onClick(View view) {
      if (shouldThrottle(view)) {
        return;
      }

      // Restarting the window after the delegate makes the interval count from when the handler
      // returned.
      listener.onClick(view);
      endTouch(view);
    }
  }

  public class ThrottledSeekBarListener extends ThrottledListener<OnSeekBarChangeListener> implements OnSeekBarChangeListener {
    public boolean throttled;

    public ThrottledSeekBarListener(OnSeekBarChangeListener delegate, long timeoutMs) {
      super(delegate, timeoutMs);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress is dropped for the whole of a throttled drag.
      if (!throttled) {
        listener.onProgressChanged(seekBar, progress, fromUser);
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // A drag that starts inside a window is ignored until its stop.
      throttled = shouldThrottle(seekBar);

      if (throttled) {
        return;
      }

      beginTouch(seekBar);
      listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      if (!throttled) {
        listener.onStopTrackingTouch(seekBar);
      } else {
        throttled = false;
      }

      // A throttled drag was never counted; the guard in releaseTouch keeps this from going
      // negative.
      releaseTouch();
      // Recorded as disabled, so the seek bar is re-enabled with the others when the window ends.
      disableView(seekBar);
    }
  }
}
