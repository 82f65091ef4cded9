/*
 * Copies thirteen dimension resource ids from the generated R class into constants of the same
 * names. Each value is only the resource id, so a pixel size still has to be read through Android
 * Resources with it.
 */
package app.resources;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Dimension ids under the names the code reads them by; each is R.dimen's.
 */
public final class DimenIds {
    public static final int f360dp = R.dimen.f360dp;
    public static final int f90dp = R.dimen.f90dp;
    public static final int t2dp = R.dimen.t2dp;
    public static final int t8dp = R.dimen.t8dp;
    public static final int t5dp = R.dimen.t5dp;
    public static final int t59dp = R.dimen.t59dp;
    public static final int t90dp = R.dimen.t90dp;
    public static final int t14dp = R.dimen.t14dp;
    public static final int t112dp = R.dimen.t112dp;
    public static final int t10dp = R.dimen.t10dp;
    public static final int t50dp = R.dimen.t50dp;
    public static final int t12dp = R.dimen.t12dp;
    public static final int t40dp = R.dimen.t40dp;

    /**
     * Never instantiated; the class only holds constants.
     */
    private DimenIds() {
    }
}
