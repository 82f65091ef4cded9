package app.logging;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A developer log of the live player, messages or captions (LoggerFactory makes them; when the
 * developer setting is off they get disabledWriter, which drops every line).
 */
public abstract class LogWriter {
    /** Stamps lines and names log files. Not thread-safe: writers lock around it. */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US);

    /** Drops what it is given. */
    public static final LogWriter disabledWriter = new LogWriter() {
        @Override
        public void write(String content) {
        }

        @Override
        public void flush() {
        }
    };

    public abstract void write(String content);

    /** Writes out what is buffered. */
    public abstract void flush();

    /** Same as write. */
    public void log(String content) {
        write(content);
    }

    /** Writes out what is buffered, at the end of the log. */
    public void close() {
        flush();
    }
}
