package app.storage;

import java.io.IOException;
import java.io.OutputStream;

/** Opens the stream an encoder writes a file's bytes into (ImageCodec.saveBitmap/saveBuffer). */
public interface OutputStreamProvider {
    OutputStream openOutputStream(String path) throws IOException;
}
