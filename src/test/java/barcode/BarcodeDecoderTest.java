package barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The barcode camera's decoder on a camera frame (the Y plane of an NV21 frame) that shows a
 * product's EAN-13 code: dark on light, and light on dark (the second, inverted pass).
 */
public class BarcodeDecoderTest {
    private static final String EAN = "4006381333931";
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** An NV21 frame whose Y plane holds the code; inverted draws light bars on a dark ground. */
    private static byte[] frameOf(String code, boolean inverted) {
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 500, 200);
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        int left = (WIDTH - bars.getWidth()) / 2;
        int top = (HEIGHT - bars.getHeight()) / 2;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int bx = x - left;
                int by = y - top;
                boolean dark = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
                frame[y * WIDTH + x] = (byte) (dark != inverted ? 20 : 235);
            }
        }
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        return frame;
    }

    private static BarcodeDecoder decoderFor(String... formats) {
        return new BarcodeDecoder.Builder()
                .setFormats(BarcodeDecoder.toFormats(Arrays.asList(formats)))
                .setScanAreaPercent(1d)
                .build();
    }

    @Test
    public void readsTheProductCodeOfAFrame() {
        assertEquals(EAN, decoderFor("ean-13").decode(frameOf(EAN, false), WIDTH, HEIGHT));
        // Light bars on a dark ground only read on the inverted second pass.
        assertEquals(EAN, decoderFor("EAN-13").decode(frameOf(EAN, true), WIDTH, HEIGHT));
    }

    @Test
    public void aFrameWithoutACodeOrOfAnotherFormatReadsNothing() {
        byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(blank, (byte) 235);
        assertNull(decoderFor("EAN-13").decode(blank, WIDTH, HEIGHT));
        assertNull(decoderFor("QR CODE").decode(frameOf(EAN, false), WIDTH, HEIGHT));
        // Names it does not know fall back to the retail 1D formats.
        assertEquals(EAN, new BarcodeDecoder.Builder()
                .setFormats(BarcodeDecoder.toFormats(Collections.singletonList("no such format")))
                .setScanAreaPercent(1d).build()
                .decode(frameOf(EAN, false), WIDTH, HEIGHT));
    }
}
