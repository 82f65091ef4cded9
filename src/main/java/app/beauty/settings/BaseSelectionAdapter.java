/*
 * Base adapter that stores which row is selected, for subclasses to read through
 * getSelectedPosition.
 */
package app.beauty.settings;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class BaseSelectionAdapter extends BaseAdapter {
    public int selectedPosition;
    public final Context context;

    public BaseSelectionAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range values store -1: with 5 rows, 4 is kept, while 5 or -2 become -1.
        if (position >= 0 && position < this.getCount()) {
            this.selectedPosition = position;
        } else {
            this.selectedPosition = -1;
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }
}
