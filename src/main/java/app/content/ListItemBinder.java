/*
 * Fills in settings-style list rows through fixed child ids. A goto row gets a left label, an
 * optional click listener and a right-hand text. A switch row gets a checked state and a listener.
 * Each row can also show an alert marker. The bind methods return null for a null row but expect
 * their required children to exist. The right-text and alert helpers do nothing, or return an
 * empty string, when either the row or the child is missing.
 */
package app.content;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import checks.Preconditions2;

public class ListItemBinder {
    /**
     * With no listener, the goto image is made INVISIBLE, which keeps its layout space. Returns
     * the right-hand TextView so the caller can fill it. The left-text child must exist or the
     * call throws NullPointerException.
     */
    public static TextView bindGotoItem(View view, int leftResId, View.OnClickListener onClickListener) {
        if (view == null) {
            return null;
        }

        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        } else {
            view.findViewById(R.id.bc_goto_image).setVisibility(View.INVISIBLE);
        }

        final TextView lT = (TextView) view.findViewById(R.id.bc_goto_left_text);
        lT.setText(leftResId);
        return (TextView) view.findViewById(R.id.bc_goto_right_text);
    }

    /**
     * Binds exactly as bindGotoItem does, but returns the row itself instead of its right-hand
     * text.
     */
    public static View bindGotoView(View view, int leftResId, View.OnClickListener onClickListener) {
        if (view == null) {
            return null;
        }

        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        } else {
            view.findViewById(R.id.bc_goto_image).setVisibility(View.INVISIBLE);
        }

        final TextView lT = (TextView) view.findViewById(R.id.bc_goto_left_text);
        lT.setText(leftResId);
        return view;
    }

    public static View bindSwitchItem(View view, int leftResId, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, boolean checked) {
        if (view == null) {
            return null;
        }

        final CompoundButton itemSwitch = (CompoundButton) view.findViewById(R.id.item_switch);
        Preconditions2.checkNotNull(itemSwitch);
        // The state is set before the new listener is attached below, so applying the initial
        // value does not fire that listener.
        itemSwitch.setChecked(checked);

        // The left label is optional on switch rows, unlike on goto rows.
        final TextView lT = view.findViewById(R.id.bc_selector_left_text);
        if (lT != null) {
            lT.setText(leftResId);
        }

        // When null is passed, any listener already on the switch stays in place.
        if (onCheckedChangeListener != null) {
            itemSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        return view;
    }

    public static void setRightText(View view, CharSequence rightText) {
        if (view != null && view.findViewById(R.id.bc_goto_right_text) != null) {
            ((TextView) view.findViewById(R.id.bc_goto_right_text)).setText(rightText);
        }
    }

    public static String getRightText(View view) {
        if (view != null && view.findViewById(R.id.bc_goto_right_text) != null) {
            return ((TextView) view.findViewById(R.id.bc_goto_right_text)).getText().toString();
        }
        return "";

    }

    public static void setAlertVisible(View view, boolean visible) {
        if (view != null && view.findViewById(R.id.item_goto_alert) != null) {
            // Hiding uses INVISIBLE, so the row's layout does not shift when the alert toggles.
            view.findViewById(R.id.item_goto_alert).setVisibility(visible == true ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
