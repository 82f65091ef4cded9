package codec;

import androidx.annotation.NonNull;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes through to the wrapped stream; closing it only flushes, so a codec stream stacked
 * on top can be closed (finishing its output) while the caller keeps the wrapped stream open.
 */
public class OutputStreamWrapper extends FilterOutputStream {

    public OutputStreamWrapper(@NonNull OutputStream out) {
        super(out);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        flush();
    }
}
