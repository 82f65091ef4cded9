/*
 * Completion callback for the live look started by ApplyLookCallback. Success and failure do
 * nothing. cleanup closes the session and then runs the page's redirect.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import app.futures.DefaultFutureCallback;

public class FinishCallback extends DefaultFutureCallback<Void> {
    public final ApplyLookCallback outer ;

    public FinishCallback(ApplyLookCallback outer) {
        this.outer = outer;
        
    }

    @Override
    public void cleanup() {
        outer.finish();
        outer.page.redirect(outer.activity);
    }

    @Override
    public void onSuccess(Void value) {
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
