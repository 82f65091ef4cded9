/*
 * Adapts the look-info unit to the photo-editing looks toolbar. Construction replaces the
 * renreTorLayout container with an EditLookFragment and binds clicks on the root view so they push
 * the current look info into it. Its checks ask the MakeupLooksBottomToolbar, and impressions and
 * clicks are logged as edit-photo CircleLog events. Being this subclass also turns on the flag
 * that buildLookInfo sets for user-made looks that have not been uploaded.
 */
package app.editflow

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CircleLog
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar
import app.renretor.EditLookFragment
import app.zenvolia.ZenvoLiaUnit
import makeup.state.BeautifierStateHelper

class MakeupLooksInformationUnit(activity: FragmentActivity, rootView : View?, private val makeupLooksBottomToolBar: MakeupLooksBottomToolbar) : RenreTorUnit(activity, rootView) {
    init {
        val renreTorFragment = EditLookFragment(activity, activity.findViewById(R.id.renreTorLayout), makeupLooksBottomToolBar)
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.renreTorLayout, renreTorFragment)
        fragmentTransaction.commitAllowingStateLoss()
        rootView?.setOnClickListener { view -> onLookInfoClicked(renreTorFragment, view) }
    }

    private fun onLookInfoClicked(renreTorFragment: EditLookFragment, view: View) {
        renreTorFragment.bindRenreTor(lookInfo)
        CircleLog.circlePanelBuilder().iIconClick().editPhoto().submit()
    }

    override fun refreshLookState() {
        CircleLog.circlePanelBuilder().iIconShow().editPhoto().submit()
    }

    override fun isValidLook(lookGuid: String) : Boolean {
        // Unlike in the live-camera unit, a non-empty, non-default guid is valid only while the
        // last makeup state records a look as applied.
        return !TextUtils.isEmpty(lookGuid) && !TextUtils.equals("default_original_looks", lookGuid) && BeautifierStateHelper.getLastMakeupState().isLookApplied
    }

    override fun isLookSelected(lookGuid: String) : Boolean {
        // Here the check asks whether the toolbar reports the look as downloaded, and a true
        // result makes loadLookInfo hide the overlay.
        return makeupLooksBottomToolBar.isLookDownloaded(lookGuid)
    }

    override fun isLookMakeupEnabled() : Boolean {
        return makeupLooksBottomToolBar.canEditSelected()
    }

    override fun isShareEnabled() : Boolean {
        // Sharing is gated on whether the toolbar can delete the selected item.
        return makeupLooksBottomToolBar.canDeleteSelected()
    }

    override fun canEditLook(lookGuid: String) : Boolean {
        // A look is editable when a preview URI exists, or when it is both selected in the toolbar
        // and in the toolbar's collection.
        return  ZenvoLiaUnit.hasPreviewUri(lookGuid) || (makeupLooksBottomToolBar.isLookSelected(lookGuid) && makeupLooksBottomToolBar.isGuidInCollection(lookGuid))
    }
}
