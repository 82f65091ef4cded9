package com.torletro.beautycircle.controller.clflurry;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

/** "BC_Message_Page": the community's message (notifications) page was shown; constructing the event sends it. */
public final class BCMessagePageEvent {
    public static final String NAME = "BC_Message_Page";

    public enum Operation {
        show
    }

    public BCMessagePageEvent(Operation operation) {
        final Map<String, String> params = new HashMap<>();
        params.put("operation", operation.name());
        EventLogger.logEvent(NAME, params);
    }
}
