/*
 * Draws an on-screen handle over an image and turns touches on it into centre, radius and rotation
 * values. A host picks a mode with setControllerType. onDraw rotates the canvas about the centre
 * and draws one of these: an ellipse (Enhance), a three-strip frame (Slim), two jointed lines from
 * Arms or Legs data, or two side images (Waist). Each draw pass also stores where the handles
 * landed. onTouchEvent maps later touches back into that unrotated frame, hit-tests the stored
 * points, then edits the shared centre, radii and rotation. Single-finger changes reach a
 * ControllerListener as a PriviLixControlViewParam, along with press and release calls.
 */
package com.torletro.youperfect.widgetpool

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.SizeF
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.annotation.ColorInt
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import body.tuner.Arms
import body.tuner.PriviLixControlViewParam
import body.tuner.Legs
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import app.util.ResourceUtils

class PriviLixController @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : View(context, attributeSet, defStyle) {
    companion object {
        /**
         * Fractions of screen width that initResources uses for the smallest and largest
         * horizontal radius; for example 0.16 and 0.7 of a 1080-pixel width, halved, give 86.4 and
         * 378.
         */
        private const val MIN_BRACKET_SCREEN_PROPORTION = 0.16f
        private const val MAX_BRACKET_SCREEN_PROPORTION = 0.7f
        /**
         * Starting limits in pixels only; during construction initResources replaces all eight
         * radius limit fields with screen-based values.
         */
        private const val MIN_BODY_CONTROLLER_SIZE = 100f
        private const val MAX_BODY_CONTROLLER_SIZE = 400f
        /**
         * Fraction of view width used as the bracket icon size in updateSizes, e.g. a 1080-pixel
         * view gives 60.75 pixels.
         */
        private const val ANGLE_BRACKET_ICON_SCREEN_PROPORTION = 0.05625f
        /**
         * Distance in pixels within which a dragged vertical radius snaps to the horizontal one in
         * Enhance mode.
         */
        private const val TOUCH_SLOP = 15f
    }

    /**
     * Zero until onSizeChanged runs; onDraw draws nothing while either is zero.
     */
    private var viewWidth = 0f
    private var viewHeight = 0f

    /**
     * Stroke paint shared by the ellipse and the joint lines; drawArms and drawLegs change its
     * width, cap and colour, and drawEnhance sets width and colour again before use.
     */
    private lateinit var paint: Paint
    private lateinit var bitmapPaint: Paint
    /**
     * Last touch in the controller's unrotated frame, used for radius drags; null when no
     * single-finger gesture is active.
     */
    private var lastTouchPoint: PointF? = null
    /**
     * The same touch in plain view coordinates, used to move the centre, which is itself stored in
     * view coordinates.
     */
    private var lastRawTouchPoint: PointF? = null

    private var controllerListener: ControllerListener? = null
    private lateinit var slimCurveLine: Bitmap
    private lateinit var slimStraitLine: Bitmap
    private lateinit var slimCenterController: Bitmap
    /**
     * Angle in degrees between the two fingers at the previous two-pointer event; zero means no
     * previous sample, so the first two-finger event causes no turn.
     */
    private var lastAngle = 0f

    private lateinit var waistBodyImage: Bitmap

    /**
     * Joint data drawn in Arms mode; nothing is drawn in that mode until it is set.
     */
    private var bodyParam: Arms? = null
    /**
     * Joint data drawn in Legs mode; nothing is drawn in that mode until it is set.
     */
    private var slimParam: Legs? = null
    /**
     * Bounds of the ellipse or Slim frame, rebuilt on every Enhance or Slim draw; hitTest uses it
     * for body hits in Slim mode.
     */
    private lateinit var controllerRect: RectF
    private var center = PointF(0f, 0f) // relative to view's coordinate
    /**
     * Half-width of the handle and, below, its half-height, in view pixels before rotation.
     */
    private var radiusX = 250f
    private var radiusY = 250f
    private var rotation = 0f        // in degree
    private lateinit var scaleRotateIcon: Bitmap
    /**
     * Centre of the scale-rotate icon as last drawn, in the unrotated frame; hitTest and the
     * scale-rotate drag read it.
     */
    private var scaleRotatePoint = PointF(0f, 0f)
    /**
     * Hit radius of that icon, half the width of its bitmap in bitmap pixels rather than its drawn
     * size.
     */
    private var scaleRotateRadius = 0f
    private lateinit var angleBracketTopIcon: Bitmap
    private lateinit var angleBracketBottomIcon: Bitmap

    /**
     * Receives pinch steps from scaleDetector, which onTouchEvent feeds only while exactly two
     * pointers are down. It edits the radii in place and calls no listener method.
     */
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            var newRadiusX = radiusX * detector.scaleFactor
            var newRadiusY = radiusY * detector.scaleFactor

