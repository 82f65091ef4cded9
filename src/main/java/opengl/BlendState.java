package opengl;

import android.opengl.GLES20;

/**
 * A GL blend setting for one draw: ofUniform keeps the blend state in force and sets the given one
 * (the same factors for colour and alpha); apply puts the kept state back once the draw is done.
 */
public final class BlendState {
    public final boolean enabled;
    public final int sourceFactor;
    public final int destinationFactor;

    private BlendState(boolean enabled, int sourceFactor, int destinationFactor) {
        this.enabled = enabled;
        this.sourceFactor = sourceFactor;
        this.destinationFactor = destinationFactor;
    }

    public static BlendState ofUniform(boolean enabled, int sourceFactor, int destinationFactor) {
        int[] factors = new int[2];
        GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_RGB, factors, 0);
        GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_RGB, factors, 1);
        BlendState previous = new BlendState(GLES20.glIsEnabled(GLES20.GL_BLEND), factors[0], factors[1]);
        new BlendState(enabled, sourceFactor, destinationFactor).apply();
        return previous;
    }

    public void apply() {
        if (enabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glBlendFunc(sourceFactor, destinationFactor);
    }
}
