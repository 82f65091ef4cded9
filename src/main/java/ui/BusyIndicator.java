package ui;

import app.editflow.Session;

/**
 * A busy indicator on screen: it stays until its opener closes it (closing twice does nothing
 * more).
 */
public interface BusyIndicator extends Session {
}
