package com.torletro.clgpuimage;

/**
 * Stand-in for the CLGPUImage library's left-right flip filter of the live preview (not served).
 * No GL: it keeps the flip mode it is given and, like every EffectFilter here, draws nothing.
 */
public class CLMakeupLiveLeftRightFlipFilter extends EffectFilter {

    public enum FLIP_MODE {
        FOR_PORTRAIT_ORIENTATION, FOR_LANDSCAPE_ORIENTATION
    }

    private FLIP_MODE flipMode = FLIP_MODE.FOR_PORTRAIT_ORIENTATION;

    public void setFlipMode(FLIP_MODE flipMode) {
        this.flipMode = flipMode;
    }

    public FLIP_MODE getFlipMode() {
        return flipMode;
    }
}
