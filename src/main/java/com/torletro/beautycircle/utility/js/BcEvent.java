/*
 * Wraps a model as a JavaScript event for the page's sendBCEvent function and sends it through a
 * JSEventHandler, which delays delivery until the page is ready.
 */
package com.torletro.beautycircle.utility.js;

import androidx.annotation.NonNull;

import com.renvivel.model.Model;

public class BcEvent implements JSEventHandler.JsEvent {
    public final Model model;

    public BcEvent(Model model) {
        this.model = model;
    }

    @Override
    public final String toScript() {
        // The model is inlined as JSON into the call, giving a script such as
        // javascript:sendBCEvent({...}).
        return "javascript:sendBCEvent(" + Model.toJson(model) + ")";
    }

    public static void sendBcEvent(@NonNull JSEventHandler eventHandler, Model model) {
        eventHandler.sendEvent(new BcEvent(model));
    }
}
