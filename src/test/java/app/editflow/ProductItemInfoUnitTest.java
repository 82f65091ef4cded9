package app.editflow;

import static org.junit.Assert.assertFalse;

import android.view.LayoutInflater;
import android.view.View;

import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The product line of an editing panel: a product that finishes loading after the panel let go of its queue. */
@RunWith(RobolectricTestRunner.class)
public class ProductItemInfoUnitTest {

    @Test
    public void aProductBoundAfterDisposeAsksNoIndexing() {
        View panel = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.unit_product_item_info, null);
        ProductItemInfoUnit unit = new ProductItemInfoUnit(BeautyMode.LIP_STICK, panel);
        unit.dispose();
        unit.requestAppIndexing("Brand Rouge", "LipStick", "sku-1", "item-1");
        assertFalse(unit.isInitialized());
    }
}
