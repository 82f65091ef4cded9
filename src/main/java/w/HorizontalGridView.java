package w;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Gallery;

/**
 * A one-row strip of adapter items that scrolls sideways (the live panels' pattern and colour
 * strips). Items are selected and checked by position; with single choice the checked item is
 * the selected one.
 */
@SuppressWarnings("deprecation")
public class HorizontalGridView extends Gallery {
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private int checkedPosition = INVALID_POSITION;

    public HorizontalGridView(Context context) {
        super(context);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    /** Checks (or unchecks) the item; a checked item becomes the selection. */
    public void setItemChecked(int position, boolean checked) {
        if (checked) {
            checkedPosition = position;
            if (position >= 0 && position < getCount()) {
                setSelection(position, true);
            }
        } else if (checkedPosition == position) {
            checkedPosition = INVALID_POSITION;
        }
    }

    /** Unchecks the checked item (the selection stays where it is). */
    public void clearChoices() {
        checkedPosition = INVALID_POSITION;
    }

    public int getCheckedItemPosition() {
        return checkedPosition;
    }

    public void setSelectionAnimated(int position, boolean animate) {
        if (position >= 0 && position < getCount()) {
            setSelection(position, animate);
        }
    }

    public void smoothScrollToItem(int position, boolean animate) {
        setSelectionAnimated(position, animate);
    }

    public void scrollToItem(int position) {
        setSelectionAnimated(position, false);
    }

    public void scrollToPosition(int position) {
        setSelectionAnimated(position, false);
    }
}
