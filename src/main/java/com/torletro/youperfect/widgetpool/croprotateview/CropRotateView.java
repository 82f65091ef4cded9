/*
 * Runs an Android view for cropping and rotating a bitmap. It draws the image dimmed, with a
 * bright crop window, a grid and handles over it, and turns touch gestures into changes to a small
 * set of shared public fields. The crop state lives in mainDegree, subDegree,
 * regionWidth/regionHeight, focusX/focusY, mirrorX/mirrorY and cropRegionMove, held as bitmap
 * fractions or degrees, and onDraw passes them to the static drawCropView. Touches go through
 * onTouchEvent to a GestureDetector and a ScaleGestureDetector that share TouchGestureListener,
 * whose CropGeometry must be refreshed by update() before any view-space math. On release, pending
 * edge offsets are folded into region size and focus by a ValueAnimator whose
 * CropAnimationListener writes each frame back to the fields, and listeners hear about touch,
 * degree and crop end through posted callbacks.
 */
package com.torletro.youperfect.widgetpool.croprotateview;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnticipateInterpolator;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.common.AnimatorEventAdapter;
import app.common.IntSize;
import app.cpu.DebugFlags;
import app.util.ResourceUtils;

import com.pf.common.utility.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * State is kept in public fields that the inner gesture and animation listeners read and write
 * directly. A change to their units (fractions of the bitmap for sizes and focus, degrees for
 * angles) must be made everywhere they are read: CropGeometry, computeCorners, drawCropView,
 * computeCropRect and onTouchEvent.
 */
public class CropRotateView extends View {

    /**
     * Property names for the PropertyValuesHolder entries. CropAnimationListener looks each one up
     * by name, so an animator only needs to carry the ones it changes.
     */
    private static final String PROP_CROP_REGION_WIDTH = "PROP_CROP_REGION_WIDTH";
    private static final String PROP_CROP_REGION_HEIGHT = "PROP_CROP_REGION_HEIGHT";
    private static final String PROP_MIRROR_X = "PROP_MIRROR_X";
    private static final String PROP_MIRROR_Y = "PROP_MIRROR_Y";
    private static final String PROP_FOCUS_X = "PROP_FOCUS_X";
    private static final String PROP_FOCUS_Y = "PROP_FOCUS_Y";
    private static final String PROP_CROP_REGION_MOVE_LEFT = "PROP_CROP_REGION_MOVE_LEFT";
    private static final String PROP_CROP_REGION_MOVE_TOP = "PROP_CROP_REGION_MOVE_TOP";
    private static final String PROP_CROP_REGION_MOVE_RIGHT = "PROP_CROP_REGION_MOVE_RIGHT";
    private static final String PROP_CROP_REGION_MOVE_BOTTOM = "PROP_CROP_REGION_MOVE_BOTTOM";
    private static final String PROP_MAIN_DEGREE = "PROP_MAIN_DEGREE";
    private static final String PROP_SUB_DEGREE = "PROP_SUB_DEGREE";
    /**
     * Grid alpha property, animated only by animateRuler and read by RulerAnimationListener.
     */
    private static final String PROP_RULER_ALPHA = "PROP_RULER_ALPHA";

    /**
     * define those available capture region
     * FREE value mean, free ratio of capture region
     */
    public enum CropRegionMode {
        /**
         * ORIGINAL and FREE are not used as ratios: applyCropRegion and setCropRegionMode test for
         * these two modes first and give both a full 1 by 1 region.
         */
        ORIGINAL(0f),
        FREE(-1f),
        SQUARE(1f),
        R2x3(2f / 3f), //height = 3 / 2 * width
        R3x2(3f / 2f), //height = 2 / 3 * width
        R3x4(3f / 4f), //height = 4 / 3 * width
        R4x3(4f / 3f), //height = 3 / 4 * width
        R9x16(9f / 16f), //height = 16 / 9 * width
        R16x9(16f / 9f), //height = 9 / 16 * width
        R9x17(9f / 17f), //height = 17 / 9 * width
        R17x9(17f / 9f), //height = 9 / 17 * width
        R4x5(4f / 5f), //height = 5 / 4 * width
        ;

        /**
         * Width divided by height of the wanted crop in pixels. For example, R16x9 gives 1.778, so
         * on a 4000x3000 image applyCropRegion keeps full width and sets region height to 1.333 /
         * 1.778 = 0.75, which is 4000x2250.
         */
        public final float ratio;

        CropRegionMode(float ratio) {
            this.ratio = ratio;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RotateDirection {
    }

    /**
     * CROP_ONLY turns off pinch zoom, tilt and edge dragging. It fits the whole bitmap rather than
     * the crop region when drawing, and it hides the border, corner dots and edge handles.
     */
    public enum CropMethodMode {
        CROP_ONLY,
        CROP_AND_ROTATE
    }

    /**
     * Image being cropped. onDraw, CropGeometry.update and applyCropRegion cope with null, but
     * getCropRatio and setCropRegionMode with a fixed-ratio mode read its size directly and need
     * it set.
     */
    public Bitmap bitmap;
    public OverlayPaints overlayPaints = new OverlayPaints();
    /**
     * Alpha of the black layer laid over the image outside the crop window, from 0 to 1. onDraw
     * converts it to 0..255 on every frame.
     */
    public float overlayAlpha = 0.5f;

    public float padding = 20; // main panel's padding with the application border, unit:pixel

    /**
     * image focus and edge
     */
    public int mainDegree = 0;
    /**
     * Fine tilt in degrees. It is added to mainDegree when drawing the image but not when drawing
     * the crop window, so the image turns beneath a window that follows only mainDegree.
     */
    public int subDegree = 0;
    /**
     * Crop size as fractions of the bitmap width and height, in the image's own axes; 1 means the
     * full side.
     */
    public float regionWidth = 1f;
    public float regionHeight = 1f;
    /**
     * Mirror factors, 1 or -1, used as scale signs when drawing and as signs on focus moves.
     * animateCropRegion passes them through the values in between.
     */
    public float mirrorX = 1f;
    public float mirrorY = 1f;
    /**
     * Crop centre as a fraction of the bitmap. With no tilt, onScroll keeps it at least half the
     * region away from each side.
     */
    public float focusX = 0.5f;
    public float focusY = 0.5f;
    /**
     * Edge offsets of an ongoing drag, in bitmap fractions, subtracted from the crop rectangle's
     * edges. A positive left widens the rectangle to the left; a positive right narrows it from
     * the right. On release they are folded into regionWidth, regionHeight and focus while being
     * animated back to zero.
     */
    public RectF cropRegionMove = new RectF(0f, 0f, 0f, 0f);

    /**
     * When false, the grid is not shown on touch, and setIsExportPageShowRuler hides it at once.
     */
    public boolean showRuler = true;
    public CropMethodMode cropMethod = CropMethodMode.CROP_AND_ROTATE;
    public boolean exportEvenBitmap;
    /**
     * Debug shapes, rebuilt by the gesture code and drawn by onDraw only when DebugFlags is
     * enabled.
     */
    public List<TouchPoint> touchPoints = new ArrayList<>();
    public List<GuideLine> guideLines = new ArrayList<>();
    public TouchGestureListener gestureListener = new TouchGestureListener();
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    /**
     * False while a fixed-ratio mode is active, so corner moves follow the diagonal. Any edge drag
     * in onScroll sets it back to true.
     */
    public boolean freeRatio = true;
    /**
     * When true, drags take the corner branch of onScroll whatever dragMode onDown chose.
     */
    public boolean forceRatioMove;
    /**
     * Callers in this class run cancelCropAnimator before starting a new crop animation, which
     * jumps the old one to its end values.
     */
    public ValueAnimator cropAnimator = null;
    public ValueAnimator rulerAnimator = null;

    /**
     * Each dispatch loop synchronizes on this set while iterating it.
     */
    public final Set<CropStateListener> cropListeners = new HashSet<>();
    public OnCropViewClickListener clickListener;

    public CropRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reading attributes also resets the crop state and creates both gesture detectors, so
        // they exist before any touch arrives.
        initFromAttributes(context, attrs);
    }

    /**
     * Translucent stroke paints for the debug shapes, at alpha 100 of 255.
     */
    public static class DebugPaints {
        public final static Paint red = new Paint();
        public final static Paint green = new Paint();
        public final static Paint yellow = new Paint();
        public final static Paint blue = new Paint();
        public final static Paint cyan = new Paint();

        static {
            red.setColor(Color.RED);
            red.setStrokeWidth(1);
            red.setAlpha(100);
            green.setColor(Color.GREEN);
            green.setStrokeWidth(1);
            green.setAlpha(100);
            yellow.setColor(Color.YELLOW);
            yellow.setStrokeWidth(1);
            yellow.setAlpha(100);
            blue.setColor(Color.BLUE);
            blue.setStrokeWidth(1);
            blue.setAlpha(100);
            cyan.setColor(Color.CYAN);
            cyan.setStrokeWidth(1);
            cyan.setAlpha(100);
        }

        public final static Paint[] palette = {red, green, yellow, blue, cyan};
    }

    /**
     * Debug circle recorded at each touch down.
     */
    public static class TouchPoint {
        public TouchPoint(float x, float y, float radius, Paint paint) {
            this.center = new PointF(x, y);
            this.radius = radius;
            this.paint = paint;
        }

        public PointF center;
        public float radius;
        public Paint paint;
    }

    /**
     * Debug line segment in view coordinates.
     */
    public class GuideLine {
        public PointF start;
        public PointF end;
        public Paint paint;

