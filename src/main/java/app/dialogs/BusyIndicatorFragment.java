/*
 * Shows a busy indicator whose content stays hidden until a delay has passed, so if the fragment
 * stops before then the indicator never appears. onCreateView keeps the inflated layout in
 * busyView. onStart hides the switcher, adds a new loading circle to the builtIn frame and posts a
 * runnable that reveals it after delayMillis. onStop cancels that runnable and detaches the
 * circle, so each start and stop pair adds and removes one circle. The constructor picks the
 * message string from the current makeup mode.
 */
package app.dialogs;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import w.LoadingCircleView;

/**
 * Fragment that shows a loading circle after a delay.
 */
@Deprecated
public final class BusyIndicatorFragment extends Fragment {
    /**
     * Delay of 1.5 s before the indicator shows; onStart reads it each time it posts the reveal.
     */
    public long delayMillis = 1500;
    /**
     * Stays -1 until the reveal has run in the current start, then holds the uptime in
     * milliseconds at which the circle began.
     */
    public long startTime = -1;

    public View busyView;
    public int messageResId;

    private LoadingCircleView shownCircle;
    private Runnable showRunnable;

    public BusyIndicatorFragment() {
        // Chosen once, at construction; modes not listed leave messageResId at 0.
        switch (StatusManager.getDefault().getMakeupMode()) {
        case LOOKS:
        case FACE:
        case EYE:
        case MOUTH:
            messageResId = R.string.waiting_cursor_processing_effect;
            break;
        case WIG:
        case ACCESSORY:
            messageResId = R.string.waiting_cursor_apply_accessory_effect;
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // busyView must be set here because onStart looks up its views.
        return busyView = inflater.inflate(R.layout.busy_indicator_dialog, container, false);
    }

    public final LoadingCircleView addLoadingCircle() {
        FrameLayout builtInContainer = (FrameLayout) busyView.findViewById(R.id.builtIn);
        LoadingCircleView loadingCircleView = LoadingCircleView.create(getActivity(), builtInContainer);
        builtInContainer.addView(loadingCircleView);
        return loadingCircleView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hidden first so nothing is visible while the delay runs.
        final View switcher = busyView.findViewById(R.id.busy_indicator_switcher);
        switcher.setVisibility(View.INVISIBLE);

        final LoadingCircleView loadingCircle = addLoadingCircle();
        shownCircle = loadingCircle;

        // Reset so a time from an earlier start is not carried over.
        startTime = -1;
        // The runnable is kept so onStop can cancel it before it fires.
        busyView.postDelayed(showRunnable = new Runnable() {
            @Override
            public void run() {
                switcher.setVisibility(View.VISIBLE);
                loadingCircle.start();
                startTime = SystemClock.uptimeMillis();
            }
        }, delayMillis);
    }

    @Override
    public void onStop() {
        super.onStop();
        busyView.removeCallbacks(showRunnable);
        // Removing the circle stops repeated onStart calls from stacking circles in builtIn.
        if (shownCircle != null && shownCircle.getParent() != null) {
            ((ViewGroup) shownCircle.getParent()).removeView(shownCircle);
        }
        shownCircle = null;
    }
}
