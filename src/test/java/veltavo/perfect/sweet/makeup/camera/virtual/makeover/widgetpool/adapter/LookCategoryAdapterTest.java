/*
 * Builds an edit-mode adapter over two general categories with ids 11 and 12, then asks for id 99,
 * which neither carries, and expects the not-found index.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;

/**
 * The look category strip finds a category's row by its id; an id not in the strip has no row.
 */
@RunWith(RobolectricTestRunner.class)
public class LookCategoryAdapterTest {

    @Test
    public void categoryNotInTheStripHasNoRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LookCategoryAdapter adapter = new LookCategoryAdapter(activity, Arrays.asList(
                new LookCategoryUnit.CategoryMetadata("Daily", "daily", 11L, LookCategoryUnit.CategoryType.GENERAL),
                new LookCategoryUnit.CategoryMetadata("Party", "party", 12L, LookCategoryUnit.CategoryType.GENERAL)),
                LookCategoryAdapter.Mode.EDIT);

        // -1 is the not-found value, which a caller must check before using the result as a row
        // position.
        assertEquals(-1, adapter.indexOfCategory(99L));
    }
}
