/*
 * An image view that shows a face at different ages, using pre-rendered JPEGs named by age in the
 * aging download folder. setAgeRange must run first to fill the known ages, age bounds, frame
 * duration and optional watermark. Each show method then clears and rebuilds two shared lists:
 * frames, the stored ages bracketing a target, and indicators, the target itself. refreshPreview
 * then pushes copies of those lists into an AgingDrawable, creating it on first use. Video
 * playback is driven by frameUpdater, which reschedules itself on the view's current drawable
 * until stopAnimation removes it.
 */
package w

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.util.CollectionUtils
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AgingPreviewActivity
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import java.util.Calendar

class AgingImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    enum class Type {
        PHOTO, BEFORE_AFTER, GRID, VIDEO, NONE
    }

    enum class Mode {
        PREVIEW, EXPORT
    }

    enum class GridType {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, NONE
    }

    var previewState: AgingDrawable? = null

    private var currentAge = 0
    private var currentYear = 0
    private var watermark: Bitmap? = null
    private var duration: Long = 0
    private var type = Type.NONE

    private val ages = ArrayList<Int>()
    private val frames = ArrayList<AgeFrame>()
    private val indicators = ArrayList<AgeFrame>()
    private var mode = Mode.PREVIEW
    private var maxAge = 70
    private var minAge = 12
    private var eyeCenter = -1
    private var lastStartTime: Long = -1

    /**
     * Images narrower than scaleWidth come back unscaled; wider ones are resized to a scaleWidth
     * square and the decoded original is recycled. For example, scaleWidth 540 on a 1080x1440 file
     * gives 540x540. The file must exist and decode, since the width is read from the result
     * directly.
     */
    private fun loadBitmap(bitmapName: String, scaleWidth: Int): Bitmap {
        val rawBitmap = BitmapFactory.decodeFile(DownloadFolderHelper.getAiAgingFolder() + "/" + bitmapName + ".jpg")
        if (rawBitmap.width < scaleWidth) {
            return rawBitmap
        }
        return Bitmap.createScaledBitmap(rawBitmap, scaleWidth, scaleWidth, true).also { rawBitmap.recycle() }
    }

    private fun loadFullBitmap(name: String) = loadBitmap(name, 1080)


    // Index of the known age at or directly below the given age, or -1 if it lies outside the list
    private fun indexOfAge(age: Int): Int {
        // With ages [20, 30, 40]: 30 and 35 give 1, and 40 also gives 1 because it matches as the
        // upper neighbour of index 1. Both 10 and 50 give -1. For lists of two or more ages, a
        // non-negative result leaves separator + 1 in range.
        for (i in ages.indices) {
            if (ages[i] == age)
                return i
            else if (i == ages.lastIndex)
                break
            else if (ages[i + 1] == age)
                return i
            else if (ages[i] < age && ages[i + 1] > age)
                return i
        }
        return -1
    }

    fun stopAnimation() {
        // Removes every callback scheduled for the current drawable, which includes a pending
        // frameUpdater.
        unscheduleDrawable(drawable)
    }

    fun restartAnimation() {
        // A negative start time makes the next frameUpdater tick begin a fresh cycle at time zero.
        lastStartTime = -1
        scheduleDrawable(drawable, frameUpdater, 0)
    }

    /**
     * While under 7 s have passed since the cycle start, the tick shows the frame for the elapsed
     * time; otherwise it restarts the cycle at zero. It then reschedules itself duration ms later,
     * so each tick moves the shown age by one year.
     */
    private val frameUpdater: Runnable = Runnable {
        val now = SystemClock.uptimeMillis()
        if (lastStartTime >= 0 && now - lastStartTime < 7L * 1000L) {
            showVideoAtTime(now - lastStartTime, duration, Mode.PREVIEW)
        } else {
            lastStartTime = now
            showVideoAtTime(0, duration, Mode.PREVIEW)
        }
        scheduleDrawable(drawable, frameUpdater, now + duration)
    }

    /**
     * Maps a position in the sorted grid ages to a quadrant; positions beyond 3 get NONE.
     */
    private fun gridTypeAt(index: Int) = when (index) {
        0 -> GridType.TOP_LEFT
        1 -> GridType.TOP_RIGHT
        2 -> GridType.BOTTOM_LEFT
        3 -> GridType.BOTTOM_RIGHT
        else -> GridType.NONE
    }

    fun hasWatermark() = watermark != null

    fun detectFaceCenter() {
        // Detection runs only while no centre is known. If no face is found, eyeCenter stays -1
        // and the next call detects again. The centre is the mean x of the first face's eyes, so
        // eyes at x 400 and 600 give 500.
        if (eyeCenter == -1) {
            val bitmap = loadFullBitmap(currentAge.toString())
            val ibw = ImageBufferWrapper(bitmap)
            val faces = VenusHelper.getInstance().detectFaces(ibw, UIImageOrientation.ImageRotate0)
            if (!CollectionUtils.isEmpty(faces)) {
                val fd = faces[0]
                eyeCenter = ((fd.alignmentData.leftEye.center.x + fd.alignmentData.rightEye.center.x) / 2).toInt()
            }
        }
    }

    fun resetPreview() {
        // Dropping the watermark before refreshing pushes a watermark-free state into the shown
        // drawable.
        watermark = null
        refreshPreview()
        invalidate()
    }

    fun refreshPreview() {
        // In EXPORT mode nothing is pushed to the view; callers build a state with createState
        // instead.
        if (mode == Mode.PREVIEW) {
            // The lists are copied so that later clears by the show methods do not alter the data
            // the drawable already holds. When no drawable exists yet, a non-premium one is
            // created and set, keeping the watermark.
            previewState?.setData(
                currentAge,
                currentYear,
                minAge,
                maxAge,
                ArrayList(frames), ArrayList(indicators), type, watermark, eyeCenter
            ) ?: {
                previewState = createState(false)
                setImageDrawable(previewState)
            }.invoke()
        }
    }

    /**
     * A premium state omits the watermark; the frame and indicator lists are copied, as in
     * refreshPreview.
     */
    fun createState(isPremium: Boolean) = AgingDrawable(
        currentAge,
        currentYear,
        minAge,
        maxAge,
        ArrayList(frames), ArrayList(indicators), type, if (isPremium) null else watermark, eyeCenter
    )

    /**
     * The ages are appended to any already stored. The argument must be non-empty and ascending,
     * because its first and last entries become minAge and maxAge and indexOfAge assumes that
     * order. The watermark resource is scaled to the t72dp by t46dp dimensions.
     */
    fun setAgeRange(ages: List<Int>, callingAge: Int, currentYear: Int, withWatermark: Boolean) {
        this.ages.addAll(ages)
        if (withWatermark) {
            watermark = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.watermark_live_video),
                ResourceUtils.getDimensionPixelSize(R.dimen.t72dp), ResourceUtils.getDimensionPixelSize(R.dimen.t46dp), true
            )
        }
        minAge = ages[0]
        maxAge = ages[ages.size - 1]
        duration = AgingPreviewActivity.calculateFrameDuration(minAge, maxAge)
        this.currentAge = callingAge
        this.currentYear = currentYear
    }

    fun showBeforeAfter(age: Int, year: Int, compareAge: Int, compareYear: Int, mode: Mode) {
        // Face detection runs first because the before/after split needs eyeCenter; without a
        // face, nothing is changed.
        detectFaceCenter()
        if (ages.isEmpty() || eyeCenter == -1) return
        stopAnimation()
        frames.clear()
        indicators.clear()
        type = Type.BEFORE_AFTER
        this.mode = mode

        // When compareAge lies outside the stored ages, the method returns with frames and
        // indicators already cleared and does not refresh the drawable.
        val separator = indexOfAge(compareAge)
        if (separator == -1) return
        // The first frame is the chosen age with its year, followed by the two stored ages around
        // compareAge; the indicator marks compareAge itself.
        frames.add(AgeFrame(age, year, bitmap = loadFullBitmap(age.toString())))
        frames.add(AgeFrame(ages[separator], bitmap = loadFullBitmap(ages[separator].toString())))
        frames.add(AgeFrame(ages[separator + 1], bitmap = loadFullBitmap(ages[separator + 1].toString())))
        indicators.add(AgeFrame(compareAge, compareYear))

        refreshPreview()
    }

    /**
     * With stored ages 12 to 70, screenAge 25 gives lower 12, middle 48 and upper 70; screenAge 15
     * gives 41, 59 and 70; screenAge 65 gives 12, 30 and 58.
     */
    private fun getLowerGridAge(currentAge: Int) = if (currentAge < 20) 41 else ages.first()
    private fun getMiddleGridAge(currentAge: Int) = if (currentAge < 20) {
        59
    } else if (currentAge <= 63) {
        if (currentAge < 30) 48 else if (currentAge < 50) 51 else 28
    } else {
        30
    }

    private fun getUpperGridAge(currentAge: Int) = if (currentAge > 63) 58 else ages.last()

    fun showGrid(screenAge: Int, mode: Mode) {
        if (ages.isEmpty()) return

        stopAnimation()
        frames.clear()
        indicators.clear()
        type = Type.GRID
        this.mode = mode

        val lowerAge = getLowerGridAge(screenAge)
        val middleAge = getMiddleGridAge(screenAge)
        val upperAge = getUpperGridAge(screenAge)
        // The sorted position of each age selects its quadrant, so the youngest age fills TOP_LEFT
        // and the oldest fills BOTTOM_RIGHT.
        val agesOnScreen = listOf(screenAge, lowerAge, middleAge, upperAge).sorted()
        for ((index, age) in agesOnScreen.withIndex()) {
            val separator = indexOfAge(age)
            // An age outside the stored range stops the loop, leaving that quadrant and all later
            // quadrants empty.
            if (separator == -1) break
            if (age == screenAge) {
                val currentIndex = ages.indexOf(screenAge)
                frames.add(AgeFrame(currentIndex, bitmap = loadBitmap(age.toString(), 540), gridType = gridTypeAt(index), isCurrent = true))
            } else {
                // Each non-current quadrant gets the two stored ages bracketing its target age at
                // 540 px, plus an indicator carrying the target age.
                frames.add(AgeFrame(ages[separator], bitmap = loadBitmap(ages[separator].toString(), 540), gridType = gridTypeAt(index)))
                frames.add(AgeFrame(ages[separator + 1], bitmap = loadBitmap(ages[separator + 1].toString(), 540), gridType = gridTypeAt(index)))
                indicators.add(AgeFrame(age, gridType = gridTypeAt(index)))
            }
        }

        refreshPreview()
    }

    fun showPhoto(screenAge: Int, screenYear: Int, mode: Mode) {
        if (ages.isEmpty()) return

        stopAnimation()
        frames.clear()
        indicators.clear()
        type = Type.PHOTO
        this.mode = mode

        // The photo is built from the two stored ages around screenAge, with an indicator carrying
        // screenAge and its year.
        val separator = indexOfAge(screenAge)
        if (separator == -1) return
        frames.add(AgeFrame(ages[separator], bitmap = loadFullBitmap(ages[separator].toString())))
        frames.add(AgeFrame(ages[separator + 1], bitmap = loadFullBitmap(ages[separator + 1].toString())))
        indicators.add(AgeFrame(screenAge, screenYear))

        refreshPreview()
    }

    fun showVideoAtTime(startTime: Long, duration: Long, mode: Mode) {
        if (ages.isEmpty()) return

        frames.clear()
        indicators.clear()
        // Ages run up from the youngest to the oldest, then back down again
        val screenAge = if (startTime <= (ages.last() - ages.first()) * duration)
            ages.first() + (startTime.toFloat() / duration).toInt()
        else
            ages.last() - ((startTime - (ages.last() - ages.first()) * duration).toFloat() / duration).toInt()

        // A time past the full round trip yields an age below the youngest, so the method returns
        // with the lists cleared and no refresh.
        if (screenAge > ages.last() || screenAge < ages.first()) return

        type = Type.VIDEO
        this.mode = mode
        val separator = indexOfAge(screenAge)
        if (separator == -1) return
        // Timestamps are offsets from the start of the rising pass, at one duration per year above
        // the youngest age.
        frames.add(AgeFrame(ages[separator], timestamp = (ages[separator] - ages.first()) * duration, bitmap = loadFullBitmap(ages[separator].toString())))
        frames.add(AgeFrame(ages[separator + 1], timestamp = (ages[separator + 1] - ages.first()) * duration, bitmap = loadFullBitmap(ages[separator + 1].toString())))
        indicators.add(AgeFrame(screenAge, timestamp = (screenAge - ages.first()) * duration))

        refreshPreview()
    }

    /**
     * A frame either carries a bitmap for a stored age or, as an indicator, only the target age.
     * The year defaults to the current calendar year at construction, and a timestamp of -1 marks
     * a frame with no video time.
     */
    class AgeFrame(
        val age: Int = 0,
        val year: Int = Calendar.getInstance().get(Calendar.YEAR),
        val timestamp: Long = -1,
        val bitmap: Bitmap? = null,
        val gridType: GridType = GridType.NONE,
        val isCurrent: Boolean = false
    )

    companion object
}