            if (controllerType == ControllerType.Enhance) {
                newRadiusX = min(maxRadiusX, max(minRadiusX, newRadiusX))
                // Enhance pinch adds the same absolute change to both radii, so radiusX - radiusY
                // stays constant unless radiusY reaches its limits. For example rx=200, ry=150,
                // scale 1.1 gives 220 and 170. radiusY is clamped to its own limits.
                val scaleX = newRadiusX - radiusX
                radiusX += scaleX
                radiusY = min(maxRadiusY, max(minRadiusY, radiusY + scaleX))
            } else {
                // Outside Enhance both radii scale by the same factor and are clamped separately,
                // so the shape changes once one of them reaches a limit; e.g. 200 by 400 at factor
                // 1.5 gives 300 by 600 unless a limit cuts in.
                radiusX = min(maxSlimRadiusX, max(minSlimRadiusX, newRadiusX))
                radiusY = min(maxSlimRadiusY, max(minSlimRadiusY, newRadiusY))
            }

            // Returning true tells the detector the step was used, so the next scaleFactor is
            // measured from this span rather than accumulated.
            return true
        }
    }

    /**
     * Defaults only; initResources overwrites these eight limits from the screen size. The init
     * block must stay below them, because property initialisers and init blocks run in declaration
     * order, and a later initialiser would undo those writes.
     */
    private var minRadiusX = MIN_BODY_CONTROLLER_SIZE
    private var maxRadiusX = 450f
    private var minRadiusY = MIN_BODY_CONTROLLER_SIZE * 0.75f
    private var maxRadiusY = MAX_BODY_CONTROLLER_SIZE * 1.75f
    private var minSlimRadiusX = MIN_BODY_CONTROLLER_SIZE
    private var maxSlimRadiusX = MAX_BODY_CONTROLLER_SIZE * 1.75f
    private var minSlimRadiusY = MIN_BODY_CONTROLLER_SIZE * 2f
    private var maxSlimRadiusY = MAX_BODY_CONTROLLER_SIZE * 1.75f
    private var bracketSize = 10f
    /**
     * Hit radius shared by all brackets, three quarters of the arrow bitmap width; set in
     * initResources.
     */
    private var bracketHitRadius = 0f
    private val touchSlop = TOUCH_SLOP

    /**
     * Ellipse stroke colour in Enhance mode. A bracket drag sets one colour when the radii match
     * and another when they differ, and release resets it to white.
     */
    @ColorInt
    private var controllerColor = Color.WHITE

    /**
     * Built once with scaleListener; only two-pointer events reach it.
     */
    private val scaleDetector = ScaleGestureDetector(context, scaleListener)

    /**
     * Bracket centres as last drawn, in the unrotated frame. Enhance sets only top and bottom;
     * Slim sets all four.
     */
    private var angleBracketTopPoint = PointF(center.x, 0f)
    private var angleBracketBottomPoint = PointF(center.x, 0f)
    private var angleBracketLeftPoint = PointF(0f, center.y)
    private var angleBracketRightPoint = PointF(0f, center.y)

    /**
     * Scale applied to the widths of the Slim strip bitmaps in initResources.
     */
    private var iconScale = 0.8f
    /**
     * Set by hitTest on ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL; it decides which
     * value a drag changes.
     */
    private var operationTarget = OperationTarget.None

    /**
     * Parts of the handle a touch can grab; left and right brackets are hit-tested only in Slim
     * mode.
     */
    enum class OperationTarget {
        None,
        Controller,
        AngleBracketTopIcon,
        AngleBracketBottomIcon,
        AngleBracketLeftIcon,
        AngleBracketRightIcon,
        ScaleRotateIcon
    }

    enum class ControllerType {
        Enhance,
        Slim,
        Waist,
        Arms,
        Legs
    }

    private var controllerType = ControllerType.Enhance

    /**
     * Only switches what is drawn and hit-tested; centre, radii and rotation carry over to the new
     * mode.
     */
    fun setControllerType(type: ControllerType) {
        controllerType = type
        invalidate()
    }

    /**
     * Drawn widths of the side and middle Slim strips; initResources derives them from the bitmap
     * widths times iconScale.
     */
    private var slimSideWidth = 30f
    private var slimMiddleWidth = 30f
    private val slimLeftSideRect: RectF by lazy { RectF() }
    private val slimMiddleRect: RectF by lazy { RectF() }
    private val slimRightSideRect: RectF by lazy { RectF() }
    /**
     * Drawn size of the scale-rotate and centre icons, 0.075 of view width once updateSizes runs.
     */
    private var scaleRotateIconSize = 10f

    /**
     * Runs during construction, after every property declared above it has been initialised.
     */
    init {
        initResources()
    }

    fun setControllerListener(listener: ControllerListener) {
        controllerListener = listener
    }

    /**
     * Copies the point's values into the existing centre, so later edits to the caller's PointF do
     * not move the handle. A later size change recentres the handle through updateSizes.
     */
    fun setControlViewParam(param: PriviLixControlViewParam) {
        center.set(param.center)
        radiusX = param.controllerRx
        radiusY = param.controllerRy
        rotation = param.angle
        invalidate()
    }

    /**
     * Returns a new PointF, so callers cannot move the handle by editing the result.
     */
    fun getControlViewParam() =
            PriviLixControlViewParam(PointF(center.x, center.y), radiusX, radiusY, rotation)

    /**
     * Resets rotation so the joint lines are drawn in plain view coordinates.
     */
    fun setControlViewParam(param: Arms) {
        rotation = 0f
        bodyParam = param
        invalidate()
    }

    fun setControlViewParam(param: Legs) {
        rotation = 0f
        slimParam = param
        invalidate()
    }

    /**
     * Each arm is two segments. The first runs from the shoulder to 90 percent of the way to the
     * elbow, and the second from 10 percent past the elbow to the wrist, leaving a gap at the
     * joint; e.g. shoulder x 0 and elbow x 100 give a first segment ending at 90. The two arms get
     * different colours.
     */
    private fun drawArms(canvas: Canvas) {
        bodyParam?.let {
            with(paint) {
                // arm 1
                strokeWidth = ResourceUtils.getDimension(R.dimen.t3dp)
                strokeCap = Paint.Cap.ROUND
                color = Color.parseColor("#a39200")
                canvas.drawLine(
                    it.arm1.shoulder.x,
                    it.arm1.shoulder.y,
                    it.arm1.shoulder.x + (it.arm1.elbow.x - it.arm1.shoulder.x) * 0.9f,
                    it.arm1.shoulder.y + (it.arm1.elbow.y - it.arm1.shoulder.y) * 0.9f, paint
                )
                canvas.drawLine(
                    it.arm1.elbow.x + (it.arm1.wrist.x - it.arm1.elbow.x) * 0.1f,
                    it.arm1.elbow.y + (it.arm1.wrist.y - it.arm1.elbow.y) * 0.1f,
                    it.arm1.wrist.x,
                    it.arm1.wrist.y, paint
                )

                // arm 2
                color = Color.parseColor("#f1cc00")
                canvas.drawLine(
                    it.arm2.shoulder.x,
                    it.arm2.shoulder.y,
                    it.arm2.shoulder.x + (it.arm2.elbow.x - it.arm2.shoulder.x) * 0.9f,
                    it.arm2.shoulder.y + (it.arm2.elbow.y - it.arm2.shoulder.y) * 0.9f, paint
                )
                canvas.drawLine(
                    it.arm2.elbow.x + (it.arm2.wrist.x - it.arm2.elbow.x) * 0.1f,
                    it.arm2.elbow.y + (it.arm2.wrist.y - it.arm2.elbow.y) * 0.1f,
                    it.arm2.wrist.x, it.arm2.wrist.y, paint
                )
            }
        }
    }

    /**
     * Draws the ellipse and records where its handles land. The scale-rotate icon sits at 45
     * degrees on the ellipse, (cx + rx·cos45, cy + ry·sin45), which is lower right because y grows
     * downward; e.g. centre (500, 800) with radii 200 and 100 gives about (641, 871). Both
     * brackets use the top icon, with the bottom one turned 180 degrees.
     */
    private fun drawEnhance(canvas: Canvas) {
        paint.strokeWidth = 3f
        paint.color = controllerColor
        controllerRect.left = center.x - radiusX
        controllerRect.top = center.y - radiusY
        controllerRect.right = center.x + radiusX
        controllerRect.bottom = center.y + radiusY
        canvas.drawOval(controllerRect, paint)

        val radian = Math.PI / 4
        val transform = scaleRotateIcon
        scaleRotatePoint.x = center.x + radiusX * cos(radian).toFloat()
        scaleRotatePoint.y = center.y + radiusY * sin(radian).toFloat()
        drawScaleRotateIcon(transform, canvas)

        angleBracketTopPoint.x = controllerRect.left + controllerRect.width() / 2
        angleBracketTopPoint.y = controllerRect.top
        drawRotatedBitmap(canvas, 0f, angleBracketTopPoint.x, angleBracketTopPoint.y, bracketSize, angleBracketTopIcon)

        angleBracketBottomPoint.x = controllerRect.left + controllerRect.width() / 2
        angleBracketBottomPoint.y = controllerRect.bottom
        drawRotatedBitmap(canvas, 180f, angleBracketBottomPoint.x, angleBracketBottomPoint.y, bracketSize, angleBracketTopIcon)
    }

    /**
     * Same layout as drawArms, with hip, knee and ankle in place of shoulder, elbow and wrist.
     */
    private fun drawLegs(canvas: Canvas) {
        slimParam?.let {
            with(paint) {
                // leg 1
                strokeWidth = ResourceUtils.getDimension(R.dimen.t3dp)
                strokeCap = Paint.Cap.ROUND
                color = Color.parseColor("#a39200")
                canvas.drawLine(
                    it.leg1.hip.x,
                    it.leg1.hip.y,
                    it.leg1.hip.x + (it.leg1.knee.x - it.leg1.hip.x) * 0.9f,
                    it.leg1.hip.y + (it.leg1.knee.y - it.leg1.hip.y) * 0.9f, paint
                )
                canvas.drawLine(
                    it.leg1.knee.x + (it.leg1.ankle.x - it.leg1.knee.x) * 0.1f,
                    it.leg1.knee.y + (it.leg1.ankle.y - it.leg1.knee.y) * 0.1f,
                    it.leg1.ankle.x,
                    it.leg1.ankle.y, paint
                )

                // leg 2
                color = Color.parseColor("#f1cc00")
                canvas.drawLine(
                    it.leg2.hip.x,
                    it.leg2.hip.y,
                    it.leg2.hip.x + (it.leg2.knee.x - it.leg2.hip.x) * 0.9f,
                    it.leg2.hip.y + (it.leg2.knee.y - it.leg2.hip.y) * 0.9f, paint
                )
                canvas.drawLine(
                    it.leg2.knee.x + (it.leg2.ankle.x - it.leg2.knee.x) * 0.1f,
                    it.leg2.knee.y + (it.leg2.ankle.y - it.leg2.knee.y) * 0.1f,
                    it.leg2.ankle.x, it.leg2.ankle.y, paint
                )
            }
        }
    }

    /**
     * Draws the Slim frame as a left curve strip, a middle straight strip and a mirrored copy of
     * the curve for the right side, each 2·radiusY tall. Brackets sit 30 pixels inside the top and
     * bottom edges and on the inner edges of the side strips. Each bracket is the top icon turned
     * by a multiple of 90 degrees, and the points stored here are what hitTest checks.
     */
    private fun drawSlim(canvas: Canvas) {
        val centerX = center.x
        val centerY = center.y
        controllerRect.left = centerX - radiusX
        controllerRect.top = centerY - radiusY
        controllerRect.right = centerX + radiusX
        controllerRect.bottom = centerY + radiusY
        val sizeX = controllerRect.width() / 2
        val sizeY = controllerRect.height() / 2
        val inset = 30f

        slimLeftSideRect.set(centerX - sizeX, centerY - sizeY, centerX - sizeX + slimSideWidth, centerY + sizeY)
        // The middle strip spans from centreY - sizeY to centreY + sizeY, the same height as the
        // side strips.
        slimMiddleRect.set(centerX - slimMiddleWidth / 2, centerY - sizeY, centerX - slimMiddleWidth / 2 + slimMiddleWidth, centerY - sizeY + sizeY * 2)
        slimRightSideRect.set(centerX + sizeX - slimSideWidth, centerY - sizeY, centerX + sizeX, centerY + sizeY)

        canvas.drawBitmap(slimCurveLine, null, slimLeftSideRect, paint)
        canvas.drawBitmap(slimStraitLine, null, slimMiddleRect, paint)
        canvas.save()
        // Mirrors about the right strip's own centre, so the left-curve bitmap can serve as the
        // right side.
        canvas.scale(-1f, 1f, slimRightSideRect.centerX(), slimRightSideRect.centerY())
        canvas.drawBitmap(slimCurveLine, null, slimRightSideRect, paint)
        canvas.restore()

        angleBracketTopPoint.x = centerX
        angleBracketTopPoint.y = centerY - sizeY + inset
        drawRotatedBitmap(canvas, 0f, centerX, angleBracketTopPoint.y, bracketSize, angleBracketTopIcon)

        angleBracketLeftPoint.x = centerX - sizeX + slimSideWidth
        angleBracketLeftPoint.y = centerY
        drawRotatedBitmap(canvas, -90f, angleBracketLeftPoint.x, centerY, bracketSize, angleBracketTopIcon)

        angleBracketBottomPoint.x = centerX
        angleBracketBottomPoint.y = centerY + sizeY - inset
        drawRotatedBitmap(canvas, -180f, centerX, angleBracketBottomPoint.y, bracketSize, angleBracketTopIcon)

        angleBracketRightPoint.x = centerX + sizeX - slimSideWidth
        angleBracketRightPoint.y = centerY
        drawRotatedBitmap(canvas, -270f, angleBracketRightPoint.x, angleBracketRightPoint.y, bracketSize, angleBracketTopIcon)

        drawRotatedBitmap(canvas, 0f, centerX, centerY, scaleRotateIconSize, slimCenterController)
        // The icon shifts right by 30·radiusY/viewHeight, e.g. 9 pixels for radiusY 600 in a
        // 2000-pixel view, and sits 10 pixels above the bottom of the right strip.
        scaleRotatePoint.x = slimRightSideRect.centerX() + (radiusY / viewHeight) * 30f
        scaleRotatePoint.y = slimRightSideRect.bottom - scaleRotateIconSize / 2 - 10 // 10 is inset
        drawScaleRotateIcon(scaleRotateIcon, canvas)
    }

    /**
     * Reused destination rectangle, so drawing the icon does not allocate.
     */
    private val scratchRect = RectF()
    /**
     * Draws the bitmap as a square of scaleRotateIconSize centred on scaleRotatePoint, so callers
     * must set that point first.
     */
    private fun drawScaleRotateIcon(scaleRotate: Bitmap, canvas: Canvas) {
        scratchRect.set(scaleRotatePoint.x - scaleRotateIconSize / 2, scaleRotatePoint.y - scaleRotateIconSize / 2,
                scaleRotatePoint.x + scaleRotateIconSize / 2, scaleRotatePoint.y + scaleRotateIconSize / 2)
        canvas.drawBitmap(scaleRotate, null, scratchRect, bitmapPaint)
    }

    /**
     * Draws a bitmap as a size-by-size square centred on (cx, cy), turned by degree about that
     * centre; save and restore keep the turn out of later draws.
     */
    private fun drawRotatedBitmap(canvas: Canvas, degree: Float, cx: Float, cy: Float, size: Float, bitmap: Bitmap) {
        canvas.save()
        canvas.rotate(degree, cx, cy)
        val dstF = RectF()
        val halfSize = size / 2f
        dstF.set(cx - halfSize, cy - halfSize, cx + halfSize, cy + halfSize)
        canvas.drawBitmap(bitmap, null, dstF, bitmapPaint)
        canvas.restore()
    }

    /**
     * Same as drawRotatedBitmap but with separate width and height.
     */
    private fun drawRotatedBitmapSized(canvas: Canvas, degree: Float, cx: Float, cy: Float, size: SizeF, bitmap: Bitmap) {
        canvas.save()
        canvas.rotate(degree, cx, cy)
        val dstF = RectF()
        dstF.set(cx - size.width / 2f, cy - size.height / 2f, cx + size.width / 2f, cy + size.height / 2f)
        canvas.drawBitmap(bitmap, null, dstF, bitmapPaint)
        canvas.restore()
    }

    /**
     * Places the image at the left and right edges of the bounding box, each radiusX/3 wide and
     * 2·radiusY tall, with the left one turned 180 degrees to mirror the right; e.g. radii 300 and
     * 200 give 100 by 400 images.
     */
    private fun drawWaist(canvas: Canvas) {
        val left = center.x - radiusX
        drawRotatedBitmapSized(canvas, 180f, left, center.y, SizeF(radiusX / 3, radiusY * 2), waistBodyImage)

        val right = center.x + radiusX
        drawRotatedBitmapSized(canvas, 0f, right, center.y, SizeF(radiusX / 3, radiusY * 2), waistBodyImage)
    }

    override fun onDraw(canvas: Canvas) {
        // Size is unknown until onSizeChanged, so nothing is drawn before then.
        if (viewWidth <= 0 || viewHeight <= 0)
            return

        // Every mode below draws in the unrotated frame. onTouchEvent undoes this same turn before
        // hit-testing, so the two must stay in step.
        canvas.rotate(rotation, center.x, center.y)

        when (controllerType) {
            ControllerType.Enhance -> drawEnhance(canvas)
            ControllerType.Slim -> drawSlim(canvas)
            ControllerType.Legs -> drawLegs(canvas)
            ControllerType.Arms -> drawArms(canvas)
            ControllerType.Waist -> drawWaist(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Recentres the handle and resizes the icons on every size change.
        updateSizes(w, h)
    }

    /**
     * Two pointers rotate and pinch the handle. One pointer grabs a part on ACTION_DOWN, drags it
     * on ACTION_MOVE and lets go on ACTION_UP or ACTION_CANCEL. Events the view does not use go to
     * View.onTouchEvent.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var consume = false

        // Waist mode takes no touches.
        if (controllerType == ControllerType.Waist)
            return consume

        if (event.pointerCount == 2) {
            scaleDetector.onTouchEvent(event)

            // Angle of the line between the fingers. The turn applied is the change since the last
            // two-finger event; e.g. going from 30 to 40 degrees gives a diff of -10, so rotation
            // grows by 10. This branch calls no listener method.
            val dx = event.getX(0) - event.getX(1)
            val dy = event.getY(0) - event.getY(1)
            val radian = atan2(dy, dx)
            val angle = Math.toDegrees(radian.toDouble()).toFloat()
            val diffAngle = if (lastAngle == 0f) 0f else lastAngle - angle
            lastAngle = angle
            rotation -= diffAngle
            // With these cleared, later single-finger ACTION_MOVE events return false until a new
            // ACTION_DOWN.
            lastTouchPoint = null
            lastRawTouchPoint = null

            invalidate()
            consume = true
        } else {
            // Turns the touch by -rotation about the centre, into the frame onDraw draws in, so it
            // can be compared with the stored handle points; e.g. at rotation 90 a touch 100
            // pixels right of centre maps to 100 pixels above it.
            val inverseRotationRadian = Math.toRadians(-rotation.toDouble())
            val rawX = event.x
            val rawY = event.y
            val rotatedX = center.x + (rawX - center.x) * cos(inverseRotationRadian) - (rawY - center.y) * sin(inverseRotationRadian)
            val rotatedY = center.y + (rawX - center.x) * sin(inverseRotationRadian) + (rawY - center.y) * cos(inverseRotationRadian)
            val x = rotatedX.toFloat()
            val y = rotatedY.toFloat()

            var diffX = 0f
            var diffY = 0f
            var diffRawX = 0f
            var diffRawY = 0f

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A touch that misses every part returns false, so the gesture is not taken.
                    operationTarget = hitTest(x, y)
                    if (operationTarget != OperationTarget.None) {
                        lastTouchPoint = PointF(x, y)
                        lastRawTouchPoint = PointF(rawX, rawY)
                        consume = true

                        controllerListener?.onControlPressed()
                    } else {
                        return false
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    if (operationTarget != OperationTarget.None) {
                        lastTouchPoint?.let {
                            diffX = x - it.x
                            diffY = y - it.y
                            diffRawX = rawX - lastRawTouchPoint!!.x
                            diffRawY = rawY - lastRawTouchPoint!!.y
                            // Top and bottom bracket drags keep their anchor here. The bracket
                            // step below moves the anchor itself, which lets the Enhance snap
                            // hold.
                            if (operationTarget != OperationTarget.AngleBracketTopIcon &&
                                    operationTarget != OperationTarget.AngleBracketBottomIcon) {
                                lastTouchPoint?.x = x
                                lastTouchPoint?.y = y
                                lastRawTouchPoint?.x = rawX
                                lastRawTouchPoint?.y = rawY
                            }
                            consume = true
                        } ?: return false
                    } else {
                        return false
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (operationTarget != OperationTarget.None) {
                        operationTarget = OperationTarget.None
                        lastTouchPoint = null
                        lastRawTouchPoint = null
                        controllerColor = Color.WHITE
                        // Reset so the next two-finger gesture starts with no turn.
                        lastAngle = 0f
                        consume = true

                        controllerListener?.onControlReleased()
                    } else {
                        return false
                    }
                }
            }

            // Runs for ACTION_DOWN too, where all diffs are zero. Drags change nothing on that
            // event, but a scale-rotate grab applies at once and the listener is still called.
            if (consume) {
                when (operationTarget) {
                    OperationTarget.ScaleRotateIcon -> {
                        // Rotation is set outright to the angle from the icon's unrotated position
                        // to the touch, both seen from the centre; a touch exactly on the stored
                        // icon point gives 0.
                        val corner2touch = atan2(rawY.toDouble() - center.y, rawX.toDouble() - center.x)
                        val corner2center = atan2(scaleRotatePoint.y.toDouble() - center.y, scaleRotatePoint.x.toDouble() - center.x)
                        val diffRadian = corner2touch - corner2center
                        rotation = Math.toDegrees(diffRadian).toFloat()

                        // Distance from the centre to the finger in view coordinates.
                        val pointer2center = sqrt((rawX - center.x).toDouble().pow(2).toFloat() + (rawY - center.y).toDouble().pow(2).toFloat())
                        if (controllerType == ControllerType.Enhance) {
                            // Twice the distance is split between the radii in their current
                            // ratio; e.g. rx 200, ry 100 and distance 300 give 400 and 200. If the
                            // width gets clamped, the height follows the clamped width at the old
                            // ratio, and then the height is clamped.
                            val newPointer2centerX = radiusX / (radiusY + radiusX) * 2 * pointer2center
                            var newPointer2centerY = 2 * pointer2center - newPointer2centerX

                            val newX = min(maxRadiusX, max(minRadiusX, newPointer2centerX))
                            if (newX != newPointer2centerX) {
                                val ratio = newX / radiusX
                                newPointer2centerY = radiusY * ratio
                            }

                            val newY = min(maxRadiusY, max(minRadiusY, newPointer2centerY))
                            // When the height was clamped, keep the current aspect ratio
                            radiusX = if (newY != newPointer2centerY) newY / radiusY * radiusX else newX
                            radiusY = newY
                        } else {
                            // Both radii are scaled by the finger's distance over the icon's
                            // distance from the centre, then each is clamped; e.g. icon 300 away
                            // and finger 450 away multiplies both by 1.5.
                            val radius = sqrt((scaleRotatePoint.x - center.x).toDouble().pow(2).toFloat() + (scaleRotatePoint.y - center.y).toDouble().pow(2).toFloat())
                            val ratio = pointer2center / radius
                            radiusX *= ratio
                            radiusY *= ratio

                            radiusX = min(maxSlimRadiusX, max(minSlimRadiusX, radiusX))
                            radiusY = min(maxSlimRadiusY, max(minSlimRadiusY, radiusY))
                        }
                    }

                    OperationTarget.AngleBracketTopIcon, OperationTarget.AngleBracketBottomIcon -> {
                        // Dragging the top bracket upward, a negative diffY, grows radiusY; the
                        // bottom bracket grows it when dragged downward.
                        val factor = if (operationTarget == OperationTarget.AngleBracketTopIcon) -1 else 1
                        var newRadiusY = factor * diffY + radiusY
                        var showPerformHaptic = true

                        if (controllerType == ControllerType.Enhance) {
                            newRadiusY = min(maxRadiusY, max(minRadiusY, newRadiusY))
                            // In Enhance a height within touchSlop of the width snaps to it,
                            // giving a circle, and the haptic fires only on the step into the
                            // snap. The anchor is then left in place, so diffY builds up from it
                            // until the drag leaves the 15-pixel band; e.g. width 300 and height
                            // 290 snaps to 300.
                            if (abs(newRadiusY - radiusX) < touchSlop) {
                                newRadiusY = radiusX
                                if (radiusY != newRadiusY) {
                                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                                }
                                showPerformHaptic = false
                            }
                        } else {
                            newRadiusY = min(maxSlimRadiusY, max(minSlimRadiusY, newRadiusY))
                        }

                        radiusY = newRadiusY
                        // Colour and anchor change only on ACTION_MOVE, so a press alone does not
                        // recolour the ellipse.
                        if (event.action == MotionEvent.ACTION_MOVE) {
                            controllerColor = if (radiusX == radiusY) {
                                Color.parseColor("#27ffb4")
                            } else {
                                Color.parseColor("#dd3b70")
                            }
                            if (showPerformHaptic) {
                                lastTouchPoint = PointF(x, y)
                            }
                        }
                    }

                    OperationTarget.AngleBracketLeftIcon, OperationTarget.AngleBracketRightIcon -> {
                        // The left bracket grows the width when dragged left and the right bracket
                        // when dragged right. The anchor moves on every event, so diffX is per
                        // event.
                        val factor = if (operationTarget == OperationTarget.AngleBracketLeftIcon) -1 else 1
                        radiusX += factor * diffX

                        radiusX = if (controllerType == ControllerType.Enhance)
                            min(maxRadiusX, max(minRadiusX, radiusX))
                        else
                            min(maxSlimRadiusX, max(minSlimRadiusX, radiusX))

                        if (event.action == MotionEvent.ACTION_MOVE) {
                            lastTouchPoint = PointF(x, y)
                        }
                    }

                    OperationTarget.Controller -> {
                        // Moves by the raw difference because the centre lives in view
                        // coordinates, then keeps the centre inside the view.
                        center.x += diffRawX
                        center.y += diffRawY

                        center.x = max(0f, min(width.toFloat(), center.x))
                        center.y = max(0f, min(height.toFloat(), center.y))
                    }
                    else -> {
                    }
                }

                notifyChanged()
                invalidate()
            }

        }

        return if (consume)
            true
        else
            super.onTouchEvent(event)
    }

    /**
     * Enhance goes to onEnhanceParamChanged; every other mode, Arms and Legs included, goes to
     * onSlimParamChanged. Both send a copy of the centre.
     */
    private fun notifyChanged() {
        if (controllerType == ControllerType.Enhance)
            notifyEnhanceChanged()
        else
            notifySlimChanged()
    }

    private fun notifyEnhanceChanged() {
        controllerListener?.onEnhanceParamChanged(PriviLixControlViewParam(PointF(center.x, center.y), radiusX, radiusY, rotation))
    }

    private fun notifySlimChanged() {
        controllerListener?.onSlimParamChanged(PriviLixControlViewParam(PointF(center.x, center.y), radiusX, radiusY, rotation))
    }

    /**
     * Loads bitmaps and builds paints once; each drawable must be a BitmapDrawable or the cast
     * throws. The top bracket icon is a new bitmap, the bottom arrow turned 180 degrees. Radius
     * limits come from whole-screen metrics rather than the view: a 1080 by 2400 screen gives
     * Enhance x 86.4 to 378 and y 96 to 600, and Slim x 162 to 378 and y 162 to 720.
     */
    private fun initResources() {
        controllerRect = RectF()
        scaleRotateIcon = (ResourceUtils.getDrawable(R.drawable.btn_enlarge_control_ex_n) as BitmapDrawable).bitmap
        scaleRotateRadius = scaleRotateIcon.width / 2f

        angleBracketBottomIcon = (ResourceUtils.getDrawable(R.drawable.ico_ycp_controller_arrowo) as BitmapDrawable).bitmap
        val flingMatrix = Matrix()
        flingMatrix.postRotate(-180f)
        angleBracketTopIcon = Bitmap.createBitmap(angleBracketBottomIcon, 0, 0, angleBracketBottomIcon.width, angleBracketBottomIcon.height, flingMatrix, true)
        bracketHitRadius = angleBracketBottomIcon.width * 3 / 4f

        paint = Paint()
        paint.color = controllerColor
        paint.strokeWidth = 3f
        paint.style = Paint.Style.STROKE
        paint.flags = Paint.ANTI_ALIAS_FLAG

        bitmapPaint = Paint()
        bitmapPaint.flags = Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG

        slimCurveLine = (ResourceUtils.getDrawable(R.drawable.img_slim_controler_l) as BitmapDrawable).bitmap
        slimStraitLine = (ResourceUtils.getDrawable(R.drawable.img_slim_controler_mid) as BitmapDrawable).bitmap
        controllerRect = RectF()
        slimCenterController = (ResourceUtils.getDrawable(R.drawable.btn_control_mover) as BitmapDrawable).bitmap
        slimSideWidth = slimCurveLine.width * iconScale
        slimMiddleWidth = slimStraitLine.width * iconScale

        waistBodyImage = (ResourceUtils.getDrawable(R.drawable.img_protect_scan_indicator) as BitmapDrawable).bitmap

        // Calculate size of enhance/slim controller
        val displayMetrics = Resources.getSystem().displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        minRadiusX = MIN_BRACKET_SCREEN_PROPORTION * screenWidth / 2
        maxRadiusX = MAX_BRACKET_SCREEN_PROPORTION * screenWidth / 2
        minRadiusY = MIN_BRACKET_SCREEN_PROPORTION * 0.5f * screenHeight / 2
        maxRadiusY = 0.5f * screenHeight / 2
        minSlimRadiusX = screenWidth * 0.3f / 2
        maxSlimRadiusX = MAX_BRACKET_SCREEN_PROPORTION * screenWidth / 2
        minSlimRadiusY = minSlimRadiusX
        maxSlimRadiusY = screenHeight * 0.6f / 2
    }

    /**
     * A 1080-pixel width, for example, gives an icon size of 81 and a bracket size of 60.75.
     */
    private fun updateSizes(width: Int, height: Int) {
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()

        center.x = viewWidth / 2
        center.y = viewHeight / 2

        scaleRotateIconSize = 0.075f * width

        bracketSize = viewWidth * ANGLE_BRACKET_ICON_SCREEN_PROPORTION
    }

    /**
     * Tests circles around the stored points and returns the first hit, so where parts overlap the
     * earlier check wins. Slim checks brackets before the scale-rotate icon and uses the bounding
     * rectangle for the body. Other modes check the scale-rotate icon first, then only the top and
     * bottom brackets, then an ellipse test for the body.
     */
    private fun hitTest(eventX: Float, eventY: Float): OperationTarget {
        if (controllerType == ControllerType.Slim) {
            if ((eventX - angleBracketTopPoint.x).pow(2) + (eventY - angleBracketTopPoint.y).pow(2) <= bracketHitRadius.pow(2))
                return OperationTarget.AngleBracketTopIcon
            if ((eventX - angleBracketBottomPoint.x).pow(2) + (eventY - angleBracketBottomPoint.y).pow(2) <= bracketHitRadius.pow(2))
                return OperationTarget.AngleBracketBottomIcon
            if ((eventX - angleBracketLeftPoint.x).pow(2) + (eventY - angleBracketLeftPoint.y).pow(2) <= bracketHitRadius.pow(2))
                return OperationTarget.AngleBracketLeftIcon
            if ((eventX - angleBracketRightPoint.x).pow(2) + (eventY - angleBracketRightPoint.y).pow(2) <= bracketHitRadius.pow(2))
                return OperationTarget.AngleBracketRightIcon
            if ((eventX - scaleRotatePoint.x).pow(2) + (eventY - scaleRotatePoint.y).pow(2) <= scaleRotateRadius.pow(2))
                return OperationTarget.ScaleRotateIcon
            if (controllerRect.contains(eventX, eventY))
                return OperationTarget.Controller
            return OperationTarget.None
        } else {
            if ((eventX - scaleRotatePoint.x).pow(2) + (eventY - scaleRotatePoint.y).pow(2) <= scaleRotateRadius.pow(2))
                return OperationTarget.ScaleRotateIcon
            if ((eventX - angleBracketTopPoint.x).pow(2) + (eventY - angleBracketTopPoint.y).pow(2) <= bracketHitRadius.pow(2))
                return OperationTarget.AngleBracketTopIcon
            if ((eventX - angleBracketBottomPoint.x).pow(2) + (eventY - angleBracketBottomPoint.y).pow(2) <= bracketHitRadius.pow(2))
                return OperationTarget.AngleBracketBottomIcon
            // A point is inside when (dx/rx)² + (dy/ry)² ≤ 1; e.g. radii 200 and 100 with offset
            // (100, 50) give 0.25 + 0.25 = 0.5, a hit.
            if ((eventX - center.x).pow(2) / radiusX.pow(2) + (eventY - center.y).pow(2) / radiusY.pow(2) <= 1)
                return OperationTarget.Controller
            return OperationTarget.None
        }
    }

    /**
     * Callbacks from the touch handler. Change calls carry new PriviLixControlViewParam objects,
     * and press and release bracket each single-finger grab.
     */
    interface ControllerListener {
        fun onEnhanceParamChanged(param: PriviLixControlViewParam)
        fun onSlimParamChanged(param: PriviLixControlViewParam)

        // User touched this controller, ready to change Enhance/Slim parameters
        fun onControlPressed()

        // User has released this controller, Enhance/Slim adjustments are done
        fun onControlReleased()
    }
}
