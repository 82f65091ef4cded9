/*
 * A singleton StreamCodec that wraps streams in java.util.zip GZIP streams. It rethrows the
 * IOException their constructors can raise through Exceptions.propagate.
 */
package com.pf.common.io;

import codec.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.util.Exceptions;

public enum GZIPStreamCodec implements StreamCodec {
    INSTANCE;

    @Override
    public OutputStream wrapOutput(final OutputStream out) {
        try {
            // This constructor writes the GZIP header to out at once, which is why it can fail.
            return new GZIPOutputStream(out);
        }
        catch (IOException e) {
            throw Exceptions.propagate(e);
        }
    }

    @Override
    public InputStream wrapInput(final InputStream in) {
        try {
            // The constructor reads and checks the header here, with a 4 × 1024 × 1024 =
            // 4,194,304-byte input buffer.
            return new GZIPInputStream(in, 4 * 1024 * 1024);
        }
        catch (IOException e) {
            throw Exceptions.propagate(e);
        }
    }

    @Override
    public String toString() {
        return "GZIPStreamCodec";
    }
}