        public GuideLine(float x1, float y1, float x2, float y2, Paint paint) {
            this.start = new PointF(x1, y1);
            this.end = new PointF(x2, y2);
            this.paint = paint;
        }
    }

    /**
     * line function, in cartesian coordinates, y = slope * x + intercept
     * if slope == positive infinity, it present a vertical line, and slope is meaningless, just like 0/0,
     * x must equals to intercept
     */
    public static class LineEquation {
        public LineEquation(float slope, float intercept) {
            this.slope = slope;
            this.intercept = intercept;
        }

        /**
         * Builds the line through two points; for example, (0,0) and (2,4) give slope 2 and
         * intercept 0. Equal x values give a vertical line whose intercept stores that x, and
         * identical points throw IllegalArgumentException.
         */
        public LineEquation(@NonNull PointF p1, @NonNull PointF p2) {
            if (p1.x == p2.x) {
                if (p1.y == p2.y) {
                    throw new IllegalArgumentException("p1 equals to p2");
                } else {
                    slope = Float.POSITIVE_INFINITY;
                    intercept = p1.x;
                }
            } else {
                slope = (p1.y - p2.y) / (p1.x - p2.x);
                intercept = p1.y - slope * p1.x;
            }
        }

        public float slope;
        public float intercept; // y = slope * x + intercept

        public float yForX(float x) {
            return slope * x + intercept;
        }

        /**
         * Divides by slope, so a horizontal line (slope 0) yields an infinite or NaN value rather
         * than an error.
         */
        public float xForY(float y) {
            return (y - intercept) / slope;
        }

        /**
         * Finds the line's x at p's height and compares it with p.x. leftSide true asks whether p
         * lies left of the line. A point exactly on the line counts for neither side, and a
         * vertical line throws.
         */
        public boolean isOnSide(@NonNull PointF p, boolean leftSide) {
            if (slope == Float.POSITIVE_INFINITY) {
                throw new IllegalStateException("Neither left side nor right side");
            } else {
                float pX = xForY(p.y);
                return leftSide ? pX > p.x : pX < p.x;
            }
        }

        /**
         * line through the given point, perpendicular to this line
         */
        @NonNull
        public LineEquation perpendicularThrough(@NonNull PointF p) {
            if (slope == Float.POSITIVE_INFINITY) {
                return new LineEquation(slope, p.x);
            } else {
                // Negative reciprocal slope: slope 2 gives -0.5. The intercept is then solved so
                // that the line passes through p.
                float slopeP = -1f / slope;
                return new LineEquation(slopeP, p.y - slopeP * p.x);
            }
        }

        /**
         * line through the given point, parallel to this line
         */
        @NonNull
        public LineEquation parallelThrough(@NonNull PointF p) {
            if (slope == Float.POSITIVE_INFINITY) {
                return new LineEquation(slope, p.x);
            } else {
                // Keeps the slope and solves the intercept so that the line passes through p.
                return new LineEquation(slope, p.y - slope * p.x);
            }
        }

        @Nullable
        public PointF intersect(@NonNull LineEquation l1) {
            // Equal slopes mean parallel or identical lines, with no single crossing, so null is
            // returned.
            if (slope == l1.slope) {
                return null;
            } else {
                PointF p = new PointF();
                // Solves slope*x + intercept = l1.slope*x + l1.intercept. For example, y = x and y
                // = -x + 2 meet at x = 2 / 2 = 1, y = 1.
                p.x = (l1.intercept - intercept) / (slope - l1.slope);
                p.y = slope * p.x + intercept;
                return p;
            }
        }
    }

    /**
     * Largest regionWidth and regionHeight that computeScaleLimit allows for the current tilt.
     */
    public static class ScaleLimit {
        public float maxScaleX;
        public float maxScaleY;

        public ScaleLimit(float maxScaleX, float maxScaleY) {
            this.maxScaleX = maxScaleX;
            this.maxScaleY = maxScaleY;
        }
    }

    /**
     * Shared by both detectors, so scroll, tap and pinch all act on the same dragMode,
     * activeCorner and geometry.
     */
    public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        public int dragMode = 0; // 0 move image, 1 drag a corner, 2 drag an edge
        /**
         * Set by onDown to the index whose corner coordinate was hit, or -1 when nothing was hit.
         * onScroll uses it to choose which cropRegionMove edges change.
         */
        public int activeCorner = -1;
        public CropGeometry geometry = new CropGeometry();

        /**
         * View-space numbers derived from the bitmap, the view size and the crop fields. They go
         * stale as soon as any of those change, so each gesture path calls update() before using
         * them.
         */
        public class CropGeometry {
            public float bitmapWidth;
            public float bitmapHeight;
            public float innerWidth;
            public float innerHeight;
            public float centerX;
            public float centerY;
            public float scaledWidth;
            public float scaledHeight;
            public float fitScale;

            public float cropLeft;
            public float cropTop;
            public float cropRight;
            public float cropBottom;
            public float minCropWidth;
            public float minCropHeight;

            /**
             * Fits the crop region, not the whole bitmap, into the padded view area, swapping the
             * region's sides when mainDegree is 90 or 270. Example: a 4000x3000 bitmap, region 1
             * by 1, a 1080x1080 view and padding 20 give inner 1040x1040, fitScale 1040 / 4000 =
             * 0.26 and a 1040x780 crop.
             */
            public void update() {
                // Without a bitmap, every field keeps its previous value.
                if (bitmap == null) {
                    Log.error("[CropRotateView][update]", "bitmap is null");
                    return;
                }
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                // inner display area of the view
                innerWidth = getWidth() - padding * 2f;
                innerHeight = getHeight() - padding * 2f;

                // center of the display area
                centerX = innerWidth / 2f + padding;
                centerY = innerHeight / 2f + padding;

                // scale to fit display
                scaledWidth = bitmapWidth * regionWidth;
                scaledHeight = bitmapHeight * regionHeight;

                // Comparing aspect ratios picks the side that limits the fit.
                if (mainDegree % 180 == 0) { // no swap when rotate 0 or 180
                    if (scaledWidth / scaledHeight > innerWidth / innerHeight) {
                        fitScale = innerWidth / scaledWidth;
                    } else {
                        fitScale = innerHeight / scaledHeight;
                    }
                } else { // swap when rotate 90 , 270
                    // Turned a quarter, the region's height lies across the screen, so it is
                    // matched against the inner width.
                    if (scaledHeight / scaledWidth > innerWidth / innerHeight) {
                        fitScale = innerWidth / scaledHeight;
                    } else {
                        fitScale = innerHeight / scaledWidth;
                    }
                }
                scaledWidth *= fitScale;
                scaledHeight *= fitScale;

                // Drag offsets are bitmap fractions; multiplying by bitmap size and fitScale turns
                // them into view pixels.
                cropLeft = cropRegionMove.left * bitmapWidth * fitScale;
                cropRight = cropRegionMove.right * bitmapWidth * fitScale;
                cropTop = cropRegionMove.top * bitmapHeight * fitScale;
                cropBottom = cropRegionMove.bottom * bitmapHeight * fitScale;

                // Smallest crop side in view pixels, never under 100; with fitScale 0.26 this is
                // max(100, 52) = 100.
                minCropWidth = Math.max(100, 200 * fitScale);
                minCropHeight = Math.max(100, 200 * fitScale);
            }
        }

        /**
         * Starts each gesture. It resets the debug shapes, refreshes geometry and decides from the
         * touch position whether the drag will move the image or an edge.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            touchPoints.clear();
            guideLines.clear();
            float x = e.getX();
            float y = e.getY();
            touchPoints.add(new TouchPoint(x, y, 50, DebugPaints.yellow));

            geometry.update();

            // Hit tolerance in view pixels.
            int radius = 50;
            PointF[] corners = new PointF[4];
            PointF[] borderCenters = new PointF[4];
            computeCorners(corners, borderCenters);

            // The default is moving the image; only a hit below changes it.
            dragMode = 0;
            activeCorner = -1;

            // Only one coordinate per corner is compared: the x of corners 0 and 2 and the y of
            // corners 1 and 3. A touch within 50 pixels of that line therefore counts at any
            // position along it. The tests run in order, and the first hit wins.
            double a = Math.abs(x - corners[0].x);
            double b = Math.abs(y - corners[1].y);
            double c = Math.abs(x - corners[2].x);
            double d = Math.abs(y - corners[3].y);

            if (a < radius) {
                dragMode = 2;
                activeCorner = 0;
            } else if (b < radius) {
                dragMode = 2;
                activeCorner = 1;
            } else if (c < radius) {
                dragMode = 2;
                activeCorner = 2;
            } else if (d < radius) {
                dragMode = 2;
                activeCorner = 3;
            }

            // At 90 or 270 degrees the index is advanced by one, so a hit on index 3 becomes 0. A
            // debug guide line is then recorded from that corner to the one before it.
            if (dragMode == 2 && mainDegree % 180 != 0) { // rotated by 90 or 270 degrees
                activeCorner = (activeCorner + 1) % 4;
                int adjacentCorner = (activeCorner + 3) % 4;
                guideLines.add(new GuideLine(corners[activeCorner].x, corners[activeCorner].y, corners[adjacentCorner].x, corners[adjacentCorner].y, DebugPaints.red));
            }

            postInvalidate();

            return e.getPointerCount() == 1;
        }

        /**
         * Measures the axis-aligned box around the crop turned by |subDegree|, grows that box to
         * the bitmap's aspect ratio, and returns crop size over box size on each axis. Example: a
         * 300x300 crop on a 3000x2000 bitmap at tilt 0 gives a 450x300 box, so the limits are
         * 0.667 and 1. Uses geometry as last updated.
         */
        public final ScaleLimit computeScaleLimit() {
            double rad = Math.toRadians(Math.abs(subDegree));

            // bounding box of the rotated region
            double rectangleHeight = geometry.scaledHeight * Math.cos(rad) + geometry.scaledWidth * Math.sin(rad);
            double rectangleWidth = geometry.scaledHeight * Math.sin(rad) + geometry.scaledWidth * Math.cos(rad);

            float bitmapWidth = geometry.bitmapWidth;
            float bitmapHeight = geometry.bitmapHeight;

            // Widens whichever side is short so that the box has the bitmap's aspect ratio.
            if (rectangleWidth / rectangleHeight > bitmapWidth / bitmapHeight) {
                rectangleHeight = bitmapHeight * rectangleWidth / bitmapWidth;
            } else {
                rectangleWidth = bitmapWidth * rectangleHeight / bitmapHeight;
            }

            // max scale
            return new ScaleLimit((float) (geometry.scaledWidth / rectangleWidth),
                    (float) (geometry.scaledHeight / rectangleHeight));
        }

