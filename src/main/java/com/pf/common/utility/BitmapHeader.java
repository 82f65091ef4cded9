package com.pf.common.utility;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pf.common.io.IO;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;

/**
 * The header of the raw bitmap format: width, height and pixel config, as three big-endian ints
 * (12 bytes), followed in the stream by the pixel bytes.
 */
public final class BitmapHeader {

    public static final int SIZE = 12;

    public final int width;
    public final int height;
    public final Bitmap.Config config;

    public BitmapHeader(@NonNull Bitmap bitmap) {
        this(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    public BitmapHeader(int width, int height, @NonNull Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.config = config;
    }

    public ByteBuffer toByteBuffer() {
        final ByteBuffer buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(width).putInt(height).putInt(config.ordinal());
        buffer.flip();
        return buffer;
    }

    /** Reads a header; a short read or an unknown config is an IOException. */
    public static BitmapHeader readFrom(ReadableByteChannel channel) throws IOException {
        final ByteBuffer buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.BIG_ENDIAN);
        IO.read(channel, buffer);
        buffer.flip();
        final int width = buffer.getInt();
        final int height = buffer.getInt();
        final int configIndex = buffer.getInt();
        final Bitmap.Config[] configs = Bitmap.Config.values();
        if (width <= 0 || height <= 0 || configIndex < 0 || configIndex >= configs.length) {
            throw new IOException("bad bitmap header " + width + "x" + height + " config " + configIndex);
        }
        return new BitmapHeader(width, height, configs[configIndex]);
    }

    public Bitmap createBitmap() {
        return Bitmaps.createBitmap(width, height, config);
    }
}
