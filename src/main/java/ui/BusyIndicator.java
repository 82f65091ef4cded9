package ui;

import app.editflow.Session;

/**
 * A busy indicator on screen: it stays until its opener closes it (closing twice does nothing
 * more).
 */
public interface BusyIndicator extends Session {

    /**
     * Holds at most one busy indicator for a step of work: setting a new one closes the one held
     * before, and close() closes and forgets the one held.
     */
    final class Holder {
        private BusyIndicator indicator;

        public synchronized void set(BusyIndicator indicator) {
            close();
            this.indicator = indicator;
        }

        public synchronized boolean isShowing() {
            return indicator != null;
        }

        public synchronized void close() {
            if (indicator != null) {
                final BusyIndicator held = indicator;
                indicator = null;
                held.close();
            }
        }
    }
}