        /**
         * Turns a view-space drag vector into bitmap fractions, in place. It rotates the vector
         * back by mainDegree, then divides by bitmap size and fitScale. Example: with mainDegree
         * 0, fitScale 0.26 and a 4000-pixel-wide bitmap, a 52-pixel move gives 52 / 4000 / 0.26 =
         * 0.05. Mirror signs are not applied here.
         */
        public final void mapToImage(PointF... pointF) {
            for (PointF pointR : pointF) {
                double r = Math.hypot(pointR.x, pointR.y);
                double theta = Math.atan2(pointR.y, pointR.x) - Math.toRadians(mainDegree);
                double x = r * Math.cos(theta);
                double y = r * Math.sin(theta);
                x /= geometry.bitmapWidth;
                y /= geometry.bitmapHeight;
                x /= geometry.fitScale;
                y /= geometry.fitScale;
                pointR.x = (float) x;
                pointR.y = (float) y;
            }
        }

        /**
         * Like mapToImage but also undoes subDegree, giving a vector in the tilted image's own
         * axes, which moving focus needs.
         */
        public final void mapToImageRotated(PointF... pointF) {
            for (PointF pointR : pointF) {
                double r = Math.hypot(pointR.x, pointR.y);
                double theta = Math.atan2(pointR.y, pointR.x) - Math.toRadians(mainDegree + subDegree);
                double x = r * Math.cos(theta);
                double y = r * Math.sin(theta);
                x /= geometry.bitmapWidth;
                y /= geometry.bitmapHeight;
                x /= geometry.fitScale;
                y /= geometry.fitScale;
                pointR.x = (float) x;
                pointR.y = (float) y;
            }
        }

        /**
         * Smallest axis-aligned rectangle holding all points; returns null when given none.
         */
        public final RectF boundingRect(PointF... pointF) {
            RectF result = null;

            for (PointF p : pointF) {
                if (result == null) {
                    result = new RectF(p.x, p.y, p.x, p.y);
                } else {
                    result.union(p.x, p.y);
                }
            }

            return result;
        }

        /**
         * Fills cornerOut with the crop window's corners and borderCenterOut with the image's
         * corners, both in view pixels and ordered top-left, top-right, bottom-right, bottom-left
         * before rotation. Either array may be null. An array whose length is not 4 makes the
         * method return without filling anything.
         */
        public final void computeCorners(PointF[] cornerOut, PointF[] borderCenterOut) {
            if (cornerOut == null && borderCenterOut == null) {
                return;
            }
            if (cornerOut != null && cornerOut.length != 4) {
                return;
            }
            if (borderCenterOut != null && borderCenterOut.length != 4) {
                return;
            }
            float[] point = new float[8];
            if (cornerOut != null) {
                // crop region corners on the view
                RectF clipRect = new RectF();
                clipRect.left = -geometry.scaledWidth / 2f;
                clipRect.top = -geometry.scaledHeight / 2f;
                clipRect.right = clipRect.left + geometry.scaledWidth;
                clipRect.bottom = clipRect.top + geometry.scaledHeight;
                // Subtracting the pixel offsets moves each edge the same way drawCropView does.
                clipRect.left -= geometry.cropLeft;
                clipRect.top -= geometry.cropTop;
                clipRect.right -= geometry.cropRight;
                clipRect.bottom -= geometry.cropBottom;

                Matrix affineMatrix = new Matrix();
                // The window turns only by mainDegree and is then moved to the view centre.
                affineMatrix.setRotate(mainDegree);
                affineMatrix.postTranslate(geometry.centerX, geometry.centerY);
                affineMatrix.mapPoints(point, new float[]{
                        clipRect.left, clipRect.top,
                        clipRect.right, clipRect.top,
                        clipRect.right, clipRect.bottom,
                        clipRect.left, clipRect.bottom
                });
                cornerOut[0] = new PointF(point[0], point[1]);
                cornerOut[1] = new PointF(point[2], point[3]);
                cornerOut[2] = new PointF(point[4], point[5]);
                cornerOut[3] = new PointF(point[6], point[7]);
            }

            if (borderCenterOut != null) {
                // image corners after scale to fit
                float scaledWidth = geometry.bitmapWidth * geometry.fitScale;
                float scaledHeight = geometry.bitmapHeight * geometry.fitScale;
                RectF clipRect = new RectF();
                // Places the image so that the focus point sits at the origin. With mirrorX -1 the
                // offset is taken from the other side: focusX 0.3 puts the left edge at -0.7 of
                // the width instead of -0.3.
                clipRect.left = (mirrorX != -1f ? -focusX : focusX - 1) * scaledWidth;
                clipRect.top = (mirrorY != -1f ? -focusY : focusY - 1) * scaledHeight;
                clipRect.right = clipRect.left + scaledWidth;
                clipRect.bottom = clipRect.top + scaledHeight;

                Matrix affineMatrix = new Matrix();
                // The image turns by mainDegree plus subDegree, matching how it is drawn.
                affineMatrix.setRotate(mainDegree + subDegree);
                affineMatrix.postTranslate(geometry.centerX, geometry.centerY);
                affineMatrix.mapPoints(point, new float[]{
                        clipRect.left, clipRect.top,
                        clipRect.right, clipRect.top,
                        clipRect.right, clipRect.bottom,
                        clipRect.left, clipRect.bottom
                });
                borderCenterOut[0] = new PointF(point[0], point[1]);
                borderCenterOut[1] = new PointF(point[2], point[3]);
                borderCenterOut[2] = new PointF(point[4], point[5]);
                borderCenterOut[3] = new PointF(point[6], point[7]);
            }
        }

        /**
         * distanceX and distanceY are the previous finger position minus the current one, so each
         * moved point below is computed as old position minus drag. onScale and setSubDegree call
         * this with null events and zero distance to re-apply the limits after a size or tilt
         * change; e1 and e2 are not read.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            geometry.update();

            PointF drag = new PointF(distanceX, distanceY);
            PointF[] border = new PointF[4];
            PointF[] borderCenter = new PointF[4];
            computeCorners(border, borderCenter);

            // Moving the image: the drag is turned into image fractions and added to focus with
            // the mirror signs.
            if (dragMode == 0) {
                if (subDegree == 0) {
                    mapToImageRotated(drag);
                    focusX += drag.x * mirrorX;
                    focusY += drag.y * mirrorY;

                    // focus must stay in borders
                    if (focusX - regionWidth / 2f < 0f) {
                        focusX = regionWidth / 2f;
                    } else if (focusX + regionWidth / 2f > 1f) {
                        focusX = 1f - regionWidth / 2f;
                    }

                    if (focusY - regionHeight / 2f < 0f) {
                        focusY = regionHeight / 2f;
                    } else if (focusY + regionHeight / 2f > 1f) {
                        focusY = 1f - regionHeight / 2f;
                    }
                } else {
                    // With a tilt the image box is not axis-aligned, so the drag is first trimmed
                    // until no crop corner leaves the tilted image.
                    constrainRotatedCorner(border, borderCenter, drag);
                    mapToImageRotated(drag);
                    focusX += drag.x * mirrorX;
                    focusY += drag.y * mirrorY;
                }
            } else if (dragMode == 1 || forceRatioMove) {
                constrainDrag(border, borderCenter, drag);
                mapToImage(drag);
                if (activeCorner == 0) {
                    cropRegionMove.left += drag.x;
                    cropRegionMove.top += drag.y;
                } else if (activeCorner == 1) {
                    cropRegionMove.right += drag.x;
                    cropRegionMove.top += drag.y;
                } else if (activeCorner == 2) {
                    cropRegionMove.right += drag.x;
                    cropRegionMove.bottom += drag.y;
                } else if (activeCorner == 3) {
                    cropRegionMove.left += drag.x;
                    cropRegionMove.bottom += drag.y;
                }
            } else if (dragMode == 2 && cropMethod != CropMethodMode.CROP_ONLY) {
                freeRatio = true;
                constrainDrag(border, borderCenter, drag);
                mapToImage(drag);
                if (activeCorner == 0) {
                    cropRegionMove.left += drag.x;
                } else if (activeCorner == 1) {
                    cropRegionMove.top += drag.y;
                } else if (activeCorner == 2) {
                    cropRegionMove.right += drag.x;
                } else if (activeCorner == 3) {
                    cropRegionMove.bottom += drag.y;
                }
            }

            CropRotateView.this.invalidate();
            return true;
        }

        /**
         * Moves newPoint along crossLine when the corner drag would cross line
         *
         * @param oldCorner      the corner point before the drag
         * @param oppositeBorder the opposite corner point
         * @param line           the border line to check against
         * @param crossLine      the line newPoint is moved along
         * @param opposite       the drag distance
         * @param newPoint       the new point after the drag
         */
        public final void constrainPoint(PointF oldCorner, PointF oppositeBorder, LineEquation line, LineEquation crossLine, PointF opposite, PointF newPoint) {
            // If the corner and the opposite point share an x, the border is tested at that x.
            // When the opposite point and the moved corner land on different sides of the line's y
            // there, newPoint is moved along crossLine to that y. Otherwise the same test is made
            // on x at the corner's height.
            if (oldCorner.x == oppositeBorder.x) {
                float crossY = line.yForX(oldCorner.x);
                if ((oppositeBorder.y > crossY) != (oldCorner.y - opposite.y > crossY)) {
                    newPoint.set(crossLine.xForY(crossY), crossY);
                }
            } else {
                float crossX = line.xForY(oldCorner.y);
                if ((oppositeBorder.x > crossX) != (oldCorner.x - opposite.x > crossX)) {
                    newPoint.set(crossX, crossLine.yForX(crossX));
                }
            }
        }

