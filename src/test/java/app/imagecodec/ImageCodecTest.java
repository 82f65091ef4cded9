package app.imagecodec;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.PixelFormat;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge;

/**
 * The photo editor's codec: a picture saved from an image buffer reads back into a buffer of the
 * same size in the engine's BGRA format, and a picked file that is empty or missing takes the
 * decode error path. Pictures are really encoded and decoded (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCodecTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedPictureReadsBack() throws Exception {
        final Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        final CImageBuffer source = new CImageBuffer();
        ImageBufferBridge.copyBitmapToBuffer(picture, source);
        final String path = new File(folder.getRoot(), "saved.jpg").getPath();

        assertEquals(UIImageCodecErrorCode.UIIMGCODEC_NOERROR,
                new ImageCodec().saveBuffer(path, source, new EncodeParams(90, UIImageOrientation.ImageRotate0), null));

        final CImageBuffer read = new CImageBuffer();
        assertEquals(UIImageCodecErrorCode.UIIMGCODEC_NOERROR, new ImageCodec().decodeFile(path, read, null, null));
        assertEquals(6, read.getWidth());
        assertEquals(4, read.getHeight());
        assertEquals(PixelFormat.Format32bppBGRA, read.getPixelFormat());
    }

    @Test
    public void emptyOrMissingFileIsADecodeError() throws Exception {
        final File empty = folder.newFile("empty.jpg");
        assertEquals(UIImageCodecErrorCode.UIIMGCODEC_DECODE_ERROR,
                new ImageCodec().decodeFile(empty.getPath(), new CImageBuffer(), null, null));
        assertEquals(UIImageCodecErrorCode.UIIMGCODEC_DECODE_ERROR,
                new ImageCodec().decodeFile(new File(folder.getRoot(), "gone.jpg").getPath(), new CImageBuffer(), null, null));
    }
}
