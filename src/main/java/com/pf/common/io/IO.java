package com.pf.common.io;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Stream and path helpers.
 */
public final class IO {

    private static final String TAG = "IO";
    private static final int BUFFER_SIZE = 8192;

    private IO() {
    }

    /** Closes each non-null closeable in order; a failure is logged and the rest still close. */
    public static void closeQuietly(@Nullable Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable c : closeables) {
            close(c);
        }
    }

    /** Closes c if it is not null; a failure to close is logged, not thrown. */
    public static void close(@Nullable Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            Log.warnThrowable(TAG, "close failed", t);
        }
    }

    /** Copies all of in to out and returns the byte count; neither stream is closed. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /** As {@link #copy(InputStream, OutputStream)}, then closes both streams when closeStreams is set. */
    public static long copy(InputStream in, OutputStream out, boolean closeStreams) throws IOException {
        try {
            return copy(in, out);
        } finally {
            if (closeStreams) closeQuietly(in, out);
        }
    }

    /** The path with one trailing separator; null stays null. */
    public static String ensureTrailingSeparator(String path) {
        if (path == null || path.endsWith(File.separator)) return path;
        return path + File.separator;
    }

    public static String withTrailingSeparator(String path) {
        return ensureTrailingSeparator(path);
    }

    public static String withSeparator(String path) {
        return ensureTrailingSeparator(path);
    }

    public static String toFolderPath(String path) {
        return ensureTrailingSeparator(path);
    }

    public static WritableByteChannel toWritableChannel(OutputStream out) {
        return Channels.newChannel(out);
    }

    public static ReadableByteChannel toReadableChannel(InputStream in) {
        return Channels.newChannel(in);
    }

    /** Writes every remaining byte of buffer to channel. */
    public static void write(WritableByteChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    /** Fills the remaining space of buffer from channel; ending early is an IOException. */
    public static void read(ReadableByteChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new IOException("unexpected end of stream, " + buffer.remaining() + " bytes missing");
            }
        }
    }
}
