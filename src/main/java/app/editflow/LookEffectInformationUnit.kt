/*
 * Specializes the look-info unit for the live camera's look panel. Construction swaps a
 * LookCameraFragment into the renreTorLayout container and makes clicks on the root view bind the
 * current look info into that fragment. The validity, selection, edit and share checks defer to
 * the PagingPanel, and showing or clicking the info icon submits a live-camera CircleLog event.
 */
package app.editflow

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CircleLog
import app.renretor.LookCameraFragment
import com.pf.ymk.model.YMKPrimitiveData
import app.zenvolia.ZenvoLiaUnit

class LookEffectInformationUnit(activity: FragmentActivity, private val lookEffectPanel: PagingPanel, rootView : View?) : RenreTorUnit(activity, rootView) {
    init {
        setupLookInfoFragment()
    }

    private fun setupLookInfoFragment() {
        val lookCameraFragment = LookCameraFragment(activity, activity.findViewById(R.id.renreTorLayout), lookEffectPanel)
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.renreTorLayout, lookCameraFragment)
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, though the change can be lost if that saved state is later restored.
        fragmentTransaction.commitAllowingStateLoss()
        // lookInfo is read when the click happens, not now, so the fragment receives whatever the
        // latest loadLookInfo built.
        rootView?.setOnClickListener { view -> onLookInfoClicked(lookCameraFragment, this, view) }
    }

    /**
     *  Logs that the info icon was shown in the live camera.
     */
    override fun refreshLookState() {
        CircleLog.circlePanelBuilder().iIconShow().liveCam().submit()
    }

    override fun canEditLook(lookGuid: String) : Boolean {
        // A look with a preview URI is editable whatever the panel says; otherwise the panel
        // decides whether a look can be added.
        return ZenvoLiaUnit.hasPreviewUri(lookGuid) || lookEffectPanel.canAddLook()
    }

    override fun isShareEnabled() : Boolean {
        return lookEffectPanel.isShareAvailable
    }

    override fun isLookMakeupEnabled() : Boolean {
        return lookEffectPanel.isLookMakeupAvailable
    }

    override fun isLookSelected(lookGuid: String) : Boolean {
        return lookEffectPanel.containsLook(lookGuid)
    }

    override fun isValidLook(lookGuid: String) : Boolean {
        // Rejects empty guids, the default_original_looks guid and the guid held by
        // YMKPrimitiveData.LookData.INSTANCE; loadLookInfo hides the overlay for any of these.
        return !TextUtils.isEmpty(lookGuid) && !TextUtils.equals("default_original_looks", lookGuid) && !YMKPrimitiveData.LookData.INSTANCE.guid.equals(lookGuid)
    }

    companion object {

        private fun onLookInfoClicked(renreTorFragment: LookCameraFragment, renreTorUnit: LookEffectInformationUnit, view: View) {
            renreTorFragment.bindRenreTor(renreTorUnit.lookInfo)
            CircleLog.circlePanelBuilder().iIconClick().liveCam().submit()
        }
    }
}
