package charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charsets the app reads and writes text in. */
public final class Charsets2 {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    /** Server replies and cached pages are UTF-8. */
    public static final Charset DEFAULT = UTF_8;

    private Charsets2() {
    }
}
