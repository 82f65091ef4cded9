/*
 * Draws an HSV color picker: a saturation/value panel and a hue bar, each with a circular tracker.
 * The hue bar runs along the bottom in horizontal orientation and down the right side otherwise.
 * onSizeChanged derives boundsRect from the view size, padding and drawingOffset, builds the panel
 * and touch rects from it, and clears the cached shaders; onDraw then paints both panels from
 * those rects. Touch and trackball input turn positions back into hue, saturation and value
 * through the position helpers, which invert hueToPoint and satValToPoint, then notify the
 * listener and repaint.
 */
package com.torletro.youperfect.widgetpool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;


import app.util.ResourceUtils;

public class ColorPickerView extends View {

    /*
     * Saturation / Value gradient
     * ----------
     * This rectangle contains a base color (which is currently selected hue) and white and black
     * to simulate saturation and brightness.
     *
     * Hue slider
     * ----------
     * Hue slider is drawn within a rectangle in specified colors + we add mapping for position <-> hue.
     * We have hue values in range 0..360 (in degrees).
     * Native drawing coordinates are in px though so we have to make this conversion.
     */

    @FunctionalInterface
    public interface ColorChangedListener {
        /**
         * fromUser is true for touch and trackball changes and false for the setColorInternal
         * notice; finished is true on finger up and for that notice, and false while dragging or
         * rolling.
         */
        void onColorChanged(int color, boolean fromUser, boolean finished);
    }

    public Paint satValPaint;
    public Paint satValTrackerPaint;
    public Paint huePaint;
    public Paint borderPaint;

    public Shader satValShader;

    public RectF satValPanelRect;
    public RectF huePanelRect;

    public Shader hueShader;
    public RectF hueTrackerRect;

    public Point touchPoint;

    /**
     * HSV - holds current selected HUE, Saturation, Value.
     */
    public float hue = 360f;
    /**
     * With hue at 360 and saturation and value at 0, getColor returns opaque black until a color
     * is set or picked.
     */
    public float saturation;
    public float value;

    // draw boundary rectangle.
    public RectF boundsRect;

    /// DEFAULTS
    public final float defaultBorderWidth = ResourceUtils.getDimension(R.dimen.color_picker_view_default_hue_panel_thickness);
    /**
     * Besides sizing the border, this is the hue bar thickness, and both panels round their
     * corners by half of it.
     */
    public float borderWidth = defaultBorderWidth;
    public final float defaultPanelGap = ResourceUtils.getDimension(R.dimen.color_picker_view_default_panel_spacing);
    /**
     * Counted in the preferred size and, in horizontal layout, kept free between the bottom of the
     * sat/val panel and the hue bar.
     */
    public float panelGap = defaultPanelGap;
    public final float defaultSatValTrackerRadius = ResourceUtils.getDimension(R.dimen.color_picker_view_default_palette_circle_tracker_radius);
    public float satValTrackerRadius = defaultSatValTrackerRadius;
    public final float defaultHueTrackerRadius = ResourceUtils.getDimension(R.dimen.color_picker_view_default_palette_circle_hue_tracker_radius);
    public float hueTrackerRadius = defaultHueTrackerRadius;
    /**
     * Replaced in initAttributes by the display density, before drawingOffset and the paint stroke
     * widths are computed from it.
     */
    public float density = 1f;

    // drawing offset required for specific radius of slider tracker
    public float drawingOffset;

    public Paint sliderPaint;
    public int sliderTrackerColor = -14935012;
    public int borderColor = 0xff6E6E6E;

    public ColorChangedListener colorChangedListener;

    /**
     * Records which panel the last touch landed in; onTrackballEvent reads it to decide what to
     * change, and it starts at MODE_CHANGE_SAT_VAL.
     */
    public int dragMode = 0;
    private final int MODE_CHANGE_HUE = 1;
    private final int MODE_CHANGE_SAT_VAL = 0;

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    /**
     * Returns 361 opaque colors at full saturation and value, one per whole degree; true gives
     * hues 0 to 360 in order, false gives 360 down to 0, and both ends are red.
     */
    public static int[] buildHueColors(boolean direction) {
        int[] hue = new int[360 + 1];
        int count = 0;

        if (direction) {
            for (int i = 0; i < hue.length; i++) {
                int idegree = i;
                float fdegree = idegree;
                hue[count] = Color.HSVToColor(new float[]{fdegree, 1f, 1f});
                count++;
            }
        } else {
            // i - 1 + 1 is just i, so entry 0 holds hue 360 and entry 360 holds hue 0.
            for (int i = hue.length - 1; i >= 0; i--) {
                int idegree = i - 1;
                float fdegree = idegree;
                fdegree += 1f;
                hue[count] = Color.HSVToColor(new float[]{fdegree, 1f, 1f});
                count++;
            }
        }

        return hue;
    }

