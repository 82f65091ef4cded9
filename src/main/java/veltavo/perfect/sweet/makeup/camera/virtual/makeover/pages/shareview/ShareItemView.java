/*
 * Builds the share list row entirely in code, with no layout file: a vertical container whose
 * first child is a padded horizontal row (icon, then label) and whose second is a hairline
 * divider. All sizes are given in dp and turned into pixels by dp with the screen's density, so
 * the row looks the same on any screen.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.shareview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * One row of the share list (ShareListAdapter): the target's icon and label side by side, with a
 * thin divider under them that the adapter hides on the last row. The children carry the ids the
 * adapter looks up: shareItemIcon, shareItemLabel and shareItemDivider.
 */
public class ShareItemView extends LinearLayout {

    public ShareItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The row's own params are AbsListView ones, the kind a ListView or GridView parent
        // expects its children to carry.
        setLayoutParams(new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int iconSize = dp(40);
        int padding = dp(12);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setId(R.id.shareItemIcon);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A fixed 40dp square; FIT_CENTER keeps the icon's aspect ratio inside it.
        row.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView label = new TextView(context);
        label.setId(R.id.shareItemLabel);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setSingleLine(true);
        // Width 0 with weight 1 lets the label take all the width the icon leaves, and a long
        // label is cut to one line rather than wrapping.
        LayoutParams labelParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        labelParams.leftMargin = padding;
        row.addView(label, labelParams);

        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        android.view.View divider = new android.view.View(context);
        divider.setId(R.id.shareItemDivider);
        divider.setBackgroundColor(Color.argb(0x1f, 0, 0, 0));
        // Half a dp, but never under 1 pixel: at density 1, dp(1) is 1 and 1 / 2 is 0, so max
        // gives 1; at density 3, dp(1) is 3 and 3 / 2 gives 1.
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));
    }

    private int dp(float value) {
        // applyDimension multiplies by the density and the result is rounded: 40dp at density 2.75
        // is 110 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
