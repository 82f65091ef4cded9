/*
 * Draws a 200 by 100 swatch once as a circle and again after circular is turned off, then checks
 * that the inner drawable's draw rectangle covers the full bounds.
 */
package w;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A colour swatch turned from a circle back to a plain shape fills its whole area again.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundedColorViewTest {

    @Test
    public void swatchNoLongerCircularFillsItsArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundedColorView view = new RoundedColorView(activity, null);
        view.setCircular(true);
        // A non-square size is chosen because a circle cannot cover 200 by 100, so a leftover
        // circular rectangle would differ from the full bounds.
        view.layout(0, 0, 200, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);

        view.setCircular(false);
        view.draw(canvas);

        assertEquals(new Rect(0, 0, 200, 100), view.drawable.drawable.drawRect);
    }
}