    /**
     * Only used for UNSPECIFIED specs. With density 2, panelGap 20 and borderWidth 30, horizontal
     * gives height 450 and width 400, and vertical gives height 400 and width 450, adding the bar
     * and gap along the axis the bar sits on.
     */
    private int getPrefferedHeight() {
        int height = (int) (density * 200f);
        return isHorizontal() ? (int) (height + (panelGap + borderWidth)) : height;
    }

    private int getPrefferedWidth() {
        int prefferedHeight = getPrefferedHeight();
        return (int) (isHorizontal() ? prefferedHeight - (panelGap + borderWidth) : prefferedHeight + borderWidth + panelGap);
    }

    /**
     * The largest tracker radius, at least one density pixel, times 1.5; onSizeChanged insets
     * boundsRect by this on every side so trackers at panel edges stay inside the view. Radii 10
     * and 12 at density 3 give 18.
     */
    public final float computeDrawingOffset() {
        // we use it, so we don't clip inside the damn rectangle
        float trackerRadius = Math.max(Math.max(satValTrackerRadius, hueTrackerRadius), density * 1f);
        return trackerRadius * 1.5f; // to cover all the tracker at each side (+ some border)
    }

    /**
     * Paints the hue bar and its tracker; needs huePanelRect from onSizeChanged and the paints
     * from initPaints.
     */
    public final void drawHuePanel(Canvas canvas) {
        RectF r = huePanelRect;
        // borderPaint keeps Paint's default fill style, so the border is a filled rounded rect one
        // pixel larger on each side that shows as a rim once the gradient is drawn over it.
        borderPaint.setColor(borderColor);
        // border color
        canvas.drawRoundRect((r.left - 1), (r.top - 1), (r.right + 1), (r.bottom + 1),
                borderWidth / 2, borderWidth / 2, borderPaint);

        // The hue gradient is built on the first draw after a size change from the panel rect at
        // that time and reused on later draws.
        if (hueShader == null) {
            float hueGradientX0 = r.left;
            float hueGradientY0 = r.top;
            float hueGradientX1 = r.right;
            float hueGradientY1 = r.bottom;

            Shader hueGradient;

            // Horizontal: the gradient runs left to right with ascending hue, matching hueToPoint
            // where hue 0 is at the left edge.
            if (isHorizontal()) {
                hueGradientX0 = r.left;
                hueGradientY0 = r.top;
                hueGradientX1 = r.right;
                hueGradientY1 = r.top;

                hueGradient = new LinearGradient(
                        hueGradientX0,
                        hueGradientY0,
                        hueGradientX1,
                        hueGradientY1,
                        buildHueColors(true), null, Shader.TileMode.CLAMP);

            } else {
                // Vertical: the gradient runs top to bottom with descending hue, so hue 360 sits
                // at the top as in hueToPoint.
                hueGradientX0 = r.left;
                hueGradientY0 = r.top;
                hueGradientX1 = r.left;
                hueGradientY1 = r.bottom;

                hueGradient = new LinearGradient(
                        hueGradientX0,
                        hueGradientY0,
                        hueGradientX1,
                        hueGradientY1,
                        buildHueColors(false), null, Shader.TileMode.CLAMP);
            }

            hueShader = hueGradient;
            huePaint.setShader(hueShader);
        }
        canvas.drawRoundRect(r, borderWidth / 2, borderWidth / 2, huePaint);

        // draw current selected hue.
        Point slider = hueToPoint(hue);

        // hueToPoint returns a point on the bar's top or left edge; moving it by half the bar
        // thickness centers the tracker across the bar.
        if (isHorizontal()) {
            slider.y += borderWidth / 2;
        } else {
            slider.x += borderWidth / 2;
        }

        sliderPaint.setStyle(Paint.Style.FILL);
        // The tracker fill is the full selected color rather than the pure hue, so it matches the
        // sat/val tracker.
        int colorHue = Color.HSVToColor(new float[]{hue, saturation, value});
        sliderPaint.setColor(colorHue);

        canvas.drawCircle(slider.x, slider.y, hueTrackerRadius, sliderPaint);

        // A second pass draws a white ring over the filled circle; style and color are reset on
        // every draw.
        sliderPaint.setStyle(Paint.Style.STROKE);
        sliderPaint.setStrokeWidth(ResourceUtils.getDimension(R.dimen.color_picker_view_hue_tracker_stroke_width));
        sliderPaint.setColor(Color.WHITE);
        canvas.drawCircle(slider.x, slider.y, hueTrackerRadius, sliderPaint);
    }

