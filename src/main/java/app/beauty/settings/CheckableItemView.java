/*
 * Abstract checkable frame whose checked state is stored as the view's activated state, so
 * setChecked and toggle flip activation; subclasses decide how the new-item icon and a colour list
 * are shown.
 */
package app.beauty.settings;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

@Deprecated
public abstract class CheckableItemView extends FrameLayout implements Checkable {
    public CheckableItemView(Context context) {
        super(context);
    }

    public abstract void setNewIconVisible(boolean visible);

    @Override
    public boolean isChecked() {
        return isActivated();
    }

    @Override
    public void setChecked(boolean checked) {
        setActivated(checked);
    }

    public abstract void setColors(List<YMKPrimitiveData.ColorData> colors);

    @Override
    public void toggle() {
        setActivated(!isActivated());
    }
}
