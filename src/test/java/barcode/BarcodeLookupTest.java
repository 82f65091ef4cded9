package barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.response.BarcodeResponse;

import com.google.common.collect.ImmutableList;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import network.NetworkTaskProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schedulers.IoScheduler;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;

/**
 * A barcode read from a camera frame finds its product on the server, as BarcodeCamFragment does
 * it: BarcodeDecoder, then RequestBuilderHelper.fetchTemplatesByIds (BarcodeRequest).
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeLookupTest {
    static {
        LocalServerSetup.start();
    }

    private static byte[] frameOf(String code) {
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 500, 200);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 235);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    frame[(y + 140) * 640 + x + 70] = 20;
                }
            }
        }
        return frame;
    }

    private static List<BarcodeResponse.Barcode> lookUp(String code) throws Exception {
        return RequestBuilderHelper.fetchTemplatesByIds(ImmutableList.of(code), "customer")
                .submit(NetworkTaskProvider.getTaskManager(), IoScheduler.get())
                .timeout(30, TimeUnit.SECONDS).blockingGet().getBarcodes();
    }

    @Test
    public void aBarcodeReadFromAFrameFindsItsProduct() throws Exception {
        String code = new BarcodeDecoder.Builder()
                .setFormats(BarcodeDecoder.toFormats(Arrays.asList("EAN-13")))
                .setScanAreaPercent(1d).build()
                .decode(frameOf("4006381333931"), 640, 480);
        List<BarcodeResponse.Barcode> found = lookUp(code);
        assertEquals(1, found.size());
        assertEquals("4006381333931", found.get(0).barcode);
        assertEquals("sku_lipstick_velvet_rose", found.get(0).skuGUID);
    }

    @Test
    public void aBarcodeTheStoreDoesNotKnowFindsNothing() throws Exception {
        assertTrue(lookUp("0012345678905").isEmpty());
    }
}