    public final void drawSatValPanel(Canvas canvas) {
        RectF r = satValPanelRect;
        // The border starts at the boundsRect corner, one pixel above and left of the panel, and
        // ends one pixel past its bottom right.
        borderPaint.setColor(borderColor);
        // border color
        canvas.drawRoundRect(boundsRect.left, boundsRect.top, (r.right + 1), (r.bottom + 1),
                borderWidth / 2, borderWidth / 2, borderPaint);

        // The white-to-black value gradient depends only on the rect, so it is cached until
        // onSizeChanged clears it.
        if (satValShader == null) {
            satValShader =
                    new LinearGradient(r.left, r.top,
                            r.left, r.bottom,
                            0xffffffff,
                            0xff000000, Shader.TileMode.CLAMP);
        }
        // The white-to-hue saturation gradient depends on hue and is rebuilt on every draw.
        int colorValue = Color.HSVToColor(new float[]{hue, 1f, 1f});
        Shader colorGradient =
                new LinearGradient(r.left, r.top,
                        r.right, r.top,
                        0xffffffff,
                        colorValue, Shader.TileMode.CLAMP);
        // MULTIPLY combines the two: the top right gives white times pure hue, which is the hue
        // itself, the top left stays white, and the whole bottom edge is black.
        Shader shader = new ComposeShader(satValShader, colorGradient, PorterDuff.Mode.MULTIPLY);
        satValPaint.setShader(shader);
        canvas.drawRoundRect(r, borderWidth / 2, borderWidth / 2, satValPaint);

        Point slider = satValToPoint(saturation, value);
        // draw tracker on the live color
        satValTrackerPaint.setStyle(Paint.Style.FILL);
        int color = Color.HSVToColor(new float[]{hue, saturation, value});
        satValTrackerPaint.setColor(color);
        canvas.drawCircle(slider.x, slider.y, satValTrackerRadius, satValTrackerPaint);

        satValTrackerPaint.setStyle(Paint.Style.STROKE);
        satValTrackerPaint.setStrokeWidth(ResourceUtils.getDimension(R.dimen.t1dp));
        satValTrackerPaint.setColor(Color.WHITE);
        canvas.drawCircle(slider.x, slider.y, satValTrackerRadius, satValTrackerPaint);
    }

    /**
     * Maps hue to the bar's top edge when horizontal or its left edge when vertical. On a 360 px
     * bar, hue 90 lands 90 px from the left horizontally, or 270 px below the top vertically,
     * since hue grows upward.
     */
    public final Point hueToPoint(float hue) {
        RectF r = huePanelRect;

        Point p = new Point();

        if (isHorizontal()) {
            p.x = (int) (r.left + hue * r.width() / 360);
            p.y = (int) r.top;
        } else {
            float height = r.height();
            p.y = (int) ((height - (hue * height / 360)) + r.top);
            p.x = (int) (r.left);
        }
        return p;
    }

    /**
     * Reads the styleable values by fixed index, each falling back to the resource defaults, with
     * orientation defaulting to horizontal.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // obtain custom attributes if provided
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
        // retrieve dimensions, re-init defaults
        panelGap = array.getDimension(3, defaultPanelGap);
        borderWidth = array.getDimension(1, defaultBorderWidth);
        satValTrackerRadius = array.getDimension(4, defaultSatValTrackerRadius);
        hueTrackerRadius = array.getDimension(2, defaultHueTrackerRadius);
        orientation = array.getInt(0, ORIENTATION_HORIZONTAL);

        array.recycle();

        // density must be set before computeDrawingOffset and initPaints, as both scale by it.
        density = getContext().getResources().getDisplayMetrics().density;

        drawingOffset = computeDrawingOffset();

        initPaints();

        setFocusable(true);
        setFocusableInTouchMode(true);

        // draw the gradients in a software layer
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    /**
     * Creates all five paints; satValPaint's shader and borderPaint's color are set per draw, and
     * setSliderTrackerColor relies on sliderPaint existing.
     */
    public final void initPaints() {
        satValPaint = new Paint();
        satValTrackerPaint = new Paint();
        huePaint = new Paint();
        sliderPaint = new Paint();
        borderPaint = new Paint();

        satValTrackerPaint.setStyle(Paint.Style.STROKE);
        satValTrackerPaint.setStrokeWidth(1f * density);
        satValTrackerPaint.setAntiAlias(true);
        sliderPaint.setColor(sliderTrackerColor);
        sliderPaint.setStyle(Paint.Style.STROKE);
        sliderPaint.setStrokeWidth(2f * density);
        sliderPaint.setAntiAlias(true);
    }

