/*
 * Keeps a pool of selectable dot views in a LinearLayout as a page indicator. setCount grows the
 * pool to the needed size, shows the first count dots, hides the rest and selects the first dot.
 * This class only adds dots, so shownCount records how many are meant to be visible between calls.
 */
package app.sticker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.DrawableIds;

public class IndicatorBar {
    public LinearLayout container;
    public int shownCount;

    public IndicatorBar(LinearLayout container) {
        this.container = container;
    }

    public void setCount(final Context context, final int count) {
        if (context == null) {
            return;
        }

        final int dotCount = container.getChildCount();
        if (dotCount < count) {
            // We are growing our pool of indicator dots...
            for (int i = 0; i < count - dotCount; ++i) {
                ImageView indicator = new ImageView(context);
                indicator.setImageResource(DrawableIds.u_image_selector_dot_index);

                // Each dot's content description carries its index in the pool, so the fourth dot
                // ends in [3].
                final String INDICATOR_ID = "[AID]Sticker_Indicator[" + (dotCount + i) + "]";
                indicator.setContentDescription(INDICATOR_ID);
                container.addView(indicator);
            }
        }

        if (shownCount < count) {
            for (int i = shownCount; i < count; ++i) {
                container.getChildAt(i).setVisibility(View.VISIBLE);
            }
        } else if (shownCount > count) {
            // Hides from count up to the pool size read before growing, which covers every dot
            // shown by an earlier call.
            for (int i = count; i < dotCount; ++i) {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // Handle the degenerate case of just one indicator
        if (count == 1) {
            // INVISIBLE hides the only dot but keeps its layout space.
            container.getChildAt(0).setVisibility(View.INVISIBLE);
        } else if (count > 1) {
            container.getChildAt(0).setVisibility(View.VISIBLE);
        }

        shownCount = count;

        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < container.getChildCount(); ++i) {
            container.getChildAt(i).setSelected(i == index);
        }
    }

    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }
}
