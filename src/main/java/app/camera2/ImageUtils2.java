package app.camera2;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Turns a YUV_420_888 camera image into NV21 bytes (the full Y plane, then V and U interleaved),
 * the frame layout the live makeup engine takes.
 */
public final class ImageUtils2 {
    private ImageUtils2() {}

    /**
     * The row stride of the Y plane.
     */
    public static int rowStride(Image image) {
        return image.getPlanes()[0].getRowStride();
    }

    /**
     * The pixel stride of the chroma planes: 2 when U and V are already interleaved.
     */
    public static int pixelStride(Image image) {
        return image.getPlanes()[1].getPixelStride();
    }

    public static byte[] toBytes(Image image) {
        return toNv21(image, rowStride(image), pixelStride(image));
    }

    /**
     * Copies the planes row by row, skipping the padding the strides add.
     */
    public static byte[] toNv21(Image image, int rowStride, int pixelStride) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        byte[] out = new byte[width * height * 3 / 2];
        ByteBuffer y = planes[0].getBuffer();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            y.position(row * rowStride);
            y.get(out, pos, width);
            pos += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int chromaRowStride = planes[1].getRowStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * chromaRowStride + col * pixelStride;
                out[pos++] = v.get(index);
                out[pos++] = u.get(index);
            }
        }
        return out;
    }
}
