package com.torletro.you.utility;

import android.util.Log;

/** The chat module's log: one line of the given parts under the tag. */
public final class ULogUtility {
    private ULogUtility() {
    }

    public static void writeLog(String tag, String... parts) {
        StringBuilder line = new StringBuilder();
        for (String part : parts) {
            line.append(part);
        }
        Log.w(tag, line.toString());
    }
}
