/*
 * Draws a focus indicator bitmap stretched over a square centred on a chosen point. loadBitmaps
 * decodes the neutral, error and ok images once, and a non-null currentBitmap marks them as
 * loaded. showFocusArea shows the neutral image and cancels any pending hide. showResult switches
 * to the ok or error image and hides the view 1000 ms later, and hideImmediately hides it at once.
 * setFocusCenter depends on loadBitmaps, since the half size stays 0 until it runs.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class FocusAreaView extends View
{
	/**
	 * Indexes 0, 1 and 2 are read by loadBitmaps as neutral, error and ok.
	 */
	public static final int[] focusDrawableIds = new int[] {R.drawable.focus, R.drawable.focus_error, R.drawable.focus_ok};

	public final RectF focusRect = new RectF();
	/**
	 * Created on the constructing thread, so the delayed hide runs on that thread's looper.
	 */
	public final Handler handler = new Handler();

	public Bitmap currentBitmap, focusBitmap, focusErrorBitmap, focusOkBitmap;
	/**
	 * Half the side of the focus square in pixels.
	 */
	public float extendHalfWidthHeight;
	public boolean visible;

	public FocusAreaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FocusAreaView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public final Runnable hideRunnable = new Runnable() {
		@Override
		public void run()
		{
			visible = false;
			invalidate();
		}
	};

	public void hideImmediately()
	{
		handler.removeCallbacks(hideRunnable);
		hideRunnable.run();
	}

	public void loadBitmaps()
	{
		// Already loaded, so decoding again is skipped.
		if(currentBitmap != null)
		{
			return;
		}
		final Resources res = getResources();
		focusBitmap = BitmapFactory.decodeResource(res, focusDrawableIds[0]);
		focusErrorBitmap = BitmapFactory.decodeResource(res, focusDrawableIds[1]);
		focusOkBitmap = BitmapFactory.decodeResource(res, focusDrawableIds[2]);

		currentBitmap = focusBitmap;
		extendHalfWidthHeight = res.getDimensionPixelSize(R.dimen.focus_area_extend_half_width_height);
	}

	/**
	 * Nulls all four references, so onDraw stops drawing and loadBitmaps can decode again.
	 */
	public void recycleBitmaps()
	{
		if(currentBitmap == null)
		{
			return;
		}
		focusBitmap.recycle();
		focusErrorBitmap.recycle();
		focusOkBitmap.recycle();
		currentBitmap = focusBitmap = focusErrorBitmap = focusOkBitmap = null;
	}

	public RectF getFocusRect()
	{
		return focusRect;
	}

	public void setFocusCenter(float cx, float cy)
	{
		// Example: a half size of 40 at centre (100, 200) gives the rect 60, 160, 140, 240.
		focusRect.set(cx - extendHalfWidthHeight, cy - extendHalfWidthHeight, cx + extendHalfWidthHeight, cy + extendHalfWidthHeight);
	}

	public void showFocusArea()
	{
		visible = true;
		currentBitmap = focusBitmap;
		// Cancels a hide left from an earlier showResult, so the new focus is not hidden early.
		handler.removeCallbacks(hideRunnable);
		this.postInvalidate();
	}

	public void showResult(boolean success)
	{
		if(success)
		{
			currentBitmap = focusOkBitmap;
		}
		else
		{
			currentBitmap = focusErrorBitmap;
		}
		this.postInvalidate();

		handler.postDelayed(hideRunnable, 1000);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if(!visible || currentBitmap == null)
		{
			return;
		}
		// A null source rect draws the whole bitmap scaled into focusRect.
		canvas.drawBitmap(currentBitmap, null, focusRect, null);
	}
}
