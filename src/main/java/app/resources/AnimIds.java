package app.resources;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Animation resource ids the code names through this table. */
public final class AnimIds {
    public static final int bc_slide_up = R.anim.bc_slide_up;

    private AnimIds() {
    }
}
