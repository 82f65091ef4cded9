/*
 * Extends WebView with a debug gesture: when enabled, five quick taps in the bottom-left corner
 * call the page's showLog() script and log its result. dispatchTouchEvent feeds each event to a
 * lazily created RapidTapDetector before normal dispatch.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.CallSuper;

import com.pf.common.utility.Log;

import java.util.concurrent.TimeUnit;

public class PfWebView extends WebView {

  public boolean touchDownDebugEnabled = true;

  public RapidTapDetector tapDetector;

  public PfWebView(Context context) {
    super(context);
  }

  public PfWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Counts ACTION_DOWN events inside a square edgeZonePx wide at the bottom-left corner. A tap
   * outside the square closes the window, and a tap more than windowMillis after the window opened
   * restarts the count at 1. The fifth tap within the window returns true and closes it, so the
   * next tap starts fresh.
   */
  public final class RapidTapDetector {
    
    public final long windowMillis = TimeUnit.SECONDS.toMillis(1);
    public final int edgeZonePx = getResources().getDimensionPixelSize(rr.DimenResources.t60dp);

    public int tapCount;
    public boolean inWindow;
    public long windowStartMillis;

    public boolean detectFiveTaps(MotionEvent motionEvent) {
      if (MotionEvent.ACTION_DOWN == motionEvent.getActionMasked()) {
        if (!(motionEvent.getX() < 0.0f || motionEvent.getX() > edgeZonePx)) {
          int height = getHeight();
          if (!(motionEvent.getY() < Math.max(0, height - edgeZonePx) || motionEvent.getY() > height)) {
            if (!inWindow || System.currentTimeMillis() - this.windowStartMillis > this.windowMillis) {
              this.inWindow = true;
              this.windowStartMillis = System.currentTimeMillis();
              this.tapCount = 0;
            }
            tapCount++;
            if (this.tapCount >= 5) {
              inWindow = false;
              return true;
            }
          } else {
            inWindow = false;
          }
        } else {
          inWindow = false;
        }
      }
      return false;
    }
  }

  public final void callJsShowLog() {
    evaluateJavascript("javascript:showLog()", new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String jsResult) {
        Log.debug("PfWebView", "javascript:showLog()=" + jsResult);
      }
    });
  }

  @CallSuper
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Detection only observes events, and each event is then passed to WebView dispatch; script
    // failures are logged as warnings, not rethrown.
    if (touchDownDebugEnabled) {
      if (tapDetector == null) {
        tapDetector = new RapidTapDetector();
      }
      if (tapDetector.detectFiveTaps(ev)) {
        try {
          Log.debug("PfWebView", "callJsShowLogFunction start");
          callJsShowLog();
          Log.debug("PfWebView", "callJsShowLogFunction end");
        } catch (Throwable throwable) {
          Log.warnThrowable("PfWebView", "callJsShowLogFunction failed", throwable);
        }
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  public void setTouchDownDebugEnabled(boolean enabled) {
    touchDownDebugEnabled = enabled;
  }
}