        /**
         * Keeps the crop at least minCropWidth by minCropHeight. With a free ratio, each axis of
         * the drag is cut so the moved point stays that far from the opposite one. With a fixed
         * ratio, the moved point is projected onto the diagonal and pushed out to the minimum
         * along it, and the drag is rebuilt from there, so the aspect ratio holds.
         */
        public final void constrainCornerMove(PointF[] border, PointF newTouchPoint) {
            PointF c0 = border[activeCorner];
            PointF op = border[(activeCorner + 2) % 4];

            if (freeRatio) {
                if (Math.abs(c0.x - newTouchPoint.x - op.x) < geometry.minCropWidth) {
                    // Example: c0.x 500, op.x 100, a minimum of 100 and a drag of 350 would leave
                    // 50. The drag becomes 500 - 100 - 100 = 300, which puts the corner at 200.
                    newTouchPoint.x = c0.x - op.x - (c0.x > op.x ? geometry.minCropWidth : -geometry.minCropWidth);
                }
                if (Math.abs(c0.y - newTouchPoint.y - op.y) < geometry.minCropHeight) {
                    newTouchPoint.y = c0.y - op.y - (c0.y > op.y ? geometry.minCropHeight : -geometry.minCropHeight);
                }
            } else {
                LineEquation diag = new LineEquation(border[activeCorner], border[(activeCorner + 2) % 4]);
                PointF newC0 = new PointF(c0.x - newTouchPoint.x, c0.y - newTouchPoint.y);
                LineEquation vertical = diag.perpendicularThrough(newC0);
                // Foot of the perpendicular from the moved point onto the diagonal; it is null
                // only when the two lines have equal slopes.
                PointF newDiagCross = vertical.intersect(diag);

                if (newDiagCross == null) {
                    return;
                }

                if (Math.abs(newDiagCross.x - op.x) < geometry.minCropWidth) {
                    newDiagCross.x = op.x + (newDiagCross.x > op.x ? geometry.minCropWidth : -geometry.minCropWidth);
                    newDiagCross.y = diag.yForX(newDiagCross.x);
                }

                if (Math.abs(newDiagCross.y - op.y) < geometry.minCropHeight) {
                    newDiagCross.y = op.y + (newDiagCross.y > op.y ? geometry.minCropHeight : -geometry.minCropHeight);
                    newDiagCross.x = diag.xForY(newDiagCross.y);
                }

                // calculate the new drag point which reduce the displace distance of newDiagCross
                newTouchPoint.x = border[activeCorner].x - newDiagCross.x;
                newTouchPoint.y = border[activeCorner].y - newDiagCross.y;
            }
        }

