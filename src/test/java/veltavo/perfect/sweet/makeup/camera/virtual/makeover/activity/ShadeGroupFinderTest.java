/*
 * Reaches the finder the way a user would: it walks the developer settings' view tree to find the
 * row's label, climbs to the clickable item and clicks it. It then builds the started activity.
 * For each case, search fills the colour and threshold fields, selects the feature in the spinner,
 * presses execute and polls the result text until it is non-empty. The looper only moves forward
 * through run, which also gives background work real time to post its answer.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The developer screen's shade group finder lists the built-in shades of a feature nearest a
 * colour, within the distance threshold when one is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadeGroupFinderTest {

    /**
     * Advances the main looper's clock in 100 ms steps and sleeps 20 ms of real time after each
     * step. Because ms / 100 is integer division, run(250) makes two steps and run(50) makes none.
     */
    private static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if none matches. contentEquals compares against the CharSequence, so styled text also
     * matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The inputs are set as strings. An empty threshold leaves the search unbounded, as the class
     * comment describes.
     */
    private static String search(ShadeGroupFinderActivity finder, String color, String threshold, String feature) throws Exception {
        ((EditText) finder.findViewById(R.id.colorCodeEditText)).setText(color);
        ((EditText) finder.findViewById(R.id.distanceThresholdEditText)).setText(threshold);
        Spinner features = finder.findViewById(R.id.featureSpinner);
        // Every spinner item is compared, with no early exit. If no item equals the feature, the
        // earlier selection stays.
        for (int i = 0; i < features.getCount(); i++) {
            if (feature.equals(features.getItemAtPosition(i))) {
                features.setSelection(i);
            }
        }
        finder.findViewById(R.id.executeButton).performClick();
        TextView result = finder.findViewById(R.id.resultTextView);
        // Polls at most 100 times, each poll one 100 ms step, so about 10 s of looper time. If no
        // answer comes, the text that is returned can be empty.
        for (int i = 0; i < 100 && result.getText().length() == 0; i++) {
            run(100);
        }
        return result.getText().toString();
    }

    @Test
    public void findsTheNearestShadesWithinTheThreshold() throws Exception {
        TestSettingActivity settings = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = withText(settings.getWindow().getDecorView(), settings.getString(R.string.test_setting_shade_group_finder));
        // The row's click listener sits on the preference item around its label.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShadeGroupFinderActivity.class.getName(), intent.getComponent().getClassName());
        ShadeGroupFinderActivity finder = Robolectric.buildActivity(ShadeGroupFinderActivity.class, intent).setup().get();

        // The built-in lipstick (C8102E) and hair dye (7B3F2A) shades, found near a red and a brown.
        assertEquals("1", search(finder, "C01030", "", "Lipstick"));
        assertEquals("1", search(finder, "804030", "10", "Hair color"));
        // A threshold the nearest shade is beyond: none.
        assertEquals("No data.", search(finder, "00FF00", "10", "Lipstick"));
        // The exact built-in lipstick colour with threshold 0 is still found, so a distance of
        // zero counts as within a zero threshold.
        assertEquals("1", search(finder, "C8102E", "0", "Lipstick"));
    }
}
