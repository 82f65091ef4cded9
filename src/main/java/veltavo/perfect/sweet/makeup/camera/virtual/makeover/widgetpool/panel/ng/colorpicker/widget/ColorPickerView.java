/*
 * Draws an HSV color picker made of a saturation/value square and a hue bar, which sits below the
 * square when orientation is 0 and to its right otherwise. onSizeChanged derives the drawing
 * rectangles from the view size, padding and drawingOffset, and drops the cached gradients so
 * onDraw rebuilds them for the new size. Touch and trackball input update the hue, saturation and
 * value fields, report the resulting color to the listener and invalidate. onDraw paints the
 * square from the current hue and places both trackers from those fields. setColor goes the other
 * way, splitting a color into the same three fields.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget;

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

import androidx.annotation.ColorInt;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;


import app.util.ResourceUtils;

public class ColorPickerView extends View {
    /**
     * Fallback sizes, used when the layout does not set the matching attribute.
     */
    public final float defaultHueThickness = ResourceUtils.getDimension(R.dimen.color_picker_view_default_hue_panel_thickness);
    public final float defaultPanelSpacing = ResourceUtils.getDimension(R.dimen.color_picker_view_default_panel_spacing);
    public final float defaultPaletteRadius = ResourceUtils.getDimension(R.dimen.color_picker_view_default_palette_circle_tracker_radius);
    public final float defaultHueTrackerRadius = ResourceUtils.getDimension(R.dimen.color_picker_view_default_palette_circle_hue_tracker_radius);
    public RectF satValueRect;
    public float huePanelThickness = defaultHueThickness;
    public float panelSpacing = defaultPanelSpacing;
    public float paletteRadius = defaultPaletteRadius;
    public float hueTrackerRadius = defaultHueTrackerRadius;
    public int orientation;
    /**
     * Hue starts at 360 and saturation and value at 0, so the initial color is black.
     */
    public float hue = 360.0F;
    public float saturation;
    public float value;
    public float density = 1.0F;
    public OnColorChangedListener listener;
    public Paint satValuePaint;
    public Paint satTrackerPaint;
    public Paint huePaint;
    public Paint hueTrackerPaint;
    public Paint borderPaint;
    public int sliderTrackerColor = -14935012;
    public int borderColor = -9539986;
    public Shader satValueShader;
    public Shader satColorShader;
    public Shader hueShader;
    /**
     * 0 means the last touch started in the saturation/value square and 1 means it started in the
     * hue bar. Trackball moves act on the matching panel.
     */
    public int touchMode;
    public float drawingOffset;
    /**
     * boundsRect, hueRect, hueTouchRect and satValueRect are rebuilt together in onSizeChanged.
     * hueTouchRect is the hue bar grown by hueTrackerRadius on every side.
     */
    public RectF boundsRect;
    public RectF hueRect;
    public RectF hueTouchRect;
    /**
     * Where the current gesture went down. It decides which panel the gesture edits and is null
     * between gestures.
     */
    public Point touchPoint;

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(context, attrs);
    }

    @ColorInt
    public static int hueToColor(int hue) {
        // Out-of-range hues give 0 instead of a color. Hues 0 and 360 both give the same fully
        // saturated red, as HSV defines.
        return hue >= 0 && hue <= 360 ? Color.HSVToColor(new float[]{(float)hue, 1.0F, 1.0F}) : 0;
    }

    /**
     * Margin kept around the panels so that a tracker circle centred on a panel edge stays inside
     * the view. It is the largest of both radii and 1dp, times 1.5. Example: radii 10 and 12 at
     * density 3 give max(12, 3) = 12 and an offset of 18.
     */
    public final float computeDrawingOffset() {
        float maxRadius = Math.max(Math.max(this.paletteRadius, this.hueTrackerRadius), this.density * 1.0F);
        return maxRadius * 1.5F;
    }

    public final void drawHue(Canvas canvas) {
        RectF bounds = this.hueRect;
        this.borderPaint.setColor(this.borderColor);
        // The border is a rounded rectangle one pixel larger than the bar on each side, with a
        // corner radius of half the bar thickness.
        canvas.drawRoundRect(bounds.left - 1.0F, bounds.top - 1.0F, bounds.right + 1.0F, bounds.bottom + 1.0F, this.huePanelThickness / 2.0F, this.huePanelThickness / 2.0F, this.borderPaint);
        // The gradient is built from hueRect at the first draw after a size change and reused
        // after that.
        if (this.hueShader == null) {
            if (this.isHorizontal()) {
                // Horizontal bars run from hue 0 to 360, left to right. Vertical bars use the
                // reversed color list so that 360 is at the top, matching hueToPoint and hueFromX.
                this.hueShader = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, buildHueColors(true), (float[])null, Shader.TileMode.CLAMP);
            } else {
                this.hueShader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, buildHueColors(false), (float[])null, Shader.TileMode.CLAMP);
            }

            this.huePaint.setShader(this.hueShader);
        }

        canvas.drawRect(bounds, this.huePaint);
        // hueToPoint returns a point on the bar's top or left edge. Moving it by half the
        // thickness centres the tracker across the bar.
        Point hueCursorPos = this.hueToPoint(this.hue);
        if (this.isHorizontal()) {
            hueCursorPos.y = (int)((float)hueCursorPos.y + this.huePanelThickness / 2.0F);
        } else {
            hueCursorPos.x = (int)((float)hueCursorPos.x + this.huePanelThickness / 2.0F);
        }

        // Style is set per circle: filled outer circle, filled inner circle on top of it, then a
        // stroked outline. The next draw resets the style to FILL here.
        this.hueTrackerPaint.setStyle(Paint.Style.FILL);
        this.hueTrackerPaint.setColor(-1275068417);
        canvas.drawCircle((float)hueCursorPos.x, (float)hueCursorPos.y, this.hueTrackerRadius, this.hueTrackerPaint);
        this.hueTrackerPaint.setColor(hueToColor((int)this.hue));
        canvas.drawCircle((float)hueCursorPos.x, (float)hueCursorPos.y, this.hueTrackerRadius - ResourceUtils.getDimension(R.dimen.color_picker_view_hue_tracker_inner_outer_circle_distance), this.hueTrackerPaint);
        this.hueTrackerPaint.setStyle(Paint.Style.STROKE);
        this.hueTrackerPaint.setStrokeWidth(ResourceUtils.getDimension(R.dimen.color_picker_view_hue_tracker_stroke_width));
        this.hueTrackerPaint.setColor(-5723992);
        canvas.drawCircle((float)hueCursorPos.x, (float)hueCursorPos.y, this.hueTrackerRadius, this.hueTrackerPaint);
    }

    public final void drawSatValue(Canvas canvas) {
        RectF bounds = this.satValueRect;
        this.borderPaint.setColor(this.borderColor);
        // boundsRect's left and top are one pixel outside satValueRect, and the right and bottom
        // get one pixel added, so this rectangle forms a one-pixel frame behind the square.
        canvas.drawRect(this.boundsRect.left, this.boundsRect.top, bounds.right + 1.0F, bounds.bottom + 1.0F, this.borderPaint);
        if (this.satValueShader == null) {
            // Vertical white-to-black gradient for value. It does not depend on hue, so it is
            // built once per size.
            this.satValueShader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, -1, -16777216, Shader.TileMode.CLAMP);
        }

        // The horizontal gradient runs from white to the pure hue and is multiplied with the
        // vertical one. The top-left corner is therefore white, the top-right is the pure hue and
        // the bottom edge is black. It depends on hue, so it is rebuilt on every draw.
        int rgb = Color.HSVToColor(new float[]{this.hue, 1.0F, 1.0F});
        this.satColorShader = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, -1, rgb, Shader.TileMode.CLAMP);
        ComposeShader shader = new ComposeShader(this.satValueShader, this.satColorShader, PorterDuff.Mode.MULTIPLY);
        this.satValuePaint.setShader(shader);
        canvas.drawRect(bounds, this.satValuePaint);
        Point satValuePoint = this.satValueToPoint(this.saturation, this.value);
        // A black circle slightly smaller than paletteRadius is drawn under a white one at
        // paletteRadius. Both are outlines, using the 2dp stroke set in initPaints.
        this.satTrackerPaint.setColor(-16777216);
        canvas.drawCircle((float)satValuePoint.x, (float)satValuePoint.y, this.paletteRadius - ResourceUtils.getDimension(R.dimen.color_picker_view_sat_value_tracker_inner_radius), this.satTrackerPaint);
        this.satTrackerPaint.setColor(-1);
        canvas.drawCircle((float)satValuePoint.x, (float)satValuePoint.y, this.paletteRadius, this.satTrackerPaint);
    }

    /**
     * Maps hue to a pixel position on the bar. Horizontally, 0 is at the left edge; vertically,
     * 360 is at the top and 0 at the bottom. Example: a vertical bar of height 300 with top 10
     * puts hue 90 at y = 300 - 75 + 10 = 235.
     */
    public final Point hueToPoint(float hue) {
        RectF rect = this.hueRect;
        Point point = new Point();
        if (this.isHorizontal()) {
            float width = rect.width();
            point.x = (int)(width * hue / 360.0F + rect.left);
            point.y = (int)rect.top;
        } else {
            float height = rect.height();
            point.y = (int)(height - height * hue / 360.0F + rect.top);
            point.x = (int)rect.left;
        }

        return point;
    }

    public final int measureWidth(int widthMode, int widthSize) {
        // AT_MOST and EXACTLY both take the offered size as is; UNSPECIFIED uses the preferred size.
        return widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.EXACTLY ? this.getPrefferedWidth() : widthSize;
    }

    public final int measureHeight(int heightMode, int heightSize) {
        return heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.EXACTLY ? this.getPrefferedHeight() : heightSize;
    }

    private int getPrefferedHeight() {
        // The base is 200dp. The horizontal layout adds room for the spacing and the hue bar below
        // the square.
        int phoneheight = (int)(200.0F * this.density);
        return this.isHorizontal() ? (int)((float)phoneheight + (this.panelSpacing + this.huePanelThickness)) : phoneheight;
    }

    private int getPrefferedWidth() {
        // Horizontally, width is the height minus the bar, which gives a 200dp square. Vertically,
        // width is 200dp plus the bar to its right. Example at density 2, spacing 10, thickness
        // 20: horizontal gives 430 high by 400 wide, and vertical gives 400 high by 430 wide.
        int height = this.getPrefferedHeight();
        return (int)(this.isHorizontal() ? (float)height - (this.panelSpacing + this.huePanelThickness) : (float)height + this.huePanelThickness + this.panelSpacing);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
        // Attribute indexes are positions in the ColorPickerView styleable. Each falls back to the
        // matching default dimension, and orientation defaults to 0, which is horizontal.
        this.panelSpacing = array.getDimension(3, defaultPanelSpacing);
        this.huePanelThickness = array.getDimension(1, defaultHueThickness);
        this.paletteRadius = array.getDimension(4, defaultPaletteRadius);
        this.hueTrackerRadius = array.getDimension(2, defaultHueTrackerRadius);
        this.orientation = array.getInt(0, 0);
        array.recycle();
        // density must be read and the radii set before computeDrawingOffset and initPaints run,
        // since both use them.
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        this.drawingOffset = this.computeDrawingOffset();
        this.initPaints();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // The view draws into a software layer.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public final void initPaints() {
        this.satValuePaint = new Paint();
        this.satTrackerPaint = new Paint();
        this.huePaint = new Paint();
        this.hueTrackerPaint = new Paint();
        this.borderPaint = new Paint();
        this.satTrackerPaint.setStyle(Paint.Style.STROKE);
        // The saturation/value tracker is drawn as outlines only, 2dp wide.
        this.satTrackerPaint.setStrokeWidth(2.0F * this.density);
        this.satTrackerPaint.setAntiAlias(true);
        this.hueTrackerPaint.setColor(this.sliderTrackerColor);
        this.hueTrackerPaint.setStyle(Paint.Style.STROKE);
        this.hueTrackerPaint.setStrokeWidth(2.0F * this.density);
        this.hueTrackerPaint.setAntiAlias(true);
    }

    public final boolean isHorizontal() {
        return this.orientation == 0;
    }

    public final boolean handleTouch(MotionEvent event) {
        if (this.touchPoint == null) {
            return false;
        } else {
            // Regions are tested with the down point, not the current one, so a drag that started
            // in the hue bar keeps editing hue after leaving it. hueTouchRect is tested first, so
            // where it overlaps satValueRect, hue wins.
            int startX = this.touchPoint.x;
            int startY = this.touchPoint.y;
            float x;
            float y;
            if (this.hueTouchRect.contains((float)startX, (float)startY)) {
                this.touchMode = 1;
                // For a vertical bar the y coordinate is passed to hueFromX, which then reads it
                // along the bar's height.
                if (this.isHorizontal()) {
                    x = event.getX();
                } else {
                    x = event.getY();
                }

                this.hue = this.hueFromX(x);
                return true;
            } else if (this.satValueRect.contains((float)startX, (float)startY)) {
                this.touchMode = 0;
                x = event.getX();
                y = event.getY();
                float[] hsvPalette = this.satValueFromPoint(x, y);
                this.saturation = hsvPalette[0];
                this.value = hsvPalette[1];
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Clamps the coordinate to the bar and scales it to 0 to 360, reversed for vertical bars.
     * Example: a horizontal bar starting at 10 with width 300 turns x = 160 into 150 / 300 * 360 =
     * 180. Any x past the right end gives 360.
     */
    public final float hueFromX(float x) {
        RectF rect = this.hueRect;
        float ret;
        if (this.isHorizontal()) {
            float width = rect.width();
            ret = 0.0F;
            if (!(x < rect.left)) {
                if (x > rect.right) {
                    ret = width;
                } else {
                    ret = x - rect.left;
                }
            }

            return 360.0F * ret / width;
        } else {
            float height = rect.height();
            ret = 0.0F;
            if (!(x < rect.top)) {
                if (x > rect.bottom) {
                    ret = height;
                } else {
                    ret = x - rect.top;
                }
            }

            return 360.0F - 360.0F * ret / height;
        }
    }

    /**
     * Clamps the point to the square and returns {saturation, value}, where saturation grows to
     * the right and value grows upward. Example: a square at 0,0 sized 200 by 100 turns the point
     * (50, 25) into saturation 0.25 and value 0.75.
     */
    public final float[] satValueFromPoint(float x, float y) {
        RectF rect = this.satValueRect;
        float[] outputs = new float[2];
        float width = rect.width();
        float height = rect.height();
        float xPointInPalette;
        if (x < rect.left) {
            xPointInPalette = 0.0F;
        } else if (x > rect.right) {
            xPointInPalette = width;
        } else {
            xPointInPalette = x - rect.left;
        }

        float yPointInPalette;
        if (y < rect.top) {
            yPointInPalette = 0.0F;
        } else if (y > rect.bottom) {
            yPointInPalette = height;
        } else {
            yPointInPalette = y - rect.top;
        }

        float cp = 1.0F / width;
        float cq = 1.0F / height;
        outputs[0] = cp * xPointInPalette;
        outputs[1] = 1.0F - cq * yPointInPalette;
        return outputs;
    }

    /**
     * Inverse of satValueFromPoint, truncated to whole pixels.
     */
    public final Point satValueToPoint(float satX, float valY) {
        RectF rect = this.satValueRect;
        float height = rect.height();
        float width = rect.width();
        Point result = new Point();
        result.x = (int)(satX * width + rect.left);
        result.y = (int)((1.0F - valY) * height + rect.top);
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn when padding and drawingOffset leave no room, for example in a view
        // narrower than twice the offset plus its horizontal padding.
        if (!(this.boundsRect.width() <= 0.0F) && !(this.boundsRect.height() <= 0.0F)) {
            this.drawSatValue(canvas);
            this.drawHue(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = this.measureWidth(widthMode, widthSize);
        int height = this.measureHeight(heightMode, heightSize);
        this.setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are the view minus padding and drawingOffset on each side. The derived rectangles
        // depend on it, so they are recomputed after it.
        this.boundsRect = new RectF();
        this.boundsRect.left = this.drawingOffset + (float)this.getPaddingLeft();
        this.boundsRect.right = (float)w - this.drawingOffset - (float)this.getPaddingRight();
        this.boundsRect.top = this.drawingOffset + (float)this.getPaddingTop();
        this.boundsRect.bottom = (float)h - this.drawingOffset - (float)this.getPaddingBottom();
        this.computeSatValueRect();
        this.computeHueRect();
        this.computeHueTouchRect();
        // Cleared so that the next draw builds gradients for the new rectangles.
        this.hueShader = null;
        this.satValueShader = null;
    }

    public final void computeSatValueRect() {
        RectF rect = this.boundsRect;
        float extraSpacing = this.panelSpacing + this.huePanelThickness;
        float dialogHeight = rect.height() - 2.0F;
        // Panels sit one pixel inside boundsRect to leave room for the borders. Horizontally, the
        // square spans the full width and the bar plus spacing is taken from its height.
        // Vertically, it spans the full height and is made as wide as it is tall, leaving the
        // right side for the bar.
        if (this.isHorizontal()) {
            dialogHeight -= extraSpacing;
        }

        float panelLeftX = rect.left + 1.0F;
        float panelTopY = rect.top + 1.0F;
        float panelBottomY = this.isHorizontal() ? panelTopY + dialogHeight : rect.bottom - 1.0F;
        float panelRightX = this.isHorizontal() ? rect.right - 1.0F : panelLeftX + dialogHeight;
        this.satValueRect = new RectF(panelLeftX, panelTopY, panelRightX, panelBottomY);
    }

    public final void computeHueRect() {
        RectF rect = this.boundsRect;
        float left;
        float top;
        float right;
        float bottom;
        // The bar takes the last huePanelThickness pixels of boundsRect, at the bottom when
        // horizontal and at the right when vertical, inset by one pixel.
        if (this.isHorizontal()) {
            left = rect.left + 1.0F;
            top = rect.bottom - this.huePanelThickness + 1.0F;
            right = rect.right - 1.0F;
            bottom = rect.bottom - 1.0F;
        } else {
            left = rect.right - this.huePanelThickness + 1.0F;
            top = rect.top + 1.0F;
            right = rect.right - 1.0F;
            bottom = rect.bottom - 1.0F;
        }

        this.hueRect = new RectF(left, top, right, bottom);
    }

    public final void computeHueTouchRect() {
        RectF rect = this.boundsRect;
        float left;
        float top;
        float right;
        float bottom;
        if (this.isHorizontal()) {
            // Grown by hueTrackerRadius on each side so that a touch on the part of the tracker
            // circle hanging off the bar still counts.
            left = rect.left + 1.0F - this.hueTrackerRadius;
            top = rect.bottom - this.huePanelThickness + 1.0F - this.hueTrackerRadius;
            right = rect.right - 1.0F + this.hueTrackerRadius;
            bottom = rect.bottom - 1.0F + this.hueTrackerRadius;
        } else {
            left = rect.right - this.huePanelThickness + 1.0F - this.hueTrackerRadius;
            top = rect.top + 1.0F - this.hueTrackerRadius;
            right = rect.right - 1.0F + this.hueTrackerRadius;
            bottom = rect.bottom - 1.0F + this.hueTrackerRadius;
        }

        this.hueTouchRect = new RectF(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean used = false;
        boolean finalChange = false;
        // Action codes 0 to 3 are MotionEvent DOWN, UP, MOVE and CANCEL.
        switch(event.getAction()) {
            case 0:
                this.touchPoint = new Point((int)event.getX(), (int)event.getY());
                used = this.handleTouch(event);
                break;
            case 1:
                // touchPoint is cleared first, so handleTouch returns false and the release
                // position changes nothing. finalChange still makes the listener fire with the
                // current color.
                this.touchPoint = null;
                used = this.handleTouch(event);
                finalChange = true;
                break;
            case 2:
                used = this.handleTouch(event);
                break;
            case 3:
            default:
                used = false;
                finalChange = false;
        }

        // Any event that moved a value, and every release, reports the color with fromUser true
        // and finalChange as the third argument, then redraws and consumes the event. A release
        // fires even when the gesture started outside both panels.
        if (!used && !finalChange) {
            return super.onTouchEvent(event);
        } else {
            if (this.listener != null) {
                this.listener.onColorChanged(Color.HSVToColor(new float[]{this.hue, this.saturation, this.value}), true, finalChange);
            }

            this.invalidate();
            return true;
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean used = false;
        int action = event.getAction();
        float hValue;
        // Only trackball moves are handled. touchMode picks the panel from the last touch, and the
        // square is the default.
        if (action == MotionEvent.ACTION_MOVE) {
            switch(this.touchMode) {
                case 0:
                    // Saturation and value change by 1/50 per trackball unit, clamped to 0 to 1.
                    // Example: x = 0.5 raises saturation by 0.01.
                    hValue = this.saturation + x / 50.0F;
                    float vValue = this.value - y / 50.0F;
                    if (hValue < 0.0F) {
                        hValue = 0.0F;
                    } else if (hValue > 1.0F) {
                        hValue = 1.0F;
                    }

                    if (vValue < 0.0F) {
                        vValue = 0.0F;
                    } else if (vValue > 1.0F) {
                        vValue = 1.0F;
                    }

                    this.saturation = hValue;
                    this.value = vValue;
                    used = true;
                    break;
                case 1:
                    hValue = this.isHorizontal() ? x : y;
                    // Hue changes by 10 degrees per unit, in the opposite direction to the motion,
                    // clamped to 0 to 360. Example: 0.5 lowers hue by 5.
                    float newHue = this.hue - hValue * 10.0F;
                    if (newHue < 0.0F) {
                        newHue = 0.0F;
                    } else if (newHue > 360.0F) {
                        newHue = 360.0F;
                    }

                    this.hue = newHue;
                    used = true;
            }
        }

        if (used) {
            if (this.listener != null) {
                // Trackball changes always pass false as the third argument.
                this.listener.onColorChanged(Color.HSVToColor(new float[]{this.hue, this.saturation, this.value}), true, false);
            }

            this.invalidate();
            return true;
        } else {
            return super.onTrackballEvent(event);
        }
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{this.hue, this.saturation, this.value});
    }

    public void setColor(@ColorInt int color) {
        // Programmatic updates do not notify the listener.
        this.setColorInternal(color, false);
    }

    public void setColorInternal(int color, boolean notifyListener) {
        float[] hsv = new float[3];
        // Splits the color into hue, saturation and value and stores them. Alpha is dropped, since
        // getColor rebuilds an opaque color from these three fields.
        Color.colorToHSV(color, hsv);
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.value = hsv[2];
        if (notifyListener && this.listener != null) {
            // Notifies with fromUser false and true as the third argument.
            this.listener.onColorChanged(Color.HSVToColor(new float[]{this.hue, this.saturation, this.value}), false, true);
        }

        this.invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.invalidate();
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public void setSliderTrackerColor(int sliderTrackerColor) {
        this.sliderTrackerColor = sliderTrackerColor;
        this.hueTrackerPaint.setColor(sliderTrackerColor);
        this.invalidate();
    }

    public int getSliderTrackerColor() {
        return this.sliderTrackerColor;
    }

    public float getDrawingOffset() {
        return this.drawingOffset;
    }

    public static int[] buildHueColors(boolean ascending) {
        // Builds one fully saturated color per whole degree from 0 to 360. LinearGradient spaces
        // them evenly because no positions are passed. Descending order puts 360 first, and the
        // vertical bar draws that at the top.
        int[] colors = new int[361];
        int count = 0;
        float[] hsv;
        int i;
        if (ascending) {
            for(i = 0; i < colors.length; ++i) {
                hsv = new float[]{(float)i, 1.0F, 1.0F};
                colors[count] = Color.HSVToColor(hsv);
                ++count;
            }
        } else {
            for(i = colors.length - 1; i >= 0; --i) {
                hsv = new float[]{(float)i, 1.0F, 1.0F};
                colors[count] = Color.HSVToColor(hsv);
                ++count;
            }
        }

        return colors;
    }

    /**
     * The color is an opaque int built from hue, saturation and value. The third argument is true
     * on touch release and on a notified setColorInternal.
     */
    @FunctionalInterface
    public interface OnColorChangedListener {
        void onColorChanged(int color, boolean fromUser, boolean fromMove);
    }
}
