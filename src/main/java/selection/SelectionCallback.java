/*
 * Lets list code query whether dragging and selection are enabled and report selection start and
 * end.
 */
package selection;

import app.colorlist.ItemListAdapter.ListItem;

public interface SelectionCallback {
    boolean isDragEnabled();

    boolean isSelectionEnabled();

    boolean onSelectionStart(ListItem item, long id, int position);

    boolean onSelectionEnd(ListItem item, long id, int position);
}