        /**
         * Applies the minimum size first, then keeps the moved point inside the image, changing
         * newTouchPoint in place. With no tilt the image is an axis-aligned box and the point is
         * clamped to it, along the diagonal for fixed ratios. With a tilt, the image's four edge
         * lines are built and the point is held on their inner side through constrainEdge or
         * constrainPoint.
         */
        public final void constrainDrag(PointF[] border, PointF[] borderCenter, PointF newTouchPoint) {
            touchPoints.clear();
            guideLines.clear();
            constrainCornerMove(border, newTouchPoint);

            if (subDegree == 0) {
                if (freeRatio) {
                    // Where the finger-driven point would land; it is clamped below to the image
                    // box.
                    PointF newFingerPoint = new PointF(border[activeCorner].x - newTouchPoint.x, border[activeCorner].y - newTouchPoint.y);
                    RectF boundingRect = boundingRect(borderCenter);
                    if (boundingRect != null) {
                        if (newFingerPoint.x < boundingRect.left) {
                            newTouchPoint.x = border[activeCorner].x - boundingRect.left;
                        } else if (newFingerPoint.x > boundingRect.right) {
                            newTouchPoint.x = border[activeCorner].x - boundingRect.right;
                        }

                        if (newFingerPoint.y < boundingRect.top) {
                            newTouchPoint.y = border[activeCorner].y - boundingRect.top;
                        } else if (newFingerPoint.y > boundingRect.bottom) {
                            newTouchPoint.y = border[activeCorner].y - boundingRect.bottom;
                        }
                    }
                } else {
                    // Fixed ratio: clamping along the diagonal keeps both coordinates tied to the
                    // ratio.
                    LineEquation diag = new LineEquation(border[activeCorner], border[(activeCorner + 2) % 4]);
                    PointF newC0 = new PointF(border[activeCorner].x - newTouchPoint.x, border[activeCorner].y - newTouchPoint.y);
                    LineEquation vertical = diag.perpendicularThrough(newC0);
                    PointF newDiagCross = vertical.intersect(diag);

                    if (newDiagCross == null) {
                        return;
                    }

                    RectF boundingRect = boundingRect(borderCenter);
                    if (boundingRect != null) {
                        if (newDiagCross.x < boundingRect.left) {
                            newDiagCross.x = boundingRect.left;
                            newDiagCross.y = diag.yForX(newDiagCross.x);
                        } else if (newDiagCross.x > boundingRect.right) {
                            newDiagCross.x = boundingRect.right;
                            newDiagCross.y = diag.yForX(newDiagCross.x);
                        }

                        if (newDiagCross.y < boundingRect.top) {
                            newDiagCross.y = boundingRect.top;
                            newDiagCross.x = diag.xForY(newDiagCross.y);
                        } else if (newDiagCross.y > boundingRect.bottom) {
                            newDiagCross.y = boundingRect.bottom;
                            newDiagCross.x = diag.xForY(newDiagCross.y);
                        }
                    }

                    // calculate the new drag point which reduce the displace distance of newDiagCross
                    newTouchPoint.x = border[activeCorner].x - newDiagCross.x;
                    newTouchPoint.y = border[activeCorner].y - newDiagCross.y;
                }
            } else {
                // A negative tilt shifts, by one index, which image edge is treated as the fixed
                // one.
                boolean leftSide = subDegree < 0;
                LineEquation[] line = new LineEquation[4];

                // line[i] runs from image corner i-1 to image corner i.
                line[0] = new LineEquation(borderCenter[3], borderCenter[0]);
                line[1] = new LineEquation(borderCenter[0], borderCenter[1]);
                line[2] = new LineEquation(borderCenter[1], borderCenter[2]);
                line[3] = new LineEquation(borderCenter[2], borderCenter[3]);

                int fixedSide = (activeCorner + (leftSide ? 1 : 0)) % 4;

                // Edge drags test the two corners at the ends of the moving edge against their
                // neighbouring image lines.
                if (dragMode == 2 && !forceRatioMove) {
                    constrainEdge(border[activeCorner], border[(activeCorner + 1) % 4], line[fixedSide], newTouchPoint);
                    constrainEdge(border[(activeCorner + 3) % 4], border[(activeCorner + 2) % 4], line[(fixedSide + 3) % 4], newTouchPoint);
                } else {
                    PointF op = border[(activeCorner + 2) % 4];
                    PointF newC0 = new PointF(border[activeCorner].x - newTouchPoint.x, border[activeCorner].y - newTouchPoint.y);
                    if (freeRatio) {
                        // If the moved corner crossed the fixed image edge, it is pulled back to
                        // the nearest point on that edge.
                        if (line[fixedSide].isOnSide(newC0, op.x > border[activeCorner].x)) {
                            PointF newFingerPoint = line[fixedSide].intersect(line[fixedSide].perpendicularThrough(newC0));
                            if (newFingerPoint != null) {
                                newTouchPoint.x = border[activeCorner].x - newFingerPoint.x;
                                newTouchPoint.y = border[activeCorner].y - newFingerPoint.y;
                            }
                        }

                        constrainEdge(border[(activeCorner + 1) % 4], op, line[(fixedSide + 1) % 4], newTouchPoint);
                        constrainEdge(border[(activeCorner + 3) % 4], op, line[(fixedSide + 3) % 4], newTouchPoint);
                    } else {
                        LineEquation diag = new LineEquation(border[activeCorner], op);
                        PointF newDiagCross = diag.perpendicularThrough(newC0).intersect(diag);
                        if (newDiagCross == null) {
                            return;
                        }

                        // the 2 point must be on the opposite side of the fixed border
                        constrainPoint(border[(activeCorner + 1) % 4], op, line[(fixedSide + 1) % 4], diag, newTouchPoint, newDiagCross);
                        constrainPoint(border[(activeCorner + 3) % 4], op, line[(fixedSide + 3) % 4], diag, newTouchPoint, newDiagCross);

                        // new drag point after the must-maintain-ratio constraint
                        newTouchPoint.x = border[activeCorner].x - newDiagCross.x;
                        newTouchPoint.y = border[activeCorner].y - newDiagCross.y;

                        if (line[fixedSide].isOnSide(newDiagCross, op.x > border[activeCorner].x)) {
                            // stop the diagonal at the fixed border edge
                            PointF newCross = line[fixedSide].intersect(diag);

                            if (newCross != null) {
                                newTouchPoint.x = border[activeCorner].x - newCross.x;
                                newTouchPoint.y = border[activeCorner].y - newCross.y;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Like constrainPoint, but it cuts one axis of the drag itself so the moved corner lands
         * on line. Example: oldCorner.x 200, opposite x 100, line x 250 at that height and a drag
         * of -100 would put the corner at 300, across the line from the opposite point; the drag
         * becomes 200 - 250 = -50, which leaves the corner at 250.
         */
        public final void constrainEdge(PointF oldCorner, PointF oppositeBorder, LineEquation line, PointF dragPoint) {
            if (oldCorner.x == oppositeBorder.x) {
                float newBorderY = line.yForX(oldCorner.x);
                if ((oppositeBorder.y > newBorderY) != (oldCorner.y - dragPoint.y > newBorderY)) {
                    dragPoint.y = oldCorner.y - newBorderY;
                }
            } else {
                float newBorderX = line.xForY(oldCorner.y);
                if ((oppositeBorder.x > newBorderX) != (oldCorner.x - dragPoint.x > newBorderX)) {
                    dragPoint.x = oldCorner.x - newBorderX;
                }
            }
        }

        /**
         * Keeps the crop corners inside the rotated image border while moving the image
         *
         * @param oldBorder     the crop region corner points
         * @param newBorder     the rotated image corner points
         * @param newTouchPoint the final touch modification result
         */
        public final void constrainRotatedCorner(PointF[] oldBorder, PointF[] newBorder, PointF newTouchPoint) {
            // Each crop corner is paired with the image corner and edge that face it. A line
            // parallel to that image edge is drawn through the moved image corner. If the crop
            // corner falls outside it, the drag is replaced by the one that puts the edge through
            // the crop corner, keeping any motion along the edge.
            guideLines.clear();
            touchPoints.clear();
            LineEquation[] line = new LineEquation[4];

            line[0] = new LineEquation(newBorder[3], newBorder[0]);
            line[1] = new LineEquation(newBorder[0], newBorder[1]);
            line[2] = new LineEquation(newBorder[1], newBorder[2]);
            line[3] = new LineEquation(newBorder[2], newBorder[3]);

            // Normalises the mainDegree field itself into 0..359, so -90 becomes 270, for the
            // index arithmetic below.
            mainDegree = (mainDegree + 360) % 360;
            // Starting index into the crop corners: 0 for 0 degrees, 3 for 90, 2 for 180 and 1 for
            // 270. A negative tilt starts the image corners one index later.
            int mainSide = (4 - mainDegree / 90) % 4;
            int subSide = mainSide + (subDegree < 0 ? 1 : 0);
            // Side to test for each pair, in loop order.
            boolean[] leftSide = {true, false, false, true};

            for (int i = 0; i < 4; i++) {
                int oldCornerI = (mainSide + i) % 4;
                int newCornerI = (subSide + i) % 4;
                boolean onLeftSide = leftSide[i];
                PointF oldCorner = oldBorder[oldCornerI];
                PointF newCorner = newBorder[newCornerI];
                PointF newDragPoint = new PointF(newCorner.x - newTouchPoint.x, newCorner.y - newTouchPoint.y);

                LineEquation parallelLine = line[newCornerI].parallelThrough(newDragPoint);
                if (parallelLine.isOnSide(oldCorner, onLeftSide)) {
                    LineEquation oldSideLine = parallelLine.parallelThrough(oldCorner);
                    // Foot of the perpendicular from the moved image corner onto the line through
                    // the crop corner. The drag is rebuilt so the image corner lands there.
                    PointF drawCorner = oldSideLine.intersect(oldSideLine.perpendicularThrough(newDragPoint));
                    if (drawCorner != null) {
                        newTouchPoint.x = newCorner.x - drawCorner.x;
                        newTouchPoint.y = newCorner.y - drawCorner.y;
                    }
                }
            }
        }

        /**
         * A tap goes to the click listener when one is set, and the listener's result is returned.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return clickListener != null ? clickListener.onCropViewClick(event) : super.onSingleTapUp(event);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Pinch zooms by resizing the crop region in bitmap fractions; a factor above 1 divides
         * the region, which zooms in. The factor is lowered when the region would pass the tilt
         * limit. Example: regionWidth 0.9, limit 1 and factor 0.8 would give 1.125, so the factor
         * becomes 0.9 and the width ends at 1.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (cropMethod == CropMethodMode.CROP_ONLY) {
                return true;
            }
            geometry.update();

            ScaleLimit limit = computeScaleLimit();

            float scale = detector.getScaleFactor();
            if (regionWidth / scale > limit.maxScaleX) {  // region must not grow beyond the limit
                scale = regionWidth / limit.maxScaleX;
            }
            if (regionHeight / scale > limit.maxScaleY) {
                scale = regionHeight / limit.maxScaleY;
            }

            regionWidth /= scale;
            regionHeight /= scale;

            // Re-running the image-move path with zero distance clamps focus, or re-checks the
            // tilted corners, for the new size.
            dragMode = 0;
            onScroll(null, null, 0, 0);

            CropRotateView.this.invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * Writes each animated property back to the view's fields by name. Properties the running
     * animator does not carry come back as null and are left alone, so one listener serves every
     * crop animation.
     */
    public class CropAnimationListener extends AnimatorEventAdapter
            implements ValueAnimator.AnimatorUpdateListener {


        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            Object value = animator.getAnimatedValue(PROP_MAIN_DEGREE);
            if (value != null) {
                mainDegree = (int) value;
            }

            value = animator.getAnimatedValue(PROP_SUB_DEGREE);
            if (value != null) {
                subDegree = (int) value;
            }

            value = animator.getAnimatedValue(PROP_CROP_REGION_WIDTH);
            if (value != null) {
                regionWidth = (float) value;
            }

            value = animator.getAnimatedValue(PROP_CROP_REGION_HEIGHT);
            if (value != null) {
                regionHeight = (float) value;
            }

            value = animator.getAnimatedValue(PROP_FOCUS_X);
            if (value != null) {
                focusX = (float) value;
            }

            value = animator.getAnimatedValue(PROP_FOCUS_Y);
            if (value != null) {
                focusY = (float) value;
            }

            value = animator.getAnimatedValue(PROP_MIRROR_X);
            if (value != null) {
                boolean positive = ((float) value) > 0;
                boolean oldPositive = mirrorX > 0;
                if (positive != oldPositive) { // mirror sign flipped
                    subDegree = -subDegree;
                }
                mirrorX = (float) value;
            }

            value = animator.getAnimatedValue(PROP_MIRROR_Y);
            if (value != null) {
                boolean positive = ((float) value) > 0;
                boolean oldPositive = mirrorY > 0;
                if (positive != oldPositive) { // mirror sign flipped
                    subDegree = -subDegree;
                }
                mirrorY = (float) value;
            }

            value = animator.getAnimatedValue(PROP_CROP_REGION_MOVE_LEFT);
            if (value != null) {
                cropRegionMove.left = (float) value;
            }

            value = animator.getAnimatedValue(PROP_CROP_REGION_MOVE_TOP);
            if (value != null) {
                cropRegionMove.top = (float) value;
            }

            value = animator.getAnimatedValue(PROP_CROP_REGION_MOVE_RIGHT);
            if (value != null) {
                cropRegionMove.right = (float) value;
            }

            value = animator.getAnimatedValue(PROP_CROP_REGION_MOVE_BOTTOM);
            if (value != null) {
                cropRegionMove.bottom = (float) value;
            }

            CropRotateView.this.postInvalidate();
        }

        /**
         * At the end, the listeners are detached from the animator, the grid fades in
         * CROP_AND_ROTATE mode, and listeners hear the final subDegree.
         */
        @Override
        public void onAnimationEnd(Animator animator) {
            ((ValueAnimator) animator).removeAllUpdateListeners();
            animator.removeAllListeners();
            if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
                animateRuler(false);
            }
            notifyDegreeChanged(CropRotateView.this.subDegree);
        }
    }

    /**
     * Animates only the grid paint's alpha, for animateRuler's fade.
     */
    public class RulerAnimationListener extends AnimatorEventAdapter
            implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            Object value = animator.getAnimatedValue(PROP_RULER_ALPHA);
            if (value != null) {
                CropRotateView.this.overlayPaints.gridPaint.setAlpha((int) value);
            }

            CropRotateView.this.postInvalidate();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            ((ValueAnimator) animator).removeAllUpdateListeners();
            animator.removeAllListeners();
        }
    }

    /**
     * end() jumps the animator to its final values and runs its end listener. Pending changes are
     * therefore applied, not dropped, before a new animation starts.
     */
    public final void cancelCropAnimator() {
        if (cropAnimator != null) {
            cropAnimator.end();
            cropAnimator = null;
        }
    }

    /**
     * Posts to the view's message queue, so listeners run later on the UI thread rather than
     * inside the caller.
     */
    public final void notifyDegreeChanged(int degree) {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(this);
                synchronized (cropListeners) {
                    for (CropStateListener l : cropListeners) {
                        if (l != null) {
                            l.onDegreeChanged(degree);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted so the touch-state listeners run after onTouchEvent returns.
     */
    public final void notifyTouchState(final boolean isTouching) {
        post(() -> dispatchTouchState(isTouching));
    }

    /**
     * Posted like notifyDegreeChanged. Called on release, after a fixed-ratio choice and after a
     * tilt change.
     */
    public final void notifyCropEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(this);
                synchronized (cropListeners) {
                    for (CropStateListener l : cropListeners) {
                        if (l != null) {
                            l.onCropEnded();
                        }
                    }
                }
            }
        });
    }

    private void dispatchTouchState(boolean isTouching) {
        synchronized (cropListeners) {
            for (CropStateListener l : cropListeners) {
                if (l != null) {
                    l.onTouchStateChanged(isTouching);
                }
            }
        }
    }

    /**
     * Resets the crop fields first. It then reads three dimensions from the styled attributes by
     * index, with dimension-resource fallbacks, recycles the TypedArray, and sets up the overlay
     * paints and detectors.
     */
    public final void initFromAttributes(Context context, AttributeSet attrs) {
        resetCropRegion(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropRotateView);
        // Padding comes from a resource here and replaces the field's initial 20.
        this.padding = ResourceUtils.dimenPx(R.dimen.t16dp);
        float cornerStrokeWidth = a.getDimension(1, ResourceUtils.dimenPx(R.dimen.t16dp));
        float edgeStrokeWidth = a.getDimension(3, ResourceUtils.dimenPx(R.dimen.t5dp));
        float handleInset = a.getDimension(2, ResourceUtils.dimenPx(R.dimen.t25dp));
        a.recycle();

        overlayPaints.borderPaint.setStrokeWidth(2);
        overlayPaints.borderPaint.setColor(Color.WHITE);

        overlayPaints.gridPaint.setStrokeWidth(1);
        overlayPaints.gridPaint.setColor(Color.WHITE);
        // The grid starts invisible; animateRuler shows it on touch.
        overlayPaints.gridPaint.setAlpha(0);

        overlayPaints.cornerPaint.setColor(Color.WHITE);
        overlayPaints.cornerPaint.setStrokeWidth(cornerStrokeWidth);
        overlayPaints.cornerPaint.setStrokeCap(Paint.Cap.ROUND);

        overlayPaints.edgePaint.setColor(Color.WHITE);
        overlayPaints.edgePaint.setStrokeWidth(edgeStrokeWidth);
        overlayPaints.edgePaint.setStrokeCap(Paint.Cap.ROUND);
        overlayPaints.handleInset = handleInset;

        overlayPaints.backgroundPaint.setColor(Color.BLACK);
        overlayPaints.backgroundPaint.setAlpha((int) (255 * overlayAlpha));
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_background);
        // Tiled pattern drawn behind the image so that its transparent areas show.
        overlayPaints.cropShader = new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        // Both detectors share one listener, so pinch and drag see the same state.
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, gestureListener);
    }

