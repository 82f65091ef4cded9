/*
 * Re-exports six dimension resource ids from the app's R class as constants. Code that refers to
 * them by these names gets the same ids.
 */
package rr;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Dimension ids under the names w.CenterInsideCompareView and w.PfWebView use. */
public final class DimenResources {
    public static final int t1dp = R.dimen.t1dp;
    public static final int t6dp = R.dimen.t6dp;
    public static final int t12dp = R.dimen.t12dp;
    public static final int t15dp = R.dimen.t15dp;
    public static final int t25dp = R.dimen.t25dp;
    public static final int t60dp = R.dimen.t60dp;

    private DimenResources() {
    }
}
