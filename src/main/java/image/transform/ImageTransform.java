/*
 * Mutable holder for a graphics Matrix plus integer x and y offsets.
 */
package image.transform;

import android.graphics.Matrix;

public class ImageTransform
{
    public Matrix matrix;
    public int offsetX;
    public int offsetY;
}
