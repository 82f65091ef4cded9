/*
 * Measures and places children inside a region of the layout given as integer edges on a grid of
 * aspectWidth by aspectHeight units, read from two styleables, where -1 marks any unset value.
 * onMeasure first measures children much like FrameLayout, sizing them to the region when this
 * layout matches its parent. If one measured side is zero it derives that side from the grid
 * ratio, then remeasureChildren measures every child again against the region size. onLayout
 * places each child by its gravity, either against the padded bounds or against the region once
 * childRight or childBottom is set.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.ArrayList;

public class ChildPosAndSizeFrameLayout extends ViewGroup {

	/**
	 * Filled by measureContent only when the incoming specs are not both EXACTLY; if it holds more
	 * than one child, those children are measured again against the final size.
	 */
	public final ArrayList<View> matchParentChildren = new ArrayList<>(1);

	/**
	 * Grid units per side, read in the constructor; -1 means unset, and a zero skips the aspect
	 * step in onMeasure.
	 */
	public int aspectWidth = -1;
	public int aspectHeight = -1;
	/**
	 * Region edges in grid units; scaleToParent uses them for the region size and layoutChildren
	 * uses childRight and childBottom for its offset.
	 */
	public int childLeft = -1;
	public int childTop = -1;
	public int childRight = -1;
	public int childBottom = -1;

	/**
	 * All three factories build ChildLayoutParams, which checkLayoutParams requires and the
	 * measure and layout code casts to.
	 */
	@Override
	public LayoutParams generateLayoutParams(LayoutParams p) {
		return new ChildLayoutParams(p);
	}

	@Override
	public ChildLayoutParams generateDefaultLayoutParams() {
		return new ChildLayoutParams(ChildLayoutParams.MATCH_PARENT, ChildLayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ChildLayoutParams(getContext(), attrs);
	}

	@Override
	public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ChildLayoutParams;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren(left, top, right, bottom);
	}

	public void layoutChildren(int left, int top, int right, int bottom) {
		final int count = getChildCount();

		final int parentLeft = getPaddingLeft();
		// Bounds are taken relative to this view's own origin, inside padding.
		final int parentRight = right - left - getPaddingRight();
		final int parentTop = getPaddingTop();
		final int parentBottom = bottom - top - getPaddingBottom();
		final int parentWidth = parentRight - parentLeft;
		final int parentHeight = parentBottom - parentTop;

		// Region size from scaleToParent: parent width 1000, grid 100 and childLeft 40 give 400.
		final int geometryWidth = scaleToParent(parentWidth, aspectWidth, childLeft, childRight);
		final int geometryHeight = scaleToParent(parentHeight, aspectHeight, childTop, childBottom);

		// The horizontal offset is taken from childRight and the vertical from childBottom,
		// measured from the padded edge. Example: width 1000, aspect 100, childRight 20, gives
		// 200 past the left padding.
		final int geometryLeft =	parentLeft + Math.round(parentWidth * (float) childRight / aspectWidth);
		final int geometryTop =	parentTop + Math.round(parentHeight * (float) childBottom / aspectHeight);

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final ChildLayoutParams lp = (ChildLayoutParams) child.getLayoutParams();

				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();

				int childLeft;
				int childTop;
				int gravity = lp.gravity;
				// A gravity of -1 means none was given, so it falls back to top-start.
				if (gravity == -1) {
					gravity = Gravity.TOP | Gravity.START;
				}

				// Zero is the left-to-right layout direction, so START always resolves to LEFT
				// here.
				final int layoutDirection = 0;
				final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
				final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

				// With childRight unset, horizontal placement is plain FrameLayout placement in
				// the padded bounds; otherwise it is placed within the region.
				if (childRight == -1) {
					switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
						case Gravity.CENTER_HORIZONTAL:
							// Centring in a 1000 px content width puts a 400 px child at
							// parentLeft + 300, shifted by leftMargin minus rightMargin.
							childLeft = parentLeft + (parentWidth - width) / 2 +
							            lp.leftMargin - lp.rightMargin;
							break;

						case Gravity.RIGHT:
							childLeft = parentRight - width - lp.rightMargin;
							break;

						case Gravity.LEFT:
						default:
							childLeft = parentLeft + lp.leftMargin;
					}
				} else {
					switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
						case Gravity.CENTER_HORIZONTAL:
							childLeft = geometryLeft + (geometryWidth - width) / 2 +
							            lp.leftMargin - lp.rightMargin;
							break;

						case Gravity.RIGHT:
							childLeft = geometryLeft + geometryWidth - width - lp.rightMargin;
							break;

						case Gravity.LEFT:
						default:
							childLeft = geometryLeft + lp.leftMargin;
					}
				}

				// Vertical placement follows the same rule, keyed on childBottom.
				if (childBottom == -1) {
					switch (verticalGravity) {
						case Gravity.CENTER_VERTICAL:
							childTop = parentTop + (parentHeight - height) / 2 +
							           lp.topMargin - lp.bottomMargin;
							break;

						case Gravity.BOTTOM:
							childTop = parentBottom - height - lp.bottomMargin;
							break;

						case Gravity.TOP:
						default:
							childTop = parentTop + lp.topMargin;
					}
				} else {
					switch (verticalGravity) {
						case Gravity.CENTER_VERTICAL:
							childTop = geometryTop + (geometryHeight - height) / 2 +
							           lp.topMargin - lp.bottomMargin;
							break;

						case Gravity.BOTTOM:
							childTop = geometryTop + geometryHeight - height - lp.bottomMargin;
							break;

						case Gravity.TOP:
						default:
							childTop = geometryTop + lp.topMargin;
					}
				}

				// Uses the measured size as is; the child is not clipped to the region.
				child.layout(childLeft, childTop, childLeft + width, childTop + height);
			}
		}
	}

	/**
	 * Returns size unchanged when the grid or both edges are unset; with only craftedMax it
	 * returns the share left after it (1000, 100, −1, 20 gives 800), otherwise the craftedMin
	 * share (1000, 100, 40, any gives 400) and craftedMax is ignored.
	 */
	public static
	int scaleToParent(int size, int sourceRoot, int craftedMin, int craftedMax) {
		if (sourceRoot == -1) {
			return size;
		}
		if (craftedMin == -1) {
			if (craftedMax == -1) {
				return size;
			}
			return Math.round(size * (float) (sourceRoot - craftedMax) / sourceRoot);
		}
		return Math.round(size * (float) craftedMin / sourceRoot);
	}

	/**
	 * Runs after onMeasure has fixed this view's size and measures children against the region
	 * rather than the whole content area.
	 */
	public final void remeasureChildren() {
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();

		final int counterMeasurationWidth = width - getPaddingLeft() - getPaddingRight();
		final int counterMeasurementHeight = height - getPaddingTop() - getPaddingBottom();

		final int parentWidth = scaleToParent(counterMeasurationWidth, aspectWidth, childLeft, childRight);
		final int parentHeight = scaleToParent(counterMeasurementHeight, aspectHeight, childTop, childBottom);

		final ViewGroup.LayoutParams parentParams = getLayoutParams();
		// Needs this view's layout params to be set; MATCH_PARENT gives an EXACTLY spec, any other
		// value an UNSPECIFIED one carrying the region size.
		final int parentWidthSpec = parentParams.width == ViewGroup.LayoutParams.MATCH_PARENT
		                            ? MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY)
		                            : MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED);
		final int parentHeightSpec = parentParams.height == ViewGroup.LayoutParams.MATCH_PARENT
		                             ? MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
	                                 : MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED);
		measureChildren(parentWidthSpec, parentHeightSpec);
	}

	public void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;
		int maxWidth = 0;
		int childState = 0;

		final int count = getChildCount();
		// As in FrameLayout, MATCH_PARENT children only need a second pass when this view's size
		// is not fixed in both directions.
		final boolean measureMatchParentChildren =
				MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ||
				MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
		matchParentChildren.clear();

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int lpWidth = getLayoutParams().width;
		int lpHeight = getLayoutParams().height;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
                // The branches depend on this layout's own width and height params, not the
                // child's; the region size becomes the parent spec, and measureChildWithMargins
                // still applies the child's params, padding and margins.
                if (lpWidth == LayoutParams.MATCH_PARENT && lpHeight == LayoutParams.WRAP_CONTENT) {
	                int scaledWidth = scaleToParent(widthSize, aspectWidth, childLeft, childRight);
	                measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY), 0, 0, 0);
                } else if (lpWidth == LayoutParams.WRAP_CONTENT && lpHeight == LayoutParams.MATCH_PARENT) {
                    int scaledHeight = scaleToParent(heightSize, aspectHeight, childTop, childBottom);
	                measureChildWithMargins(child, 0, 0, MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY), 0);
                } else if (lpWidth == LayoutParams.MATCH_PARENT && lpHeight == LayoutParams.MATCH_PARENT) {
	                int scaledWidth = scaleToParent(widthSize, aspectWidth, childLeft, childRight);
	                int scaledHeight = scaleToParent(heightSize, aspectHeight, childTop, childBottom);

	                measureChildWithMargins(child,
			                MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY), 0,
			                MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY), 0);
                } else if (lpWidth == LayoutParams.WRAP_CONTENT && lpHeight == LayoutParams.WRAP_CONTENT) {
		            // A spec of 0 is UNSPECIFIED with size 0, so the child picks its own size.
		            measureChildWithMargins(child, 0, 0, 0, 0);
	            } else {
			        // Any other pair, such as fixed pixel sizes, passes the incoming specs on
			        // unchanged.
			        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
		        }

				final ChildLayoutParams lp = (ChildLayoutParams) child.getLayoutParams();
				// Tracks the largest child extent including margins; padding is added after the
				// loop.
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
				childState = combineMeasuredStates(childState, child.getMeasuredState());
				if (measureMatchParentChildren) {
					if (lp.width == ChildLayoutParams.MATCH_PARENT || lp.height == ChildLayoutParams.MATCH_PARENT) {
						matchParentChildren.add(child);
					}
				}
			}
		}

		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();

		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

		// Child states merge into the result, with the height state shifted as View's API
		// requires.
		setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
		                     resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

		int matchParentCount = matchParentChildren.size();
		// Matches FrameLayout: a single MATCH_PARENT child is already measured correctly.
		if (matchParentCount > 1) {
			for (int i = 0; i < matchParentCount; i++) {
				final View child = matchParentChildren.get(i);
				final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

				final int childWidthMeasureSpec;
				if (lp.width == ChildLayoutParams.MATCH_PARENT) {
					final int width = getMeasuredWidth() - lp.leftMargin - lp.rightMargin;
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				} else {
					childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
				}

				final int childHeightMeasureSpec;
				if (lp.height == ChildLayoutParams.MATCH_PARENT) {
					final int height = getMeasuredHeight() - lp.topMargin - lp.bottomMargin;
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
				} else {
					childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
				}

				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureContent(widthMeasureSpec, heightMeasureSpec);

		// 第二遍才调整大小
		final int ideaWidth = aspectWidth;
		final int ideaHeight = aspectHeight;
		// A zero grid value ends measuring after the first pass. With both still -1 the ratio is
		// 1, so a zero side becomes equal to the other. With a 16 by 9 grid, width 1080 and height
		// 0, the height becomes round(1080 × 9 / 16) = 608.
		if (0 == ideaWidth || 0 == ideaHeight) { return; }

		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		if (0 == height && 0 != width) {
			setMeasuredDimension(width, (int) Math.round(width * ((double) ideaHeight / ideaWidth)));
		} else if (0 == width && 0 != height) {
			setMeasuredDimension((int) Math.round(height * ((double) ideaWidth / ideaHeight)), height);
		}

		// Runs on each measure that passes the zero check, whether or not the size changed.
		remeasureChildren();
	}

	@Override
	public void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec's size and the height spec's size (held in mode) are used as given;
		// MATCH_PARENT children get EXACTLY those sizes minus margins only, and others go through
		// getChildMeasureSpec.
		final int size = MeasureSpec.getSize(widthMeasureSpec);
		final int mode = MeasureSpec.getSize(heightMeasureSpec);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

				final int childWidthMeasureSpec;
				if (lp.width == ChildLayoutParams.MATCH_PARENT) {
					final int width = size - lp.leftMargin - lp.rightMargin;
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				} else {
					childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
				}

				final int childHeightMeasureSpec;
				if (lp.height == ChildLayoutParams.MATCH_PARENT) {
					final int height = mode - lp.topMargin - lp.bottomMargin;
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
				} else {
					childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
				}

				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}
	}

	public ChildPosAndSizeFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChildPosAndSizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Missing attributes fall back to -1, the unset marker the rest of the class tests for.
		final TypedArray sizeArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioLayoutArgs);
		aspectWidth = sizeArray.getInteger(1, -1);
		aspectHeight = sizeArray.getInteger(0, -1);
		sizeArray.recycle();

		final TypedArray posArray = context.obtainStyledAttributes(attrs, R.styleable.ChildPosAndSizeLayoutArgs);
		childLeft = posArray.getInteger(3, -1);
		childTop = posArray.getInteger(0, -1);
		childRight = posArray.getInteger(1, -1);
		childBottom = posArray.getInteger(2, -1);
		posArray.recycle();
	}

	/**
	 * Adds nothing to FrameLayout.LayoutParams; gravity and margins come from it.
	 */
	public static class ChildLayoutParams extends FrameLayout.LayoutParams {

		public ChildLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public ChildLayoutParams(int width, int height) {
			super(width, height);
		}

		public ChildLayoutParams(LayoutParams source) {
			super(source);
		}
	}
}
