/*
 * Callback for applying a photo clip, reporting path changes, or cancelling.
 */
package app.ids

import com.torletro.youperfect.pfphotoedit.PhotoClip

interface PhotoClipCallback {
    fun applyPhotoClip(path: String, type: PhotoClip.Type, guid: String, jsonPath: String?, stickerPos: ArrayList<String>?): Boolean

    fun onPathChanged(path: String)

    fun onCancel()
}
