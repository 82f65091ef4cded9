/*
 * Contract for a popup that shows a list: show, dismiss, report whether it is showing, and expose
 * its ListView.
 */
package app.menu.popup;

import android.widget.ListView;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface ListPopup {

    public void dismiss();

    public ListView getListView();

    public boolean isShowing();

    public void show();
}
