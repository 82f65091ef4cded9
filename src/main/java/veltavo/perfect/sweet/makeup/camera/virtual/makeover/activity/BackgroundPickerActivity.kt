/*
 * A library picker for choosing a background image. A chosen image id goes back to the caller with
 * result code 543, a back press simply closes the screen, and the toolbar camera button stays
 * disabled whatever the data state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.Intent
import android.view.ViewStub

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class BackgroundPickerActivity : LibraryPickerActivity() {

    override fun setupPage() {
        super.setupPage()
        Globals.getInstance().setCurrentPage("BACKGROUND_PICKER")
    }

    /**
     * The Long id goes back under CUSTOM_IMAGE_ID, so callers match result code 543 rather than
     * RESULT_OK.
     */
    override fun onImageSelected(uriPath: Long) {
        setResult(
            543,
            Intent().apply { putExtra("CUSTOM_IMAGE_ID", uriPath) }
        )
        finish()
    }

    override fun inflateLibraryView() {
        findViewById<ViewStub>(R.id.background_fragment_library_view_stub)
            ?.inflate()
    }

    /**
     * Finishing without setResult leaves Android's default canceled result.
     */
    override fun handleBackPress() {
        finish()
    }

    override fun updateActionBar(isDataChanged: Boolean) {
        pickerToolbar.setCameraButtonEnabled(false)
    }
}