    /**
     * Static, so it can draw onto any canvas. In normal mode it fits the crop into the padded
     * canvas (the whole bitmap for CROP_ONLY), draws the full image over a tiled background and
     * darkens it, redraws the image clipped to the crop window, then adds the border, thirds grid,
     * corner dots and edge handles. In preview mode fitScale stays 1, regionWidth and regionHeight
     * are taken as pixel sizes, and only the clipped image is drawn.
     */
    public static void drawCropView(Canvas canvas, Bitmap bitmap, boolean isPreview, float padding,
                                    float focusX, float focusY, float mirrorX, float mirrorY,
                                    float mainDegree, float subDegree, float regionWidth, float regionHeight,
                                    RectF cropRegionMove, CropRotateView.OverlayPaints paints, CropMethodMode cropMethod) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float innerWidth = canvas.getWidth() - padding * 2;
        float innerHeight = canvas.getHeight() - padding * 2;
        float centerX = innerWidth / 2f + padding;
        float centerY = innerHeight / 2f + padding;
        float fitScale = 1f; // scale from image to view

        if (!isPreview) {
            float scaledWidth = bitmapWidth * regionWidth;
            float scaledHeight = bitmapHeight * regionHeight;

            if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
                if (mainDegree % 180 == 0) {
                    if (scaledWidth / scaledHeight > innerWidth / innerHeight) {
                        fitScale = innerWidth / scaledWidth;
                    } else {
                        fitScale = innerHeight / scaledHeight;
                    }
                } else {
                    if (scaledHeight / scaledWidth > innerWidth / innerHeight) {
                        fitScale = innerWidth / scaledHeight;
                    } else {
                        fitScale = innerHeight / scaledWidth;
                    }
                }
            } else { // CROP_ONLY
                if (mainDegree % 180 == 0) {
                    if (bitmapWidth / bitmapHeight > innerWidth / innerHeight) {
                        fitScale = innerWidth / bitmapWidth;
                    } else {
                        fitScale = innerHeight / bitmapHeight;
                    }
                } else {
                    if (bitmapHeight / bitmapWidth > innerWidth / innerHeight) {
                        fitScale = innerWidth / bitmapHeight;
                    } else {
                        fitScale = innerHeight / bitmapWidth;
                    }
                }
            }

            scaledWidth *= fitScale;
            scaledHeight *= fitScale;

            // From here on, regionWidth and regionHeight hold the window size in view pixels, not
            // fractions.
            regionWidth = scaledWidth;
            regionHeight = scaledHeight;
        }

        // crop region centered at the origin
        RectF finalRegion = new RectF();
        finalRegion.left = -regionWidth / 2f;
        finalRegion.top = -regionHeight / 2f;
        finalRegion.right = finalRegion.left + regionWidth;
        finalRegion.bottom = finalRegion.top + regionHeight;
        // Drag offsets in the same pixel units as finalRegion.
        float cropLeft = cropRegionMove.left * bitmapWidth * fitScale;
        float cropRight = cropRegionMove.right * bitmapWidth * fitScale;
        float cropTop = cropRegionMove.top * bitmapHeight * fitScale;
        float cropBottom = cropRegionMove.bottom * bitmapHeight * fitScale;

        // image bounds relative to the focus point
        RectF intendedRegion = new RectF();
        // Bitmap rectangle in bitmap pixels with the focus point at the origin; the canvas scale
        // by fitScale maps it to the view.
        intendedRegion.left = -focusX * bitmapWidth;
        intendedRegion.top = -focusY * bitmapHeight;
        intendedRegion.right = intendedRegion.left + bitmapWidth;
        intendedRegion.bottom = intendedRegion.top + bitmapHeight;

        if (!isPreview) {
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(mainDegree + subDegree);
            canvas.scale(fitScale * mirrorX, fitScale * mirrorY);

            // Three passes on the same rectangle: the tiled shader at full alpha, then the bitmap
            // itself, then plain black at the overlay alpha to darken everything. The paint's
            // alpha is restored afterwards so the caller's value survives.
            paints.backgroundPaint.setShader(paints.cropShader);
            int alpha = paints.backgroundPaint.getAlpha();
            paints.backgroundPaint.setAlpha(255);
            canvas.drawRect(intendedRegion, paints.backgroundPaint);

            paints.backgroundPaint.setShader(null);
            canvas.drawBitmap(bitmap, null, intendedRegion, paints.backgroundPaint);

            paints.backgroundPaint.setAlpha(alpha);
            canvas.drawRect(intendedRegion, paints.backgroundPaint);

            canvas.restore();
        }

        finalRegion.left -= cropLeft;
        finalRegion.top -= cropTop;
        finalRegion.right -= cropRight;
        finalRegion.bottom -= cropBottom;
        float intendedRegionWidth = finalRegion.width();
        float intendedRegionHeight = finalRegion.height();

        // draw image
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(mainDegree);

        // The clip is set after mainDegree and before subDegree, so the window stays square to the
        // quarter turn while the image tilts beneath it. This second draw is not darkened, which
        // lights up the crop area.
        canvas.clipRect(finalRegion, Region.Op.INTERSECT);
        canvas.rotate(subDegree);
        canvas.scale(fitScale * mirrorX, fitScale * mirrorY);

        canvas.drawBitmap(bitmap, null, intendedRegion, null);
        canvas.restore();

        // Preview stops after the clipped image and draws no overlay.
        if (isPreview) {
            return;
        }

        // draw rectangle border, surround gridded box
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(mainDegree);

