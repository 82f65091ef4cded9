package logging;

import com.pf.common.utility.Log;

/**
 * A logger that writes every line under one name, so a subsystem's lines (such as the in-app
 * billing log) can be picked out of the log.
 */
public final class NamedLogger {
    private final String name;

    public NamedLogger(String name) {
        this.name = name;
    }

    public void info(String message) {
        Log.info(name, message);
    }

    public void error(String message) {
        Log.error(name, message);
    }
}
