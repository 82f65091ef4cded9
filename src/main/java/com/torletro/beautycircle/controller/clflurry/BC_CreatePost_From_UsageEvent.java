package com.torletro.beautycircle.controller.clflurry;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

/**
 * A post editor was opened: from where ("trending", "contest", "result_page", ...). The screens
 * that share into the community set the source first; send reports it with the button used.
 */
public final class BC_CreatePost_From_UsageEvent {
    public static final String NAME = "BC_CreatePost_From_Usage";

    /** Where the next post is made from. */
    @Nullable
    public static String source;

    private BC_CreatePost_From_UsageEvent() {
    }

    public static void setSource(@Nullable String from) {
        source = from;
    }

    public static void send(String from) {
        final Map<String, String> params = new HashMap<>();
        params.put("from", from);
        if (source != null) {
            params.put("source", source);
        }
        EventLogger.logEvent(NAME, params);
    }
}
