/*
 * Builds the "BC_BIPA_Dialog" event, version "1", from the dialog operation; constructing it only
 * prepares the event, and send() hands it to logAsync.
 */
package com.torletro.beautycircle.controller.clflurry;

import java.util.Map;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

/**
 * The beauty circle's BIPA consent dialog: shown, agreed or cancelled.
 */
public class BipaDialogEvent extends FlurryEvent {

    public enum Operation {
        show, agree, cancel
    }

    public BipaDialogEvent(Operation operation) {
        super("BC_BIPA_Dialog", "1");
        final Map<String, String> params = newOperationParams(operation.toString());
        mergeSessionParams(params);
    }

    public void send() {
        logAsync();
    }
}
