package codec;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps streams to encode what is written and decode what is read (compression, ciphers). The
 * defaults hand the streams back unchanged, so an implementation that overrides nothing is the
 * no-op codec.
 */
public interface StreamCodec {

    default OutputStream wrapOutput(OutputStream out) {
        return out;
    }

    default InputStream wrapInput(InputStream in) {
        return in;
    }
}
