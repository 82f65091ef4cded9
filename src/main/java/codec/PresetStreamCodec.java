package codec;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Deflate compression at a preset level: FAST (best speed), DEFAULT, BEST (smallest output).
 * Every preset reads what any of them wrote.
 */
public enum PresetStreamCodec implements StreamCodec {
    FAST(Deflater.BEST_SPEED),
    DEFAULT(Deflater.DEFAULT_COMPRESSION),
    BEST(Deflater.BEST_COMPRESSION);

    public final int level;

    PresetStreamCodec(int level) {
        this.level = level;
    }

    @Override
    public OutputStream wrapOutput(OutputStream out) {
        // The deflater is released when the returned stream is closed.
        return new DeflaterOutputStream(out, new Deflater(level), true) {
            @Override
            public void close() throws java.io.IOException {
                try {
                    super.close();
                } finally {
                    def.end();
                }
            }
        };
    }

    @Override
    public InputStream wrapInput(InputStream in) {
        // The inflater is released when the returned stream is closed.
        return new InflaterInputStream(in, new Inflater()) {
            @Override
            public void close() throws java.io.IOException {
                try {
                    super.close();
                } finally {
                    inf.end();
                }
            }
        };
    }
}
