package storage;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a file safely: the bytes go to a temporary file beside the target, finish() runs the
 * verifiers on it and only then moves it into place. Closed without finish() (a failed copy),
 * the temporary file is deleted and the target is left as it was.
 */
public final class SkuCacheHelper extends OutputStream implements AutoCloseable {
    /** Checks a finished file; throws to refuse it. */
    public interface Verifier {
        void verify(File file) throws IOException;
    }

    public final File target;
    public final File temp;
    private final OutputStream out;
    private final List<Verifier> verifiers = new ArrayList<>();
    private boolean finished;
    private boolean closed;

    public SkuCacheHelper(@NonNull File target) throws IOException {
        this.target = target;
        this.temp = new File(target.getPath() + ".part");
        this.out = new FileOutputStream(temp);
    }

    public void addVerifier(@NonNull Verifier verifier) {
        verifiers.add(verifier);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Verifies the written file and moves it over the target.
     */
    public void finish() throws IOException {
        out.close();
        for (Verifier v : verifiers) {
            v.verify(temp);
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("can't replace " + target);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("can't move " + temp + " to " + target);
        }
        finished = true;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        out.close();
        if (!finished) {
            temp.delete();
        }
    }
}
