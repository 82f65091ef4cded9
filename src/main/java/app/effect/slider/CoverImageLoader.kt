/*
 * Loads the cover image as an Rx Single of Bitmap. When the preview is scaled, the original is
 * loaded at the longer side of scaledSize. scaledSize is then updated from the loaded bitmap and
 * maxLength, and the optional processor may replace the bitmap. Otherwise the photo view exports
 * at scaledSize directly and the processor is skipped. A stopwatch started at load time gives the
 * logged duration.
 */
package app.effect.slider

import android.graphics.Bitmap
import app.common.IntSize
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import com.torletro.youperfect.pfphotoedit.view.PFGLPhotoEditLiteView
import com.google.common.base.Stopwatch
import com.pf.common.utility.Log
import java.util.concurrent.TimeUnit
import kotlin.math.max
import io.reactivex.Single
import io.reactivex.SingleSource
class CoverImageLoader(activity: EditViewActivity, view: PFGLPhotoEditLiteView, previewSize: Int) : LayerImageHelper(activity, view, previewSize) {
    var processor: BitmapProcessor? = null

    interface BitmapProcessor {
        fun process(source: Bitmap, exportSize: IntSize): Bitmap?
    }

    override fun loadBitmapImageTask(preExportAction: Runnable?): Single<Bitmap> {
        val studio = Stopwatch.createStarted()
        if (isPreviewScaled) {
            return loadOriginalImage(true, max(scaledSize.width, scaledSize.height), studio)
                    .flatMap { bitmap -> processLoadedBitmap(studio, bitmap) }
        } else {
            return photoView.exportImage(scaledSize.width, scaledSize.height)
        }
    }

    private fun processLoadedBitmap(studio : Stopwatch, bitmap : Bitmap) : SingleSource<Bitmap> {
        updateScaledSize(bitmap.width, bitmap.height, maxLength)
        try {
            // A missing processor or a null result keeps the loaded bitmap, and anything thrown
            // becomes Single.error instead of escaping flatMap.
            val processedBitmap = this.processor?.run { process(bitmap, scaledSize) }?.let { it } ?: bitmap

            Log.debug("LayerImageHelper", "[loadCoverImage][loadBitmapImageTask] Time: " + studio.elapsed(TimeUnit.MILLISECONDS))
            return Single.just(processedBitmap)
        } catch (ex : Throwable) {
            return Single.error(ex)
        }
    }
}
