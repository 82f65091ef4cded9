package com.pf.common.debug;

/**
 * Passed to a log call only to record the stack trace of where it was made; nothing failed.
 */
public class NotAnError extends Throwable {

    public NotAnError() {
        super("not an error");
    }

    public NotAnError(String message) {
        super(message);
    }
}
