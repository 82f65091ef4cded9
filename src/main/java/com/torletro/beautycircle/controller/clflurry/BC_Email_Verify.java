package com.torletro.beautycircle.controller.clflurry;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

/**
 * The account's e-mail verification: its button shown or pressed, on which page and from where.
 * The event is sent on construction.
 */
public class BC_Email_Verify extends EventLogger {

    public enum Operation {
        show, verify_email_button
    }

    public enum PageType {
        verify_email
    }

    public BC_Email_Verify(Operation operation, PageType pageType, String sourceType) {
        super("BC_Email_Verify");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation.toString());
        params.put("pagetype", pageType.toString());
        params.put("source_type", sourceType);
        params.put("ver", "1");

        setParams(params);
        send();
    }
}
