package com.torletro.beautycircle.utility;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.appinfo.PfCommons;
import app.resources.DimenIds;
import app.util.ResourceUtils;

public class CustomToast {
    /**
     * Apply layout as toast content.
     *
     * @param layout Layout resource ID.
     * @param textViewId TextView resource ID in the layout.
     * @param textId String resource ID which is set to the textView.
     * @param gravity Relative offset position of toast view.
     * @param X The amount to offset the gravity position to adjust the toast location.
     * @param Y The amount to offset the gravity position to adjust the toast location.
     * @param duration Length of time how long the toast view will be displayed.
     *                Set either LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showCustomToast(int layout, int textViewId, int textId,
                                          int gravity, int X, int Y, int duration) {
        Context context = PfCommons.getAppContext();
        // With a null parent, the layout's root layout_* attributes are not applied.
        View layoutView = LayoutInflater.from(context).inflate(layout, null);

        // Passing 0 for both ids leaves the layout's own text untouched; showLayoutToast relies on
        // this.
        if (textViewId != 0 || textId != 0) {
            TextView textView = (TextView) layoutView.findViewById(textViewId);
            textView.setText(PfCommons.getAppContext().getString(textId));
        }

        Toast toast = new Toast(context);
        // -1 selects the default bottom-right placement, offset by t5dp horizontally and t59dp
        // vertically.
        if (gravity != -1) {
            toast.setGravity(gravity, X, Y);
        } else {
            int marginB = ResourceUtils.getDimensionPixelSize(DimenIds.t59dp);
            int marginH = ResourceUtils.getDimensionPixelSize(DimenIds.t5dp);
            toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, marginH, marginB);
        }
        toast.setDuration(duration);
        toast.setView(layoutView);
        toast.show();
    }

    /**
     * It's similar as {@link #showCustomToast(int, int, int, int, int, int, int)}
     * without setting TextView string
     */
    public static void showLayoutToast(int layout) {
        // Default bottom-right placement, short duration, and no text change.
        showCustomToast(layout, 0, 0, -1, 0, 0, Toast.LENGTH_SHORT);
    }

    /**
     * It's similar as {@link #showCustomToast(int, int, int, int, int, int, int)}
     * with centered gravity
     */
    public static void showCenteredLayoutToast(int layout, int textViewId, int textId) {
        // Centered with no offset and long duration.
        showCustomToast(layout, textViewId, textId,
                Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
    }
}
