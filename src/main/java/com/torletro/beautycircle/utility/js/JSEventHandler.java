/*
 * Holds JavaScript events for a WebView until markReady completes readyFuture, then runs each
 * event's script on the main thread. The volatile closed flag is checked both when an event is
 * sent and when it is delivered. As a result, events sent after close, or still waiting when close
 * is called, are dropped.
 */
package com.torletro.beautycircle.utility.js;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import checks.Preconditions2;

public final class JSEventHandler {
    /**
     * Only markReady completes this future, so every event sent before then waits on it.
     */
    public final SettableFuture<Boolean> readyFuture = SettableFuture.create();
    public final WebView webView;
    public volatile boolean closed;

    public JSEventHandler(WebView webView) {
        this.webView = Preconditions2.checkNotNull(webView, "webView can't be null");
    }

    public void sendEvent(final JsEvent event) {
        if (closed) {
            return;
        }

        // Events are delivered on the main thread once the page is ready
        FutureCallbacks.addCallbackOn(readyFuture, new DefaultFutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Checked again here because close may run between queueing and delivery.
                if (closed) {
                    return;
                }

                webView.evaluateJavascript(event.toScript(), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The script's return value is only logged.
                        Log.debug("JSEventHandler", "javascript event " + event + " return " + value);
                    }
                });
            }
        }, CallingThread.MAIN);
    }

    public void close() {
        closed = true;
    }

    public void markReady() {
        readyFuture.set(true);
    }

    public interface JsEvent {
        String toScript();
    }
}
