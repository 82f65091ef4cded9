/*
 * Callbacks for a panel being opened, closed, expanded, collapsed or hidden.
 */
package app.draggable;

public interface PanelStateListener {
    void onOpen();
    void onClose();

    void onExpand();
    void onCollapse();
    void onHide();
}
