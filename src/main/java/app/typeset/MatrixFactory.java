/*
 * Builds android.graphics.Matrix objects, either from raw affine coefficients or by fitting one
 * origin-based rectangle into another.
 */
package app.typeset;

import android.graphics.Matrix;
import android.graphics.RectF;

public class MatrixFactory {

    public static Matrix matrixFromValues(float x1, float x2, float x3, float y1, float y2, float y3) {
        Matrix matrix = new Matrix();
        float[] values = new float[9];
        // Fills Android's row-major order (scaleX, skewX, transX, skewY, scaleY, transY), so x' =
        // x1*x + x3*y + y2 and y' = x2*x + y1*y + y3.
        values[0] = x1;
        values[1] = x3;
        values[2] = y2;
        values[3] = x2;
        values[4] = y1;
        values[5] = y3;
        values[6] = 0.f;
        values[7] = 0.f;
        values[8] = 1.f;
        matrix.setValues(values);
        return matrix;
    }

    public static Matrix fillRectMatrix(float innerWidth, float innerHeight, float outerWidth, float outerHeight) {
        Matrix matrix = new Matrix();
        RectF innerRect = new RectF(0.f, 0.f, innerWidth, innerHeight);
        RectF outerRect = new RectF(0.f, 0.f, outerWidth, outerHeight);
        // FILL scales each axis separately: fitting 100x50 into 200x200 gives scales of 2 and 4.
        matrix.setRectToRect(innerRect, outerRect, Matrix.ScaleToFit.FILL);
        return matrix;
    }

    public static Matrix centerRectMatrix(float innerWidth, float innerHeight, float outerWidth, float outerHeight) {
        Matrix matrix = new Matrix();
        RectF innerRect = new RectF(0.f, 0.f, innerWidth, innerHeight);
        RectF outerRect = new RectF(0.f, 0.f, outerWidth, outerHeight);
        // CENTER keeps the aspect ratio: the same case uses a scale of 2 on both axes and shifts y
        // by 50.
        matrix.setRectToRect(innerRect, outerRect, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    public static RectF createRect(float x, float y, float w, float h) {
        return new RectF(x, y, x + w, y + h);
    }
}
