/*
 * Turns animator updates into a transform matrix: a subclass fills a matrix on each frame, and
 * getMatrix hands out a copy of the latest one.
 */
package ui.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

public abstract class MatrixAnimationTarget extends SizedAnimationTarget
{
    public final Matrix appliedMatrix = new Matrix();
    public final Matrix outputMatrix = new Matrix();
    public final Matrix tempMatrix = new Matrix();

    @SuppressWarnings("WeakerAccess")
    @WorkerThread
    abstract public void applyAnimation(ValueAnimator animation, Matrix m);

    @UiThread
    public final Matrix getMatrix()
    {
        // The same outputMatrix object is returned on every call, and its contents change on the
        // next call.
        outputMatrix.set(appliedMatrix);
        return outputMatrix;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation)
    {
        // Compute into a scratch matrix, then publish the result
        applyAnimation(animation, tempMatrix);
        // The subclass writes only into tempMatrix, so appliedMatrix changes only by copying a
        // finished result.
        appliedMatrix.set(tempMatrix);
    }
}
