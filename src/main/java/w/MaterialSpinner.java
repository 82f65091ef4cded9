/*
 * Reports when the drop-down opens and closes to one listener. performClick marks an open and
 * fires onOpen before the spinner's own click handling. The next time the window gains focus after
 * that mark, onClose fires and the mark is cleared. The second listener type is wrapped into the
 * first, so setting either kind replaces whichever was set before.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that tells a listener when its drop-down opens (on the click that shows it) and when
 * it closes again (the spinner's window gets the focus back).
 */
public class MaterialSpinner extends AppCompatSpinner {

    public interface SpinnerEventsListener {
        void onOpen();

        void onClose();
    }

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private SpinnerEventsListener listener;
    private boolean openInitiated;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        this.listener = listener;
    }

    public void setSpinnerEventsListener(final OnSpinnerEventsListener listener) {
        this.listener = listener == null ? null : new SpinnerEventsListener() {
            @Override
            public void onOpen() {
                listener.onSpinnerOpened();
            }

            @Override
            public void onClose() {
                listener.onSpinnerClosed();
            }
        };
    }

    @Override
    public boolean performClick() {
        // The mark is set even with no listener, so a listener added while the drop-down is open
        // still gets onClose when focus comes back.
        openInitiated = true;
        if (listener != null) {
            listener.onOpen();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // A focus gain with no click before it is ignored, and clearing the mark first keeps it to
        // one onClose for each open.
        if (openInitiated && hasWindowFocus) {
            openInitiated = false;
            if (listener != null) {
                listener.onClose();
            }
        }
    }
}
