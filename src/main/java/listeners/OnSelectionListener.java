/*
 * Callback that receives a ManualEditCloser when a selection is made.
 */
package listeners;

import app.beautifier.EditingSessionPanel;

public interface OnSelectionListener
{
    void onSelected(EditingSessionPanel.ManualEditCloser manualEditCloser);
}
