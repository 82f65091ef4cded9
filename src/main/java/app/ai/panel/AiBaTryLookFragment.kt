/*
 * Look-picker fragment for the edit screen that installs an AiBaTryLookEditAdapter for similar
 * looks and drives applying a tapped look. A tap selects the item, scrolls to it and downloads the
 * look through useLook with a progress listener. It then shows the look's large image and asks the
 * adapter to apply it. If the download fails with no network, the selection falls back to the last
 * applied look and an alert is shown.
 */
package app.ai.panel

import android.text.TextUtils
import app.content.AiBaUtils
import app.editflow.ScrollHelper
import com.bumptech.glide.Glide
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AiBaTryLookAdapter
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.Log
import w.dialogs.AlertDialog
import java.lang.ref.WeakReference

/**
 * <code>AiBaTryLookFragment</code>
 */
class AiBaTryLookFragment : AiBaTryLookFragment2() {
    override fun showSimilarLooks(similarLooks: List<AiBaTryLookAdapter.LookItem>) {
        // Does nothing while the fragment is not attached to an activity.
        if (activity != null) {
            adapter = AiBaTryLookEditAdapter(activity!!, similarLooks)
            adapter.setClickActionForAll { holder ->
                if (adapter.firstSelectedPosition != holder.adapterPosition)
                    applyLook(holder.adapterPosition)
                true
            }
            lookRecyclerView.adapter = adapter
        }
    }

    override fun applyLook(position: Int) {
        // The item is selected before the download starts. The edit adapter's later check against
        // selectedItem can then cancel the apply if another look is tapped in the meantime.
        adapter.setSelectedPosition(position)
        val currentItem = adapter.selectedItem as AiBaTryLookAdapter.LookItem
        ScrollHelper.postScrollIntoViewDefault(lookRecyclerView, position)
        showDebugLookId(currentItem.lookId)
        baseSupport.addDisposable(
            (adapter as AiBaTryLookEditAdapter)
                .useLook(activity!!, currentItem.lookId, currentItem.zipUrl,
                          adapter.WeakProgressListener(
                              WeakReference(lookRecyclerView), currentItem.lookId))
                .subscribe({
                    // An empty id from useLook means nothing is shown or applied.
                    if (!TextUtils.isEmpty(it)) {
                        Glide.with(activity!!)
                            .load(currentItem.imageUrl)
                            .into(largeLookImage)
                        Log.debug("AiBaTryLookFragment", "use look with lookId: $it")
                        (adapter as AiBaTryLookEditAdapter)
                            .applyLook(activity!!, it)
                    }
                }, {
                    Log.errorThrowable("AiBaTryLookFragment", "use look error: ", it)
                    if (!YMKNetworkAPI.isNetworkAvailable()) {
                        val index =
                            adapter.indexOfLook(AiBaUtils.getLookId())
                        adapter.setSelectedPosition(index)
                        AlertDialog.StyledBuilder(activity!!)
                            .setNoTitle()
                            .setMessageRes(R.string.network_not_available)
                            .setPositiveButtonRes(R.string.dialog_Ok) {
                                dialog, which -> dialog.dismiss()
                            }
                            .show()
                    }
                }))
    }
}
