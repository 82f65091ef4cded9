package com.torletro.youperfect.widgetpool.panel.addphotopanel;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that ignore repeated taps: a click within MIN_INTERVAL_MS of the previous one
 * accepted by any wrapped listener is dropped, so a double tap cannot run a panel action twice or
 * run two actions at once.
 */
public final class ClickListeners {
    public static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickListeners() {
    }

    public static View.OnClickListener wrap(final View.OnClickListener listener) {
        return v -> {
            final long now = SystemClock.elapsedRealtime();
            if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
                return;
            }
            lastClickTime = now;
            listener.onClick(v);
        };
    }
}
