// Stand-in for the PF ads module's view result (com.lanroRel; module not in this build): the ad
// view an ad rendered into a container, or why it did not.
package com.lanroRel;

import android.view.View;

public final class PFAdViewResult {
    public enum ViewError {
        NO_ERROR, AD_NULL, AD_EXPIRED, AD_NOT_READY
    }

    public ViewError error = ViewError.NO_ERROR;
    public View view;

    public static PFAdViewResult create() {
        return new PFAdViewResult();
    }

    public static PFAdViewResult newResult() {
        return new PFAdViewResult();
    }

    public PFAdViewResult setError(ViewError error) {
        this.error = error;
        return this;
    }

    public PFAdViewResult withError(ViewError error) {
        return setError(error);
    }

    public PFAdViewResult setView(View view) {
        this.view = view;
        return this;
    }
}
