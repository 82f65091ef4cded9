package com.torletro.youperfect.pfphotoedit;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF (GIF89a, looping forever) frame by frame. Frames are reduced to a fixed
 * 256-colour palette (3 bits red, 3 green, 2 blue) and LZW-compressed. addFrame takes each frame's
 * time in ms; a frame is written once the next one arrives (or at finish), so its delay is the gap
 * to the next frame's time (the last frame keeps the gap before it).
 */
public final class GifEncoder {
    private static final int DEFAULT_DELAY_MS = 100;

    private int width;
    private int height;
    private byte[] pendingPixels;
    private int pendingTime;
    private int lastDelay = DEFAULT_DELAY_MS;
    private boolean started;

    /** Writes the header for frames of width x height. */
    public void start(OutputStream out, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x70); // no global colour table, 8-bit colour resolution
        out.write(0);    // background colour index
        out.write(0);    // pixel aspect ratio
        // NETSCAPE2.0 application extension: loop forever.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write(new byte[]{'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0'});
        out.write(3);
        out.write(1);
        writeShort(out, 0);
        out.write(0);
        started = true;
    }

    /** Adds a frame shown from timeMs on; a bitmap of another size is scaled to the GIF's size. */
    public void addFrame(OutputStream out, Bitmap bitmap, int timeMs) throws IOException {
        if (!started) {
            throw new IOException("GIF not started");
        }
        if (pendingPixels != null) {
            final int delay = timeMs - pendingTime;
            if (delay > 0) {
                lastDelay = delay;
            }
            writeImage(out, pendingPixels, lastDelay);
        }
        pendingPixels = indexPixels(bitmap);
        pendingTime = timeMs;
    }

    /** Writes the last frame and the trailer. */
    public void finish(OutputStream out) throws IOException {
        if (!started) {
            return;
        }
        if (pendingPixels != null) {
            writeImage(out, pendingPixels, lastDelay);
            pendingPixels = null;
        }
        out.write(0x3B);
        out.flush();
        started = false;
    }

    private byte[] indexPixels(Bitmap bitmap) {
        final Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        final int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        final byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            final int c = argb[i];
            final int r = (c >> 16) & 0xFF;
            final int g = (c >> 8) & 0xFF;
            final int b = c & 0xFF;
            indices[i] = (byte) (((r >> 5) << 5) | ((g >> 5) << 2) | (b >> 6));
        }
        return indices;
    }

    private void writeImage(OutputStream out, byte[] indices, int delayMs) throws IOException {
        // Graphic control extension: no disposal, no transparency, delay in 1/100 s.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0);
        writeShort(out, Math.max(1, Math.round(delayMs / 10f)));
        out.write(0);
        out.write(0);
        // Image descriptor with a 256-entry local colour table.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x87);
        for (int i = 0; i < 256; i++) {
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        out.write(8); // LZW minimum code size
        writeSubBlocks(out, lzw(indices));
        out.write(0);
    }

    /** GIF LZW with 8-bit symbols: codes of 9 to 12 bits, packed least significant bit first. */
    static byte[] lzw(byte[] indices) {
        final int clearCode = 256;
        final int endCode = 257;
        final BitWriter bits = new BitWriter();
        final java.util.HashMap<Integer, Integer> table = new java.util.HashMap<>();
        int codeSize = 9;
        int nextCode = 258;
        bits.write(clearCode, codeSize);
        if (indices.length == 0) {
            bits.write(endCode, codeSize);
            return bits.toByteArray();
        }
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            final int k = indices[i] & 0xFF;
            final int key = (prefix << 8) | k;
            final Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
            if (nextCode < 4096) {
                table.put(key, nextCode++);
            } else {
                bits.write(clearCode, codeSize);
                table.clear();
                codeSize = 9;
                nextCode = 258;
            }
            prefix = k;
        }
        bits.write(prefix, codeSize);
        if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
            codeSize++;
        }
        bits.write(endCode, codeSize);
        return bits.toByteArray();
    }

    private static void writeSubBlocks(OutputStream out, byte[] data) throws IOException {
        for (int offset = 0; offset < data.length; offset += 255) {
            final int n = Math.min(255, data.length - offset);
            out.write(n);
            out.write(data, offset, n);
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        void write(int code, int size) {
            current |= code << count;
            count += size;
            while (count >= 8) {
                bytes.write(current & 0xFF);
                current >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            if (count > 0) {
                bytes.write(current & 0xFF);
                current = 0;
                count = 0;
            }
            return bytes.toByteArray();
        }
    }
}
