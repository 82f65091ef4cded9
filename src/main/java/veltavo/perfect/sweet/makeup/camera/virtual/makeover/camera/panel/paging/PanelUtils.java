package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.app.Activity;
import android.os.SystemClock;

import app.editflow.Session;
import app.editflow.WindowController;
import ui.BusyIndicator;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * Helpers of the live paging panels: the busy indicator over the open screen, and the lock that
 * lets one fling through at a time.
 */
public final class PanelUtils {
    /** A fling holds the lock this long, about one item's expand and scroll. */
    private static final FlingLock FLING_LOCK = new FlingLock(300L);

    private PanelUtils() {
    }

    /** Shown over the newest open screen; closing it closes only this handle. */
    public static BusyIndicator showBusyIndicator() {
        final Activity activity = Globals.getTopActivity();
        final Session session = activity instanceof BaseFragmentActivity
                ? ((BaseFragmentActivity) activity).showBusyIndicator(0L, 0) : WindowController.NONE2;
        return session::close;
    }

    public static FlingLock getFlingLock() {
        return FLING_LOCK;
    }

    /** Locked from lock() until its hold time has passed; nothing needs to unlock it. */
    public static final class FlingLock {
        private final long holdMillis;
        private long lockedAt = -1L;

        public FlingLock(long holdMillis) {
            this.holdMillis = holdMillis;
        }

        public synchronized boolean isLocked() {
            return lockedAt >= 0L && SystemClock.uptimeMillis() - lockedAt < holdMillis;
        }

        public synchronized void lock() {
            lockedAt = SystemClock.uptimeMillis();
        }
    }
}
