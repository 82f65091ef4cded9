/*
 * Contract for animated drawing: a target is sized, can be reset, supplies its animator, receives
 * its updates and draws onto a canvas.
 */
package ui.animation;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.Nullable;

public interface AnimationTarget extends ValueAnimator.AnimatorUpdateListener
{
	void setSize(int width, int height);

	void onReset();

	ValueAnimator getAnimator();

	void draw(Canvas canvas, @Nullable Paint paint);
}
