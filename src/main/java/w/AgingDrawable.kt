/*
 * Composes aging photo frames into one picture, with a layout chosen by `type`. PHOTO and VIDEO
 * stack two frames over the full bounds. BEFORE_AFTER places three nose-centred half-width crops
 * side by side. GRID turns seven frames into one current frame plus three pairs placed in
 * quadrants. `buildItems` turns `ages` into positioned `PhotoItem`s whenever the bounds or the
 * data change, and `draw` picks a layout only when the item count matches the type. Each pair is
 * cross-faded by `drawBlend` and then labelled. All steps share one mutable `paint`, so each step
 * sets the alpha and colour it needs before drawing.
 */
package w

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

import app.appinfo.PfCommons.getAppContext as getApplicationContext
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import w.AgingImageView.GridType
import w.AgingImageView.Type

/**
 * The constructor properties are mutable so that `setData` can replace them all at once. Items are
 * not built here, because their rects and crops depend on `bounds`.
 */
class AgingDrawable(
    var currentAge: Int,
    var detectAge: Int,
    var minAge : Int,
    var maxAge : Int,
    var ages: ArrayList<AgingImageView.AgeFrame>,
    var targeAges: List<AgingImageView.AgeFrame>,
    var type: Type,
    var watermark: Bitmap?,
    var noseX : Int
) : Drawable() {
	
	
	/**
	 * Assigned only in the GRID branch of `buildItems`, when a frame has `isCurrent`.
	 * `items.clear()` does not reset it, so it keeps the last current frame found.
	 */
	private var currentItem : PhotoItem?=null
	
    /**
     * Writes the shared paint, but `drawItem` and `drawBlend` overwrite `paint.alpha` during every
     * draw.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Translucent because the blended frames and the label halos are drawn with partial alpha.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
	
	/**
	 * Picks a full-height strip of the source whose width matches the target aspect ratio, kept
	 * inside the bitmap. For example, with a 1000x2000 source and a 540x1920 target, the scale is
	 * 0.96, so `scaledWidth` = 562.5 source pixels.
	 */
	private fun cropAroundNose(bitmap: Bitmap, cropWidth: Int, cropHeight: Int,noseX:Int): Bitmap {
		// 目标宽高比下在原图中的裁剪宽度
		val scaledWidth = cropWidth / (cropHeight.toFloat() / bitmap.height)
		// Shadows the parameter as a Float for the comparisons below; `bitmap.width / 2` stays
		// integer division.
		val noseX = noseX.toFloat()
		return when {
			// The nose is too close to the left edge for a centred strip, so the strip is pinned
			// at x = 0. For example, nose 200 < 281.25.
			noseX < bitmap.width / 2 && noseX < scaledWidth / 2 -> {
				Bitmap.createBitmap(bitmap, 0, 0, scaledWidth.toInt(), bitmap.height)
			}
			// Mirror of the left case: the strip is pinned to the right edge, starting at width −
			// `scaledWidth`.
			noseX > bitmap.width / 2 && bitmap.width - noseX < scaledWidth / 2 -> {
				Bitmap.createBitmap(bitmap, (bitmap.width - scaledWidth).toInt(), 0, scaledWidth.toInt(), bitmap.height)
			}
			else -> {
				// 确定裁剪区域的起始位置（基于鼻子位置）
				val startX = (bitmap.width / 2 - scaledWidth / 2) + (noseX - bitmap.width / 2)
				
				// `startX` reduces to `noseX − scaledWidth/2`, which centres the strip on the
				// nose. For example, nose 600 gives 318.75, cut to 318.
				Bitmap.createBitmap(bitmap, startX.toInt(), 0, scaledWidth.toInt(), bitmap.height)
			}
		}
	}
	
	
	/**
	 * Shared by every draw step. Color, alpha, textSize and textAlign set in one step stay in
	 * force until another step changes them.
	 */
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
	
	
	
	/**
	 * One drawable layer: the source bitmap, its destination rect in drawable coordinates, and the
	 * frame metadata (age, year, timestamp) read by the blend and the labels.
	 */
	data class PhotoItem(val bitmap: Bitmap, val position: Rect, val age: AgingImageView.AgeFrame)
	
	/**
	 * Draws a square badge near the item's bottom-left: a 30% white halo, a gradient header with
	 * the year, a white body, and the age and "years old" in gradient text. Every size is a
	 * fraction of `bounds.width()`. At width 1080 the badge is 162 px, inset 54 px from the left,
	 * with its top 216 px above the item bottom.
	 */
	private fun drawPhotoLabel(canvas: Canvas, item: PhotoItem, age: Int, year: Int) {
		// 尺寸和位置计算
		val width = if (type == Type.BEFORE_AFTER) bounds.width() * 0.105f else bounds.width() * 0.15f
		val height = width // 正方形
		val left = item.position.left + bounds.width() * 0.05f
		val top = item.position.bottom - bounds.width() * 0.2f
		val cornerRadius = bounds.width() * 0.03f
		val headerHeight = height * 0.22f // 顶部区域高度按比例调整
		
		val headCornerRadius = bounds.width() * 0.0277f
		
		
		// 阴影效果
		val shadowRect = RectF()
		// A white halo at alpha 77 (about 30% of 255). Alpha is put back to 255 after it, because
		// the body fill reuses this paint and must be opaque.
		paint.color = Color.WHITE
		paint.alpha = 77 // 30%透明度
		val shadowOffset = bounds.width() * 0.016f
		shadowRect.set(
			left - shadowOffset,
			top - shadowOffset,
			left + width + shadowOffset,
			top + height + shadowOffset
		)
		canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint)
		paint.alpha = 255
		
		val headerRect = RectF()
		val headerPath = Path()
		
		// 定义渐变画笔
		val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			
			// The gradient spans the badge width, so the header runs in the same left-to-right
			// colours as the text from `drawGradientText`.
			shader = LinearGradient(
				left.toFloat(), 0f, // 渐变起点 (x1, y1)
				left + width, 0f, // 渐变终点 (x2, y2)
				Color.parseColor("#FF9178"), // 起始颜色（左侧）
				Color.parseColor("#F23B77"), // 结束颜色（右侧）
				Shader.TileMode.CLAMP
			)
		}
		
		// 确定头部区域位置
		headerRect.set(left, top, left + width, top + headerHeight)
		
		// 仅上半部分为圆角，下半部分为直角
		headerPath.addRoundRect(
			headerRect,
			floatArrayOf(
				headCornerRadius,
				headCornerRadius,
				headCornerRadius,
				headCornerRadius,
				0f,
				0f,
				0f,
				0f
			),
			Path.Direction.CW
		)
		
		// 绘制头部渐变色块
		canvas.drawPath(headerPath, headerPaint)
		
		// 绘制年份文字
		paint.color = Color.WHITE
		// The year baseline is 0.027·W below the top, which puts it inside the header (0.22·0.15·W
		// ≈ 0.033·W tall).
		paint.textSize = bounds.width() * 0.027f
		paint.textAlign = Paint.Align.CENTER
		canvas.drawText(
			"$year",
			left + width / 2,
			top + bounds.width() * 0.027f,
			paint
		)
		// 绘制主色块（只有下半部分为圆角）
		val mainColorRect = RectF()
		val mainColorPath = Path()
		
		// 下半部分的圆角
		mainColorRect.set(left, top + headerHeight, left + width, top + height)
		mainColorPath.addRoundRect(
			mainColorRect,
			floatArrayOf(0f, 0f, 0f, 0f, headCornerRadius, headCornerRadius, headCornerRadius, headCornerRadius),
			Path.Direction.CW
		)
		
		// Only the bottom corners are rounded, so the header and body join into one rounded
		// square.
		canvas.drawPath(mainColorPath, paint)
		
		
		// 绘制年龄文字
		val ageText = "$age"
		
		// `drawGradientText` adds height/2 to y, so the age baseline lands at top + 0.65·badge
		// width, and "years old" at top + 0.9·badge width.
		val yx = top + (width * 0.15f)
		drawGradientText(
			canvas,
			left,
			yx,
			width = width,
			height = height,
			valueText = ageText,
			textSize = bounds.width() * 0.07f,
		)
		
		// 绘制"years old"文字
		val yxy = top + (width * 0.4f)
		
		
		drawGradientText(
			canvas,
			left,
			yxy,
			width = width,
			height = height,
			valueText = getApplicationContext().getString(R.string.aging_years_old),
			textSize = bounds.width() * 0.03f
		)
		
		
		
	}
	
	/**
	 * Same layout as `drawPhotoLabel` with a smaller badge (0.105·W) for the BEFORE_AFTER pair.
	 * Its top is 0.155·W above the item bottom, and its halo is thinner.
	 */
	private fun drawBeforeAfterLabel(canvas: Canvas, item: PhotoItem, age: Int,year: Int) {
		// 尺寸和位置计算
		val width = bounds.width() * 0.105f
		val height = width // 正方形
		val left = item.position.left + bounds.width() * 0.05f
		val top = item.position.bottom - bounds.width() * 0.155f
		val cornerRadius = bounds.width() * 0.03f
		val headerHeight = height * 0.22f // 顶部区域高度按比例调整
		
		val headCornerRadius = bounds.width() * 0.0277f
		
		
		// 阴影效果
		val shadowRect = RectF()
		paint.color = Color.WHITE
		paint.alpha = 77 // 30%透明度
		val shadowOffset = bounds.width() * 0.012f
		shadowRect.set(
			left - shadowOffset,
			top - shadowOffset,
			left + width + shadowOffset,
			top + height + shadowOffset
		)
		canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint)
		paint.alpha = 255
		
		val headerRect = RectF()
		val headerPath = Path()
		
		// 定义渐变画笔
		val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			
			shader = LinearGradient(
				left.toFloat(), 0f, // 渐变起点 (x1, y1)
				left + width, 0f, // 渐变终点 (x2, y2)
				Color.parseColor("#FF9178"), // 起始颜色（左侧）
				Color.parseColor("#F23B77"), // 结束颜色（右侧）
				Shader.TileMode.CLAMP
			)
		}
		
		// 确定头部区域位置
		headerRect.set(left, top, left + width, top + headerHeight)
		
		// 仅上半部分为圆角，下半部分为直角
		headerPath.addRoundRect(
			headerRect,
			floatArrayOf(
				headCornerRadius,
				headCornerRadius,
				headCornerRadius,
				headCornerRadius,
				0f,
				0f,
				0f,
				0f
			),
			Path.Direction.CW
		)
		
		// 绘制头部渐变色块
		canvas.drawPath(headerPath, headerPaint)
		
		// 绘制年份文字
		paint.color = Color.WHITE
		paint.textSize = bounds.width() * 0.02f
		paint.textAlign = Paint.Align.CENTER
		canvas.drawText(
			"$year",
			left + width / 2,
			top + (width * 0.18f),
			paint
		)
		// 绘制主色块（只有下半部分为圆角）
		val mainColorRect = RectF()
		val mainColorPath = Path()
		
		// 下半部分的圆角
		mainColorRect.set(left, top + headerHeight, left + width, top + height)
		mainColorPath.addRoundRect(
			mainColorRect,
			floatArrayOf(0f, 0f, 0f, 0f, headCornerRadius, headCornerRadius, headCornerRadius, headCornerRadius),
			Path.Direction.CW
		)
		
		canvas.drawPath(mainColorPath, paint)
		
		
		// 绘制年龄文字
		val ageText = "$age"
		
		// With the height/2 added in `drawGradientText`, the age baseline lands at top +
		// 0.68·badge width.
		val yx = top + (width * 0.18f)
		drawGradientText(
			canvas,
			left,
			yx,
			width = width,
			height = height,
			valueText = ageText,
			textSize = bounds.width() * 0.05f
		)
		
		// 绘制"years old"文字
		val yxy = top + (width * 0.4f)
		drawGradientText(
			canvas,
			left,
			yxy,
			width = width,
			height = height,
			valueText = getApplicationContext().getString(R.string.aging_years_old),
			textSize = bounds.width() * 0.02f
		)
		
		
		
		
	}
	/**
	 * A plain white rounded square with no header or year, inset 0.02·W from the quadrant's
	 * bottom-left. `top` subtracts the height so the badge bottom stays 0.02·W above the item
	 * bottom.
	 */
	private fun drawGridLabel(canvas: Canvas, item: PhotoItem, age: Int) {

		
		// 尺寸和位置计算
		val width = bounds.width() * 0.1f
		val height = width // 正方形
		val left = item.position.left + bounds.width() * 0.02f
		val top = item.position.bottom - height - bounds.width() * 0.02f
		val cornerRadius = bounds.width() * 0.022f
		
		// 阴影效果
		val shadowRect = RectF()
		paint.color = Color.WHITE
		paint.alpha = 77 // 30%透明度
		val shadowOffset = bounds.width() * 0.008f
		shadowRect.set(
			left - shadowOffset,
			top - shadowOffset,
			left + width + shadowOffset,
			top + height + shadowOffset
		)
		canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint)
		paint.alpha = 255
		
		// 绘制主色块（圆角矩形）
		val mainRect = RectF()
		mainRect.set(left, top, left + width, top + height)
		canvas.drawRoundRect(mainRect, cornerRadius, cornerRadius, paint)
		
		// 绘制年龄文字
		val ageText = "$age"
		// The baseline lands at top + 0.058·W after the height/2 added in `drawGradientText`.
		val yx = top + bounds.width() * 0.008f
		drawGradientText(
			canvas,
			left,
			yx,
			width = width,
			height = height,
			valueText = ageText,
			textSize = bounds.width() * 0.055f
		)
		// 绘制"years old"文字
		val yxy = top + (bounds.width() * 0.033f)
		
		
		drawGradientText(
			canvas = canvas,
			x = left,
			y = yxy,
			width = width,
			height = height,
			valueText = getApplicationContext().getString(R.string.aging_years_old),
			textSize = bounds.width() * 0.02f
		)
		
		
	}
	
 
	
	
	
	/**
	 * Each layout runs only when the item count matches what `buildItems` makes for that type (2,
	 * 3 or 6). With unset bounds or a wrong `ages` size, only the watermark is drawn.
	 */
	override fun draw(canvas: Canvas) {
		if ((type == Type.PHOTO || type == Type.VIDEO) && items.size == 2) {
			drawPair(canvas)
		} else if (type == Type.BEFORE_AFTER && items.size == 3) {
			drawBeforeAfter(canvas)
		} else if (type == Type.GRID && items.size == 6) {
			drawGrid(canvas)
		}
		
		if (watermark!=null) {
			// The watermark is drawn at its own pixel size, right-aligned to `bounds.right`, with
			// its bottom 0.02·W above `bounds.bottom`. It comes last so it sits above every layer.
			val height = (bounds.bottom - bounds.width() * 0.02f).toInt()
			canvas.drawBitmap(
				watermark!!,
				Rect(0, 0, watermark!!.width, watermark!!.height),
				Rect(
					bounds.right - watermark!!.width,
					height - watermark!!.height,
					bounds.right,
					height
				),  paint
			)
		}
	}

	/**
	 * Draws a badge that follows the slider thumb, then the slider itself. `slider` maps `age`
	 * onto a 0.64·W track. For example, with min 20, max 80, age 50 and W = 1080, slider =
	 * 30·691.2/60 = 345.6 px.
	 */
	private fun drawVideoLabel(canvas: Canvas, item: PhotoItem, age: Int,displayAge :Int) {
		
		val slider = (age - minAge) * (bounds.width() * 0.64f) / (maxAge - minAge)
		val width = bounds.width() * 0.11f
		// 尺寸和位置计算
		
		// 滑块左边界（已经动态计算了位置）
		val sliderAdjusted = if (watermark==null) bounds.width() * 0.128f else bounds.width() * 0.048f
		val left = slider + sliderAdjusted
		
		val height = bounds.width() * 0.09f
		val top = item.position.bottom - bounds.width() * 0.17f
		val cornerRadius = bounds.width() * 0.019f
		
		// 阴影效果
		val shadowRect = RectF()
		paint.color = Color.WHITE
		paint.alpha = 77 // 30%透明度
		val shadowOffset = bounds.width() * 0.008f
		shadowRect.set(
			left - shadowOffset,
			top - shadowOffset,
			left + width + shadowOffset,
			top + height + shadowOffset
		)
		canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint)
		paint.alpha = 255
		
		// 绘制主色块（圆角矩形）
		val mainRect = RectF()
		
		mainRect.set(left, top, left + width, top + height)
		canvas.drawRoundRect(mainRect, cornerRadius, cornerRadius, paint)
		
		// 绘制年龄文字
		val ageText = "$displayAge"
		val yx = top + bounds.width() * 0.0054f
		drawGradientText(
			canvas,
			left,
			yx,
			width = width,
			height = height,
			valueText = ageText,
			textSize = bounds.width() * 0.055f
		)
		// 绘制"years old"文字
		val yxy = top + width/3
		
		drawGradientText(
			canvas = canvas,
			x = left,
			y = yxy,
			width = width,
			height = height,
			valueText = getApplicationContext().getString(R.string.aging_years_old),
			textSize = bounds.width() * 0.022f
		)
		
		
		// The item bottom is passed as the reference edge; the track sits 0.047·W above it.
		drawSlider(canvas, item.position.bottom.toFloat(),slider,bounds.width() * 0.64f)
	}
	/**
	 * Paints in stacking order: a white track border, the gradient bar, a white ring at `slider`,
	 * a black dot at `currentAge`, then the gradient thumb over the ring. Later ovals cover
	 * earlier ones.
	 */
	private fun drawSlider(canvas: Canvas,height: Float,slider: Float,subLength: Float) {
		
		val sliderHeight = bounds.width() * 0.0083f
		// 滑块滑条的位置和大小
		var x1 = bounds.width() * 0.18f
		
		// The track starts further left when a watermark is shown, matching the offset chosen in
		// `drawVideoLabel`.
		if (watermark!=null)
			x1 = bounds.width() * 0.1f
		val y1 = height - bounds.width() * 0.047f
		val x2 = x1+subLength
		
		// 创建轨道（即滑块滑条）的渐变
		val sliderBarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			// 渐变色设置
			shader = LinearGradient(
				x1, 0f, x2, 0f, // 渐变的起始和结束坐标
				Color.parseColor("#FF9178"),  // 渐变起始颜色
				Color.parseColor("#F23B77"),  // 渐变结束颜色
				Shader.TileMode.CLAMP
			)
		}
		
		val sliderSize = bounds.width() * 0.027f
		
		val backgroundRect = RectF()
		val cornerRadius = bounds.width() * 0.016f
		// 绘制轨道（滑块滑条）边框
		paint.color = Color.WHITE
		val times = bounds.width() * 0.0027f
		backgroundRect.set(x1 - times, y1-times, x2+times, y1 + sliderHeight + times)
		canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint)
		
		
		
		val y1Rect = RectF()
		// 绘制轨道（先绘制一条渐变色的滑块滑条）
		y1Rect.set(x1, y1, x2, y1 + sliderHeight)
		canvas.drawRoundRect(y1Rect, cornerRadius, cornerRadius, sliderBarPaint)
		
		// The black dot marks `currentAge` on the same scale as `slider`. It gets the same
		// 0.0054·W left shift, so the dot and the thumb line up when the two ages are equal.
		val realX = (currentAge - minAge) * subLength / (maxAge - minAge) + x1- bounds.width() * 0.0054f
		
		// 绘制滑块的本身位置
		val borderMark = bounds.width() * 0.0027f
		val xxxx = slider + x1- bounds.width() * 0.0054f
		// Half the gap between thumb size and bar height. Subtracting it centres the thumb
		// vertically on the bar.
		val minusValue = (sliderSize - sliderHeight) / 2
		val valueYx = y1 - minusValue
		val sidderRect = RectF()
		// The ring is `borderMark` larger on every side than the gradient thumb drawn at the same
		// spot, so the white shows as an outline.
		sidderRect.set(xxxx-borderMark, valueYx-borderMark, xxxx +sliderSize+borderMark, valueYx + sliderSize+borderMark)
		canvas.drawOval(sidderRect, paint)
		
		// 绘制黑色的滑块
		val blackSliderRect = RectF()
		// The paint stays black after this call; the label methods set white again before they use
		// it.
		paint.color = Color.BLACK
		blackSliderRect.set(realX, valueYx, realX+sliderSize, valueYx + sliderSize)
		canvas.drawOval(blackSliderRect, paint)
		
		val siderOvalRect = RectF()
		siderOvalRect.set(xxxx, valueYx, xxxx +sliderSize, valueYx + sliderSize)
		canvas.drawOval(siderOvalRect, sliderBarPaint)
		
		
	}
	/**
	 * Cross-fades the only two items at `targeAges[0]`, so `targeAges` needs at least one entry.
	 */
	private fun drawPair(canvas: Canvas) {
		drawBlend(canvas, items[0], items[1], targeAges[0])
	}
	
	/**
	 * Centres the text horizontally at x + width/2 through CENTER alignment. y + height/2 is used
	 * as the baseline, not as a vertical centre. Strings longer than nine characters shrink to 70%
	 * so that translated text fits the badge.
	 */
	private fun drawGradientText(
		canvas: Canvas,
		x: Float,
		y: Float,
		width:Float,
		height: Float,
		valueText:String,
		textSize: Float,
	) {

		// 渐变色，确保与主体颜色一致
		
		val mainTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			
			val gradient = LinearGradient(
				x, 0f, // 渐变起点 (x1, y1)
				x +  width, 0f, // 渐变终点 (x2, y2)
				Color.parseColor("#FF9178"), // 起始颜色（左侧）
				Color.parseColor("#F23B77"), // 结束颜色（右侧）
				Shader.TileMode.CLAMP
			)
			textAlign = Paint.Align.CENTER
			shader = gradient
		}

		
		val startX = x + width / 2  // 文字起始X坐标，基于底部色块的宽度居中
		val startY = y + height / 2  // 文字Y坐标，基于底部色块的高度居中
		val subTheight = if (valueText.length>9)  textSize *0.7f else textSize
		
		mainTextPaint.textSize = subTheight
		canvas.drawText(valueText, startX , startY, mainTextPaint)
		
		
		
	}
	
	
	/**
	 * Draws one layer fully opaque. PHOTO items get an age badge, GRID and BEFORE_AFTER items get
	 * the "current" tag, and VIDEO items get no label here.
	 */
	private fun drawItem(canvas: Canvas, item: PhotoItem) {
		paint.alpha = 255
		canvas.drawBitmap(
			item.bitmap,
			Rect(0, 0, item.bitmap.width, item.bitmap.height),
			item.position,
			paint
		)
		if (type == Type.PHOTO)
			drawPhotoLabel(canvas, item, item.age.age,item.age.year)
		else if (type == Type.GRID || type == Type.BEFORE_AFTER)
			drawCurrentLabel(canvas,item)
	}
	/**
	 * A 0.15·W by 0.044·W pill whose top sits two heights above the item bottom, which leaves one
	 * pill height of margin below it.
	 */
	private fun drawCurrentLabel(canvas: Canvas, item: PhotoItem) {
		// 尺寸和位置计算
		val width = bounds.width() * 0.15f
		val height = bounds.width() * 0.044f
		
		
		val left = item.position.left + bounds.width() * 0.02f
		val top = item.position.bottom - height*2f
		val cornerRadius = bounds.width() * 0.022f
		
		// 阴影效果
		val shadowRect = RectF()
		paint.color = Color.WHITE
		paint.alpha = 77 // 30%透明度
		val shadowOffset = bounds.width() * 0.008f
		shadowRect.set(
			left - shadowOffset,
			top - shadowOffset,
			left + width + shadowOffset,
			top + height + shadowOffset
		)
		canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint)
		paint.alpha = 255
		
		// 绘制主色块（圆角矩形）
		val mainRect = RectF()
		mainRect.set(left, top, left + width, top + height)
		canvas.drawRoundRect(mainRect, cornerRadius, cornerRadius, paint)
		
		// 绘制当前标签文字
		val ageText = getApplicationContext().getString(R.string.aging_current)
		
		val yx = top
		drawGradientText(
			canvas,
			left,
			yx + height/4,
			width = width,
			height = height,
			valueText = ageText,
			textSize = bounds.width() * 0.033f
		)
		
		
	}
	/**
	 * Nothing is drawn until a current frame has been found. The three pairs use `targeAges[0..2]`
	 * in order, so three targets are needed.
	 */
	private fun drawGrid(canvas: Canvas) {
		if (currentItem!=null) {
			drawItem(canvas, currentItem!!)
			
			// 画出三组前后帧的过渡
			drawBlend(canvas, items[0], items[1], targeAges[0])
			drawBlend(canvas, items[2], items[3], targeAges[1])
			drawBlend(canvas, items[4], items[5], targeAges[2])
		}
		
		
		
	}


	/**
	 * `items[0]` fills the left half opaque; items 1 and 2 share the right half and are blended
	 * there.
	 */
	private fun drawBeforeAfter(canvas: Canvas) {
		drawItem(canvas, items[0])
		drawBlend(canvas, items[1], items[2], targeAges[0])
	}
	
	
	
	
	/**
	 * `openness` is the current frame's progress from `before` to `after`. For example, ages 30→50
	 * with current 40 give 10/20 = 0.5, so the `after` layer is drawn at alpha 127. VIDEO measures
	 * this progress by timestamps instead of ages.
	 */
	private fun drawBlend(canvas: Canvas, before: PhotoItem, after: PhotoItem, current: AgingImageView.AgeFrame) {
		val openness = when (type) {
			Type.VIDEO -> {
				val agePlus = (current.timestamp - before.age.timestamp).toDouble()
				val ageMins = (after.age.timestamp - before.age.timestamp).toDouble()
				agePlus/ageMins
			}
			else -> {
				val agePlus = (current.age - before.age.age).toDouble()
				val ageMins = (after.age.age - before.age.age).toDouble()
				agePlus/ageMins
			}
		}
		paint.alpha = 255
		canvas.drawBitmap(
			before.bitmap,
			Rect(0, 0, before.bitmap.width, before.bitmap.height),
			before.position,
			paint
		)
		// `after` shares `before`'s rect, so its alpha sets how far the image has moved toward the
		// older frame.
		paint.alpha = (255 * openness).toInt()
		canvas.drawBitmap(
			after.bitmap,
			Rect(0, 0, after.bitmap.width, after.bitmap.height),
			after.position,
			paint
		)
		
		paint.alpha = 255
		
		// At the ends of the range the badge shows the detected age when it lies outside the
		// range. For example, with min 20, detected 15 and a current frame aged 20, the label
		// reads 15.
		val currentAgeInt = if (current.age == minAge && detectAge < minAge) {
			detectAge
		}
		else{
			if (current.age == maxAge && detectAge > maxAge) {
				detectAge
			}
			else{
				current.age
			}
		}
		
		
		if (type == Type.PHOTO)
			drawPhotoLabel(canvas, after, currentAgeInt, current.year)
		else if (type == Type.BEFORE_AFTER)
			drawBeforeAfterLabel(canvas, after, currentAgeInt, current.year)
		else if (type == Type.GRID)
			drawGridLabel(canvas, after, currentAgeInt)
		else if (type == Type.VIDEO){
			// VIDEO places the slider by the frame age but prints the adjusted age.
			drawVideoLabel(canvas, after, current.age, currentAgeInt)
		}
	}

	/**
	 * Quadrants are measured from (0,0), not from `bounds.left` or `bounds.top`. Any other grid
	 * type gives an empty rect, so that layer draws nowhere.
	 */
	private fun gridRect(gridType: GridType): Rect {
		return when (gridType) {
			GridType.TOP_LEFT -> Rect(
				0, 0, bounds.width() / 2, bounds.height() / 2
			)
			GridType.TOP_RIGHT -> Rect(
				bounds.width() / 2, 0, bounds.width(), bounds.height() / 2
			)
			GridType.BOTTOM_LEFT -> Rect(
				0, bounds.height() / 2, bounds.width() / 2, bounds.height()
			)
			GridType.BOTTOM_RIGHT -> Rect(
				bounds.width() / 2, bounds.height() / 2, bounds.width(), bounds.height()
			)
			else -> Rect(0, 0, 0, 0)
		}
	}

	/**
	 * Rebuilds `items` from `ages` for the current type and bounds. Each branch needs its frames'
	 * bitmaps to be non-null.
	 */
	private fun buildItems() {
		items.clear()
		if ((type == Type.PHOTO || type == Type.VIDEO) && ages.size == 2) {
			val bitmapFirst = ages[0].bitmap!!
			val bitmapSecond = ages[1].bitmap!!
			items.add(
				PhotoItem(
					bitmapFirst,
					Rect(0, 0, bounds.width(), bounds.height()),
					ages[0]
				)
			)
			items.add(
				PhotoItem(
					bitmapSecond,
					Rect(0, 0, bounds.width(), bounds.height()),
					ages[1]
				)
			)
		} else if (type == Type.BEFORE_AFTER && ages.size == 3) {

			// Each crop targets a half-width, full-height slot, so the strip's aspect matches its
			// destination rect.
			val bitmapFirst = cropAroundNose(ages[0].bitmap!!, bounds.width() / 2, bounds.height(),noseX)
			val bitmapSecond = cropAroundNose(ages[1].bitmap!!, bounds.width() / 2, bounds.height(),noseX)
			val bitmapThird = cropAroundNose(ages[2].bitmap!!, bounds.width() / 2, bounds.height(),noseX)
			
			// Vertical extent follows `bounds.top` and `bounds.bottom`, which `setBounds` trims
			// for this type.
			items.add(
				PhotoItem(
					bitmapFirst,
					Rect(0, bounds.top, bounds.width() / 2, bounds.bottom),
					ages[0]
				)
			)
			items.add(
				PhotoItem(
					bitmapSecond,
					Rect(bounds.width() / 2, bounds.top, bounds.width(), bounds.bottom),
					ages[1]
				)
			)
			items.add(
				PhotoItem(
					bitmapThird,
					Rect(bounds.width() / 2, bounds.top, bounds.width(), bounds.bottom),
					ages[2]
				)
			)
		} 
		
		else if (type == Type.GRID && ages.size == 7) {
			// 当前帧单独保存，其余帧两两成组
			var index =0
			// A current frame uses one slot. Every other frame is paired with the frame right
			// after it, and both take the first frame's quadrant. Seven frames with one current
			// give six items.
			while (index<ages.size){
				val current = ages[index]
				if (current.isCurrent){
					currentItem = PhotoItem(
						current.bitmap!!,
						gridRect(current.gridType),
						current
					)
					index++
					
				}
				else{
					val next = ages[index+1]
					
					val currentPhotoItem = PhotoItem(
						current.bitmap!!,  // 当前位图
						gridRect(current.gridType),  // 网格位置
						current  // 当前项
					)
					val nextPhotoItem = PhotoItem(
						next.bitmap!!,  // 下一个位图
						gridRect(current.gridType),  // 网格位置（与当前项相同）
						next  // 下一项
					)

					items.add(currentPhotoItem)
					items.add(nextPhotoItem)
					
					index += 2
					
					
				}
				
				
			}


		}
	}

	/**
	 * Rect positions and nose crops depend on the size, so any change in bounds rebuilds the
	 * items.
	 */
	override fun onBoundsChange(bounds: Rect) {
		super.onBoundsChange(bounds)
		buildItems()
	}

	/**
	 * Replaces every input. Rebuilding and redrawing happen only when the bounds already have a
	 * size; otherwise they wait for `onBoundsChange`.
	 */
	fun setData(
		currentAge: Int,
		detectAge: Int,
		minAge :Int,
		maxAge : Int,
		ages: ArrayList<AgingImageView.AgeFrame>,
		targeAges: List<AgingImageView.AgeFrame>,
		type: Type,
		watermark: Bitmap?,
		noseX: Int
	) {
		this.currentAge = currentAge
		this.detectAge = detectAge
		this.minAge = minAge
		this.maxAge = maxAge
		this.ages = ages
		this.targeAges = targeAges
		this.type = type
		this.watermark = watermark
		this.noseX = noseX

		if (bounds.width() > 0 && bounds.height() > 0) {
			buildItems()
			invalidateSelf()
		}
	}

	/**
	 * For BEFORE_AFTER the vertical bounds become 15%–85% of `bottom`, ignoring `top`. For
	 * example, bottom 2000 gives 300..1700. The type checked is whatever is set at the time of the
	 * call.
	 */
	override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
		if (type == Type.BEFORE_AFTER) {
			super.setBounds(left, (bottom * 0.15).toInt(), right, (bottom * 0.85).toInt())
			return
		}
		super.setBounds(left, top, right, bottom)
	}

	/**
	 * Filled only by `buildItems`; `draw` relies on its size to choose a layout.
	 */
	private val items = arrayListOf<PhotoItem>()
	
	companion object {
	   
	}
}