    /**
     * Picks the panel from touchPoint, the down position, but reads the value from the current
     * event, so a drag that began in the hue bar keeps changing hue after leaving it, and likewise
     * for the sat/val panel. Returns false with no touch point or when the down landed in neither
     * area.
     */
    public final boolean updateFromTouch(MotionEvent event) {
        boolean changed = false;
        if (touchPoint == null) {
            return false;
        }
        int x = touchPoint.x;
        int y = touchPoint.y;
        // Hue is tested first, so where the enlarged tracker rect overlaps the sat/val panel, the
        // hue wins.
        if (hueTrackerRect.contains(x, y)) { // first check position, then drag mode type.
            dragMode = MODE_CHANGE_HUE;
            float posnHue = isHorizontal() ? event.getX() : event.getY();
            hue = positionToHue(posnHue);
            changed = true;
        } else if (satValPanelRect.contains(x, y)) {
            dragMode = MODE_CHANGE_SAT_VAL;
            float[] pair = positionToSatVal(event.getX(), event.getY());
            saturation = pair[0];
            value = pair[1];
            changed = true;
        }
        return changed;
    }

    /**
     * Clamps the coordinate to the bar, then scales it to 0..360, flipped when vertical.
     */
    public final float positionToHue(float posnHue) {
        RectF r = huePanelRect;
        float huePosn = isHorizontal() ? (r.width()) : (r.height());
        float h = 0;

        if (isHorizontal()) {
            if (posnHue < r.left) {
                h = 0;
            } else if (posnHue > r.right) {
                h = huePosn;
            } else {
                h = (posnHue - r.left);
            }
        } else {
            if (posnHue < r.top) {
                h = 0;
            } else if (posnHue > r.bottom) {
                h = huePosn;
            } else {
                h = (posnHue - r.top);
            }
        }

        // Vertical example: with bar height 400, a touch 100 px below the top gives 360 - 90 =
        // 270, and touches above the bar clamp to 360.
        if (isHorizontal())
            return 360f * h / huePosn;
        else
            return 360f - (360f * h / huePosn);
    }

    /**
     * Clamps both coordinates to the panel, then turns x into saturation and y into value, with
     * value 1 at the top.
     */
    public final float[] positionToSatVal(float posnSat, float posnVal) {

        RectF r = satValPanelRect;
        float[] result = new float[2];

        float width = r.width();
        float height = r.height();

        // x is saturation
        // y is value
        float x = 0, y = 0;

        // saturation
        if (posnSat < r.left) {
            x = 0;
        } else if (posnSat > r.right) {
            x = width;
        } else {
            x = (posnSat - r.left);
        }

        // value
        if (posnVal < r.top) {
            y = 0;
        } else if (posnVal > r.bottom) {
            y = height;
        } else {
            y = (posnVal - r.top);
        }

        // For a panel 300 wide and 200 tall, a touch 75 px in and 50 px down gives saturation 0.25
        // and value 0.75; any touch below the panel gives value 0.
        result[0] = 1.f / width * x;
        result[1] = 1.f - 1.f / height * y;

        return result;
    }

    /**
     * Inverse of positionToSatVal, truncated to whole pixels.
     */
    public final Point satValToPoint(float saturation, float value) {
        RectF satVal = satValPanelRect;
        float height = satVal.height();
        float width = satVal.width();

        Point point = new Point();
        point.x = (int) (satVal.left + saturation * width);
        point.y = (int) (satVal.top + (1f - value) * height);
        return point;
    }

    /* Colors setting + listener
     * ====================
     */

    /**
     * Sets color internal and, if closePicker is set, fires the event to the listener.
     *
     * @param color desired color.
     */
    public void setColorInternal(int color, boolean fromUser, boolean closePicker) {
        // Alpha is dropped here, since HSVToColor later rebuilds an opaque color. White has
        // saturation 0 and value 1, so the hue 180 below moves only the hue tracker and the
        // panel's base color, not the resulting color.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue default value is 0f when convert color to HSV => black color
        // Handle special color white
        if (Color.WHITE == color && fromUser)
            hue = 180f;
        else
            hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];

