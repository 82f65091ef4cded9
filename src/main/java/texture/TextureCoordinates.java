/*
 * Holds the four-corner texture coordinate tables for the full-frame quad and builds a copy of one
 * for a given rotation, with optional flips. getRotation picks a table, clones it, then swaps 0
 * and 1 on the x values for a horizontal flip and on the y values for a vertical one. forRotation
 * is the same call.
 */
package texture;

import com.torletro.clgpuimage.Rotation;

/**
 * Texture coordinates of the full-frame quad (bottom-left, bottom-right, top-left, top-right),
 * unrotated or turned and flipped for a frame's rotation.
 */
public final class TextureCoordinates {

    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    /**
     * DEFAULT and the three names after it all point to the same array object as
     * TEXTURE_NO_ROTATION, so a write through any of them changes each.
     */
    public static final float[] DEFAULT = TEXTURE_NO_ROTATION;
    public static final float[] DEFAULT_COORDINATES = TEXTURE_NO_ROTATION;
    public static final float[] DEFAULT_TEXTURE_COORDINATES = TEXTURE_NO_ROTATION;
    public static final float[] coords = TEXTURE_NO_ROTATION;

    private TextureCoordinates() {
    }

    /** A new array: the coordinates for the rotation, then flipped as asked. */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            case NORMAL:
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        // Cloned so that flips never alter the shared tables. Example: ROTATION_90 with
        // flipHorizontal turns {1,1, 1,0, 0,1, 0,0} into {0,1, 0,0, 1,1, 1,0}.
        float[] result = rotated.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = flip(result[i]);
            }
            if (flipVertical) {
                result[i + 1] = flip(result[i + 1]);
            }
        }
        return result;
    }

    public static float[] forRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return getRotation(rotation, flipHorizontal, flipVertical);
    }

    private static float flip(float value) {
        // Exact for the 0 and 1 values in these tables; any other value would map to 0.
        return value == 0.0f ? 1.0f : 0.0f;
    }
}