        if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
            canvas.drawLine(finalRegion.left, finalRegion.top, finalRegion.right, finalRegion.top, paints.borderPaint);
            canvas.drawLine(finalRegion.right, finalRegion.top, finalRegion.right, finalRegion.bottom, paints.borderPaint);
            canvas.drawLine(finalRegion.right, finalRegion.bottom, finalRegion.left, finalRegion.bottom, paints.borderPaint);
            canvas.drawLine(finalRegion.left, finalRegion.bottom, finalRegion.left, finalRegion.top, paints.borderPaint);
        }

        // Thirds grid; gridPaint's alpha, changed by animateRuler, decides whether it shows.
        canvas.drawLine(finalRegion.left + intendedRegionWidth / 3f, finalRegion.top, finalRegion.left + intendedRegionWidth / 3f, finalRegion.bottom, paints.gridPaint);
        canvas.drawLine(finalRegion.left + intendedRegionWidth / 3f * 2f, finalRegion.top, finalRegion.left + intendedRegionWidth / 3f * 2f, finalRegion.bottom, paints.gridPaint);
        canvas.drawLine(finalRegion.left, finalRegion.top + intendedRegionHeight / 3f, finalRegion.right, finalRegion.top + intendedRegionHeight / 3f, paints.gridPaint);
        canvas.drawLine(finalRegion.left, finalRegion.top + intendedRegionHeight / 3f * 2f, finalRegion.right, finalRegion.top + intendedRegionHeight / 3f * 2f, paints.gridPaint);

        // Round stroke caps make each drawPoint a dot as wide as the corner stroke.
        if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
            // draw 4 corner
            canvas.drawPoint(finalRegion.left, finalRegion.top, paints.cornerPaint);
            canvas.drawPoint(finalRegion.right, finalRegion.top, paints.cornerPaint);
            canvas.drawPoint(finalRegion.right, finalRegion.bottom, paints.cornerPaint);
            canvas.drawPoint(finalRegion.left, finalRegion.bottom, paints.cornerPaint);

            // draw 4 edge handles for drag
            float insetH = (intendedRegionWidth - paints.handleInset) / 2f;
            // Each handle is a centred segment handleInset long. A 600-pixel-wide window with
            // handleInset 200 gives insetH 200, so the top handle spans 200 to 400 from the left.
            float insetV = (intendedRegionHeight - paints.handleInset) / 2f;
            canvas.drawLine(finalRegion.left + insetH, finalRegion.top, finalRegion.right - insetH, finalRegion.top, paints.edgePaint);
            canvas.drawLine(finalRegion.left + insetH, finalRegion.bottom, finalRegion.right - insetH, finalRegion.bottom, paints.edgePaint);
            canvas.drawLine(finalRegion.left, finalRegion.top + insetV, finalRegion.left, finalRegion.bottom - insetV, paints.edgePaint);
            canvas.drawLine(finalRegion.right, finalRegion.top + insetV, finalRegion.right, finalRegion.bottom - insetV, paints.edgePaint);
        }

        canvas.restore();
    }

    /**
     * Paints shared by onDraw and drawCropView. drawCropView changes backgroundPaint's shader and
     * alpha while drawing and restores the alpha.
     */
    public static class OverlayPaints {
        public Paint backgroundPaint = new Paint();
        public BitmapShader cropShader;
        public Paint borderPaint = new Paint();
        public Paint gridPaint = new Paint();
        public Paint cornerPaint = new Paint();
        public Paint edgePaint = new Paint();
        /**
         * Length of each edge handle in pixels; initFromAttributes replaces this default.
         */
        public float handleInset = 200f;
    }

    /**
     * Image rectangle in the given size's pixels with the crop focus at the origin. For example, a
     * width of 4000 with focusX 0.25 gives left -1000 and right 3000.
     */
    public RectF computeRegionRect(IntSize intSize) {
        float width = intSize.readWidth();
        float height = intSize.readHeight();
        RectF clipRect = new RectF();
        clipRect.left = -focusX * width;
        clipRect.top = -focusY * height;
        clipRect.right = clipRect.left + width;
        clipRect.bottom = clipRect.top + height;
        return clipRect;
    }

    /**
     * Crop rectangle in the given size's pixels, centred on the same focus origin as
     * computeRegionRect, with any pending drag offsets applied.
     */
    public RectF computeCropRect(IntSize intSize) {
        float bitmapWidth = intSize.readWidth();
        float bitmapHeight = intSize.readHeight();

        float scaledWidth = bitmapWidth * regionWidth;
        float scaledHeight = bitmapHeight * regionHeight;
        // align the crop size to a multiple of 16
        float cropWidth = (int) scaledWidth / 16 * 16;
        // Both sides round down, so 1000.7 becomes 992 and any side under 16 pixels becomes 0.
        float cropHeight = (int) scaledHeight / 16 * 16;

        // This is the live field, and it is only read here.
        RectF cropRegion = cropRegionMove;
        RectF clipRect = new RectF();
        clipRect.left = -(cropWidth) / 2f;
        clipRect.top = -(cropHeight) / 2f;
        clipRect.right = clipRect.left + cropWidth;
        clipRect.bottom = clipRect.top + cropHeight;

        float cropLeft = cropRegion.left * bitmapWidth;
        float cropRight = cropRegion.right * bitmapWidth;
        float cropTop = cropRegion.top * bitmapHeight;
        float cropBottom = cropRegion.bottom * bitmapHeight;

        clipRect.left -= cropLeft;
        clipRect.top -= cropTop;
        clipRect.right -= cropRight;
        clipRect.bottom -= cropBottom;

        return clipRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The layout editor gets only a diagonal line.
        if (isInEditMode()) {
            canvas.drawLine(0, 0, canvas.getWidth(), canvas.getHeight(), overlayPaints.borderPaint);
            return;
        }

        if (bitmap == null) {
            return;
        }

        // overlayAlpha can change between frames, so the paint alpha is set on every draw before
        // drawCropView borrows the paint.
        overlayPaints.backgroundPaint.setAlpha((int) (255 * overlayAlpha));
        drawCropView(canvas, bitmap, false, padding,
                focusX, focusY, mirrorX, mirrorY,
                mainDegree, subDegree, regionWidth, regionHeight,
                cropRegionMove, overlayPaints, cropMethod);

        if (DebugFlags.isEnabled()) {
            for (GuideLine line : guideLines) {
                canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, line.paint);
            }

            for (TouchPoint point : touchPoints) {
                canvas.drawCircle(point.center.x, point.center.y, point.radius, point.paint);
            }
        }
    }

    /**
     * Animates the region to the given size over 200 ms while returning mirror, focus, drag
     * offsets, mainDegree and subDegree to their defaults. The degrees are ints, so the turn steps
     * in whole degrees.
     */
    public final void animateCropRegion(float width, float height) {
        CropAnimationListener listener = new CropAnimationListener();
        cropAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(PROP_CROP_REGION_WIDTH, regionWidth, width),
                PropertyValuesHolder.ofFloat(PROP_CROP_REGION_HEIGHT, regionHeight, height),
                PropertyValuesHolder.ofFloat(PROP_MIRROR_X, mirrorX, 1f),
                PropertyValuesHolder.ofFloat(PROP_MIRROR_Y, mirrorY, 1f),
                PropertyValuesHolder.ofFloat(PROP_FOCUS_X, focusX, 0.5f),
                PropertyValuesHolder.ofFloat(PROP_FOCUS_Y, focusY, 0.5f),
                PropertyValuesHolder.ofFloat(PROP_CROP_REGION_MOVE_LEFT, cropRegionMove.left, 0f),
                PropertyValuesHolder.ofFloat(PROP_CROP_REGION_MOVE_TOP, cropRegionMove.top, 0f),
                PropertyValuesHolder.ofFloat(PROP_CROP_REGION_MOVE_RIGHT, cropRegionMove.right, 0f),
                PropertyValuesHolder.ofFloat(PROP_CROP_REGION_MOVE_BOTTOM, cropRegionMove.bottom, 0f),
                PropertyValuesHolder.ofInt(PROP_MAIN_DEGREE, mainDegree, 0),
                PropertyValuesHolder.ofInt(PROP_SUB_DEGREE, subDegree, 0)
        ).setDuration(200);
        cropAnimator.addUpdateListener(listener);
        cropAnimator.addListener(listener);
        cropAnimator.start();
    }

    /**
     * true shows the ruler, false fades it out
     */
    public void animateRuler(boolean gridVisible) {
        // Ends any running fade first. Showing is instant at alpha 178. Hiding fades from 178 to 0
        // over one second on an anticipate curve, which first pushes the alpha above 178 before
        // dropping.
        if (rulerAnimator != null) {
            rulerAnimator.end();
            rulerAnimator = null;
        }

        if (gridVisible) {
            overlayPaints.gridPaint.setAlpha(178);
        } else {
            RulerAnimationListener rulerListener = new RulerAnimationListener();
            rulerAnimator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofInt(PROP_RULER_ALPHA, 178, 0)
            ).setDuration(1000);
            rulerAnimator.addUpdateListener(rulerListener);
            rulerAnimator.addListener(rulerListener);
            rulerAnimator.setInterpolator(new AnticipateInterpolator());
            rulerAnimator.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            notifyTouchState(true);
            if (showRuler) {
                animateRuler(true);
            }
            invalidate();
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            notifyTouchState(false);
            // Finishing any running crop animation makes its end values the base for the fold-in
            // below.
            cancelCropAnimator();
            if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
                animateRuler(false);
            } else if (showRuler) {
                animateRuler(false);
            }

            float newRegionWidth = regionWidth;
            float newRegionHeight = regionHeight;
            PointF newFocus = new PointF(focusX, focusY);

            RectF cropRegionMoveF = cropRegionMove;
            // Folds the drag offsets into a new size and centre. Example: left 0.1 with the others
            // 0, no tilt and no mirroring widens the region by 0.1 and moves the centre by half of
            // that, so focusX drops by 0.05.
            if (cropRegionMoveF.left != 0 || cropRegionMoveF.right != 0 || cropRegionMoveF.top != 0 || cropRegionMoveF.bottom != 0) {
                newRegionWidth = regionWidth + cropRegionMoveF.left - cropRegionMoveF.right;
                newRegionHeight = regionHeight + cropRegionMoveF.top - cropRegionMoveF.bottom;

                newFocus.set((cropRegionMoveF.left + cropRegionMoveF.right) / 2f, (cropRegionMoveF.top + cropRegionMoveF.bottom) / 2f);
                double r = Math.hypot(newFocus.x, newFocus.y);
                // The offsets are in the crop window's axes. Turning them back by subDegree puts
                // them in the image's axes before the mirror signs are applied.
                double theta = Math.atan2(newFocus.y, newFocus.x) - Math.toRadians(subDegree);
                newFocus.set((float) (focusX - Math.cos(theta) * r * mirrorX), (float) (focusY - r * Math.sin(theta) * mirrorY));
            }

            // animation for any last changing region caused by drag
            CropAnimationListener listener = new CropAnimationListener();
            // Offsets go to zero while size and focus reach the folded values, so both forms of
            // the crop change within one 200 ms animation.
            cropAnimator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat(PROP_CROP_REGION_MOVE_LEFT, cropRegionMove.left, 0f),
                    PropertyValuesHolder.ofFloat(PROP_CROP_REGION_MOVE_TOP, cropRegionMove.top, 0f),
                    PropertyValuesHolder.ofFloat(PROP_CROP_REGION_MOVE_RIGHT, cropRegionMove.right, 0f),
                    PropertyValuesHolder.ofFloat(PROP_CROP_REGION_MOVE_BOTTOM, cropRegionMove.bottom, 0f),
                    PropertyValuesHolder.ofFloat(PROP_CROP_REGION_WIDTH, regionWidth, newRegionWidth),
                    PropertyValuesHolder.ofFloat(PROP_CROP_REGION_HEIGHT, regionHeight, newRegionHeight),
                    PropertyValuesHolder.ofFloat(PROP_FOCUS_X, focusX, newFocus.x),
                    PropertyValuesHolder.ofFloat(PROP_FOCUS_Y, focusY, newFocus.y)
            ).setDuration(200);
            cropAnimator.addUpdateListener(listener);
            cropAnimator.addListener(listener);
            cropAnimator.start();

            notifyCropEnd();

            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        } else {
            // A second finger during an image move feeds only the scale detector; during an edge
            // drag, the gesture detector keeps the scroll.
            if (event.getPointerCount() != 1 && gestureListener.dragMode == 0) {
                scaleDetector.onTouchEvent(event);
            } else {
                gestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * Use this method for apply crop region mode to crop region
     * If animate is false, main degree, sub degree, mirror, focus and crop movement are reset
     * immediately and the region size is set to the target of the region mode.
     * If animate is true, those values are animated to the same targets.
     *
     * @param animate    Indicate use animation or apply change immediately
     * @param regionMode The applied region mode, use CropRegionMode which is defined to a ratio
     */
    public void applyCropRegion(boolean animate, CropRegionMode regionMode) {
        // Finishing the old animation first makes the new one start from settled values.
        cancelCropAnimator();

        // Listeners are told 0 now, and told the final value again when an animation ends.
        notifyDegreeChanged(0);

        float endUnionWidth = 1f;
        float endUnionHeight = 1f;

        if (bitmap != null) {
            float imageRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            // Ratios are width over height; rotation ends at zero here, so the ratio is used as
            // is. Example: a 4000x3000 image with SQUARE gives 1 < 1.33, so width 0.75 and height
            // 1, a 3000x3000 crop.
            float scaledRatio = regionMode.ratio;

            if (regionMode == CropRegionMode.ORIGINAL || regionMode == CropRegionMode.FREE) {
                // already set as default value
            } else if (scaledRatio > imageRatio) {
                endUnionWidth = 1f;
                endUnionHeight = imageRatio / scaledRatio;
            } else {
                endUnionWidth = scaledRatio / imageRatio;
                endUnionHeight = 1f;
            }
        }

        if (!animate) {
            mainDegree = 0;
            subDegree = 0;
            regionWidth = endUnionWidth;
            regionHeight = endUnionHeight;
            mirrorX = 1f;
            mirrorY = 1f;
            focusX = 0.5f;
            focusY = 0.5f;
            cropRegionMove.set(0, 0, 0, 0);
        } else {
            // absolute degree hack to avoid under -360f value
            if (mainDegree == 270) {
                // With 270 turned into -90, the int animation to 0 covers 90 degrees instead of
                // 270.
                mainDegree = -90;
            } else if (mainDegree == -270) {
                mainDegree = 90;
            }
            animateCropRegion(endUnionWidth, endUnionHeight);
        }
    }

    /**
     * This method is wrapped from applyCropRegion for reset
     *
     * @param animation Indicate if need to do animation
     */
    public void resetCropRegion(boolean animation) {
        applyCropRegion(animation, CropRegionMode.ORIGINAL);
    }

    /**
     * Use this method if you want to change region mode use kind of animation
     *
     * @param region Mode mean region ratio which is defined by CropRegionMode
     */
    public void setCropRegionMode(CropRegionMode region) {
        cancelCropAnimator();

        final float endUnionWidth;
        final float endUnionHeight;

        if (region == CropRegionMode.ORIGINAL || region == CropRegionMode.FREE) {
            endUnionWidth = 1f;
            endUnionHeight = 1f;
            freeRatio = true;
        } else {
            // A fixed ratio needs a non-null bitmap. Setting freeRatio false makes later corner
            // drags follow the diagonal.
            freeRatio = false;
            float imageRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            // At 90 or 270 degrees the ratio is inverted, since region sizes are in image axes.
            // Example: R16x9 at 90 degrees on a 4000x3000 image gives 0.5625 < 1.333, so width
            // 0.422 and height 1, a 1688x3000 crop that shows as 16:9 once turned.
            float scaledRatio = mainDegree % 180 == 0 ?
                    region.ratio : 1f / region.ratio;

            if (scaledRatio > imageRatio) {
                endUnionWidth = 1f;
                endUnionHeight = imageRatio / scaledRatio;
            } else {
                endUnionWidth = scaledRatio / imageRatio;
                endUnionHeight = 1f;
            }

            notifyCropEnd();
        }

        notifyDegreeChanged(0);

        CropAnimationListener listener = new CropAnimationListener();

        // Only size, focus and subDegree animate here; mainDegree, mirroring and drag offsets keep
        // their values.
        cropAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(PROP_CROP_REGION_WIDTH, regionWidth, endUnionWidth),
                PropertyValuesHolder.ofFloat(PROP_CROP_REGION_HEIGHT, regionHeight, endUnionHeight),
                PropertyValuesHolder.ofFloat(PROP_FOCUS_X, focusX, 0.5f),
                PropertyValuesHolder.ofFloat(PROP_FOCUS_Y, focusY, 0.5f),
                PropertyValuesHolder.ofInt(PROP_SUB_DEGREE, subDegree, 0)
        ).setDuration(200);

        cropAnimator.addUpdateListener(listener);
        cropAnimator.addListener(listener);
        cropAnimator.start();
    }

    /**
     * Set image bitmap
     *
     * @param bitmap image bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        Log.debug("CropRotateView", "Set crop image, the image is"
                + (this.bitmap != null ? " Not " : " ") + "null");
        postInvalidate();
    }

    /**
     * Crop width over height in bitmap pixels, ignoring rotation; it needs a bitmap.
     */
    public float getCropRatio() {
        return regionWidth * bitmap.getWidth() / (regionHeight * bitmap.getHeight());
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /**
     * Geometry is recomputed from the current size on each draw and gesture, so a redraw is
     * enough.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        postInvalidate();
    }

    /**
     * Turning the ruler off hides the grid at once; turning it on leaves the grid hidden until the
     * next touch.
     */
    public void setIsExportPageShowRuler(boolean isExportPageShowRuler) {
        showRuler = isExportPageShowRuler;
        if (!showRuler) {
            overlayPaints.gridPaint.setAlpha(0);
        }
    }

    public void setExportEvenBitmap(boolean exportEvenBitmap) {
        this.exportEvenBitmap = exportEvenBitmap;
    }

    public void setForceRatioMove(boolean forceRatioMove) {
        this.forceRatioMove = forceRatioMove;
    }

    /**
     * Changes the tilt and scales the crop by the change in the vertical scale limit so that it
     * still fits the tilted image. It then re-runs the zero-distance image move to keep the
     * corners inside. Example: a square crop filling a square image has limit 1 at 0 degrees and
     * about 0.707 at 45, so the region scales to 0.707.
     */
    public void setSubDegree(@IntRange int degree) {
        if (cropMethod == CropMethodMode.CROP_ONLY) {
            return;
        }

        cancelCropAnimator();

        // Both limits use the same geometry, taken before the tilt changes.
        gestureListener.geometry.update();
        ScaleLimit oldLimit = gestureListener.computeScaleLimit();

        subDegree = degree;
        ScaleLimit newLimit = gestureListener.computeScaleLimit();
        float scale = newLimit.maxScaleY / oldLimit.maxScaleY;
        regionWidth *= scale;
        regionHeight *= scale;

        gestureListener.dragMode = 0;
        gestureListener.onScroll(null, null, 0, 0);
        CropRotateView.this.postInvalidate();

        notifyCropEnd();
    }

    public void setOnCropViewClickListener(OnCropViewClickListener listener) {
        clickListener = listener;
    }

    /**
     * The notify methods post these callbacks, so they run after the method that triggers them has
     * returned.
     */
    public interface CropStateListener {
        void onTouchStateChanged(boolean isTouching);
        void onDegreeChanged(int degree);
        void onCropEnded();
    }

    /**
     * The return value of onCropViewClick becomes onSingleTapUp's result.
     */
    public interface OnCropViewClickListener {
        boolean onCropViewClick(MotionEvent event);
    }
}