        // The listener is told only when closePicker is set, with fromUser false and finished
        // true; setColor passes false, so it never notifies.
        if (closePicker) {
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, value}), false, true);
            }
        }

        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn while padding and drawingOffset leave no room.
        if (boundsRect.width() <= 0 || boundsRect.height() <= 0)
            return;

        // The hue panel is drawn second, so its tracker stays on top where the two regions meet.
        drawSatValPanel(canvas);
        drawHuePanel(canvas);
    }

    /**
     * EXACTLY and AT_MOST both take the offered size, so wrap_content fills the space given; only
     * UNSPECIFIED uses the preferred size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthSize = 0;
        int specHeightSize = 0;

        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int measuredWidth = 0;
        int measuredHeight = 0;

        // Decide Width
        specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        measuredWidth = measureWidth(specWidthMode, specWidthSize);

        // Now decide to Height
        specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        measuredHeight = measureHeight(specHeightMode, specHeightSize);

        setMeasuredDimension((measuredWidth), (measuredHeight));
    }

    public final int measureWidth(int measureSpecMode, int measureSpecWidth) {
        int result = 0;
        switch (measureSpecMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = measureSpecWidth;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = getPrefferedWidth();
                break;
        }

        return result;
    }

    public final int measureHeight(int measureSpecMode, int measureSpecHeight) {
        int result = 0;
        switch (measureSpecMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = measureSpecHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = getPrefferedHeight();
                break;
        }

        return result;
    }

    /**
     * Rebuilds all geometry for the new size: boundsRect first, then the sat/val, hue and
     * hue-tracker rects that are derived from it.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        boundsRect = new RectF();
        // Each side is inset by padding plus drawingOffset; a 500 by 450 view with no padding and
        // offset 18 gives bounds from 18 to 482 across and 18 to 432 down.
        boundsRect.left = getPaddingLeft() + drawingOffset;
        boundsRect.right = w - drawingOffset - getPaddingRight();
        boundsRect.top = getPaddingTop() + drawingOffset;
        boundsRect.bottom = h - drawingOffset - getPaddingBottom();

        updateSatValPanelRect();

        updateHuePanelRect();

        updateHueTrackerRect();

        // Clearing the shaders makes the next draw rebuild them at the new coordinates.
        hueShader = null;
        satValShader = null;
    }

    /**
     * Consumes the event and returns true whenever a panel value changed or the finger lifted;
     * otherwise it defers to View.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean callListener = false;
        boolean fingerUp = false;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down position is kept for the whole gesture so updateFromTouch knows which
                // panel it started in.
                touchPoint = new Point((int) event.getX(), (int) event.getY());
                callListener = updateFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                callListener = updateFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // Clearing touchPoint first makes updateFromTouch return false, so the up event
                // changes nothing and only reports the last color as finished, even when the
                // gesture began outside both panels.
                touchPoint = null;
                callListener = updateFromTouch(event);
                fingerUp = true;
                break;
            default:
                break;
        }

        if (!callListener && !fingerUp) {
            return super.onTouchEvent(event);
        }

        // notify the listener, then repaint
        if (colorChangedListener != null) {
            // fromUser is always true here, and finished is true only for the up event.
            colorChangedListener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, value}), true, fingerUp);
        }

        invalidate();

        return true;
    }

    /**
     * Trackball moves edit whichever value dragMode names, clamp it, notify with finished false
     * and repaint; other actions go to View.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean update = false;

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragMode == MODE_CHANGE_SAT_VAL) {
                // Relative moves of 5 across and 5 down add 0.1 to saturation and take 0.1 from
                // value.
                float sat = saturation + x / 50f;
                float val = value - y / 50f;

                if (sat < 0f) {
                    sat = 0f;
                } else if (sat > 1f) {
                    sat = 1f;
                }

                if (val < 0f) {
                    val = 0f;
                } else if (val > 1f) {
                    val = 1f;
                }

                saturation = sat;
                value = val;
                update = true;
            } else if (dragMode == MODE_CHANGE_HUE) {
                float posnHue = isHorizontal() ? x : y;
                // Each trackball unit along the bar's axis moves hue by 10 degrees, subtracted, so
                // a move of 1 turns 200 into 190.
                float h = hue - posnHue * 10f;

                if (h < 0f) {
                    h = 0f;
                } else if (h > 360f) {
                    h = 360f;
                }

                hue = h;
                update = true;
            }
        }

        if (update) {
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, value}), true, false);
            }
            invalidate();
            return true;
        }

        return super.onTrackballEvent(event);
    }

    /**
     * Places the hue bar along the bottom of boundsRect when horizontal, or down its right side
     * otherwise, inset about one pixel from the bounds.
     */
    public final void updateHuePanelRect() {
        RectF bounds = boundsRect;

        float hueTop = 0, hueLeft = 0, hueBottom = 0, hueRight = 0;

        if (isHorizontal()) { // draw in horizontal mode.
            hueTop = bounds.bottom - borderWidth;
            hueLeft = bounds.left + 1;
            hueBottom = bounds.bottom - 1;
            hueRight = bounds.right - 1;
        } else {
            hueTop = bounds.top;
            hueLeft = bounds.right - borderWidth + 1;
            hueBottom = bounds.bottom - 1;
            hueRight = bounds.right - 1;
        }
        // In horizontal layout this makes the bar borderWidth - 2 thick; vertically it insets the
        // top by one pixel.
        hueTop++;

        huePanelRect = new RectF(hueLeft, hueTop, hueRight, hueBottom);
    }

    /**
     * The hue panel rect grown by hueTrackerRadius on every side, used only as the touch target,
     * so a press on the tracker where it overhangs the bar still counts.
     */
    public final void updateHueTrackerRect() {
        RectF bounds = boundsRect;

        float hueTop = 0, hueLeft = 0, hueBottom = 0, hueRight = 0;

        if (isHorizontal()) {
            hueTop = bounds.bottom - borderWidth;
            hueLeft = bounds.left + 1 - hueTrackerRadius;
            hueBottom = bounds.bottom - 1;
            hueRight = bounds.right - 1 + hueTrackerRadius;
        } else {
            hueTop = bounds.top;
            hueLeft = bounds.right - borderWidth + 1 - hueTrackerRadius;
            hueBottom = bounds.bottom - 1;
            hueRight = bounds.right - 1 + hueTrackerRadius;
        }
        hueTop = hueTop + 1 - hueTrackerRadius;
        hueBottom += hueTrackerRadius;

        hueTrackerRect = new RectF(hueLeft, hueTop, hueRight, hueBottom);
    }

    /**
     * Vertical layout gives a square with sides of bounds.height() - 2; horizontal uses the full
     * width less two pixels and leaves panelGap plus borderWidth below for the bar.
     */
    public final void updateSatValPanelRect() {
        RectF bounds = boundsRect;
        float height = bounds.height() - 2;

        if (isHorizontal())
            height -= panelGap + borderWidth;

        float satValWidth = height;

        float satValLeft = bounds.left + 1;
        float satValTop = bounds.top + 1;
        float satValBottom = isHorizontal() ? (satValTop + satValWidth) : bounds.bottom - 1;
        float satValRight = isHorizontal() ? (bounds.right - 1) : (satValLeft + satValWidth);

        satValPanelRect = new RectF(satValLeft, satValTop, satValRight, satValBottom);
    }

    /* Constants + Instance members
     * ====================
     */
    public final static int ORIENTATION_HORIZONTAL = 0;

    // vertical or horizontal
    public int orientation;

    /**
     * Any orientation other than 0 counts as vertical.
     */
    public final boolean isHorizontal() {
        return orientation == ORIENTATION_HORIZONTAL;
    }


    /* Setters
     * ====================
     */

    /**
     * Set the border color.
     */
    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    /**
     * Sets hue directly, without range checks or a listener call.
     */
    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public void setSliderTrackerColor(int color) {
        sliderTrackerColor = color;
        sliderPaint.setColor(color);
        invalidate();
    }

    /* Getters + Computed properties
     * ====================
     */

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * @return Current color built from the selected hue, saturation and value.
     */
    public int getColor() {
        // Always opaque, since HSVToColor with a three-value array sets alpha to 255.
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    public float getDrawingOffset() {
        return drawingOffset;
    }

    public int getSliderTrackerColor() {
        return sliderTrackerColor;
    }

    /**
     * Loads a color as user input without notifying the listener, so pure white gets hue 180.
     */
    public void setColor(int color) {
        setColorInternal(color, true, false);
    }

    /**
     * Only one listener is kept; a new one replaces the last, and null stops the notices.
     */
    public void setOnColorChangedListener(ColorChangedListener listener) {
        colorChangedListener = listener;
    }

}
