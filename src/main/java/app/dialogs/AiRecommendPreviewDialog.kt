/*
 * Shows a bitmap preview with OK and Cancel buttons and passes the choice to an optional callback.
 * showPreview sets the image and wires both buttons. Each button notifies the callback and then
 * dismisses. dismiss clears the callback and the image.
 */
package app.dialogs

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import ad.dialog.BaseDialog

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class AiRecommendPreviewDialog(activity: Activity) : BaseDialog(activity, R.layout.ai_recommend_preview_dialog) {
    interface PreviewCallback {
        fun onOk()
        fun onCancel()
    }

    /**
     * Null until setCallback is called, and reset on every dismiss, so a callback does not carry
     * over to clicks after the dialog has closed.
     */
    private var callback: PreviewCallback? = null

    fun showPreview(bitmap: Bitmap?) {
        findViewById<ImageView>(R.id.previewOriginal).setImageBitmap(bitmap)
        findViewById<View>(R.id.okButton).setOnClickListener {
            callback?.onOk()
            dismiss()
        }
        findViewById<View>(R.id.cancelButton).setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
    }

    override fun dismiss() {
        callback = null
        // Clearing the image drops the view's reference to the bitmap once the dialog closes.
        findViewById<ImageView>(R.id.previewOriginal).setImageBitmap(null)
        super.dismiss()
    }

    fun setCallback(callback: PreviewCallback) {
        this.callback = callback
    }
}
