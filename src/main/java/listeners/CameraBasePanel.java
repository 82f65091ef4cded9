package listeners;

/**
 * What the photo layer page hears from its edit view: a layer selected (-1 when none is), the
 * panels to refresh after a stroke, the layer panel dismissed, and its edit state to refresh.
 */
public interface CameraBasePanel {
    void onItemSelected(int index);

    void refreshPanels();

    void onDismiss();

    void onRefreshRequest();
}
