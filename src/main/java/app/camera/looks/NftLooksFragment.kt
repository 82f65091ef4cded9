/*
 * Runs the NFT look panel of the live camera: it downloads NFT looks not yet stored and decides,
 * on each selection, whether to apply the look, show a tryout notice or open a purchase dialog.
 * Look ids come from NftLookPanel, which is created in createLookController. A purchase requested
 * before the panel transition ends is held in pendingPurchase and shown by onFinishTransition. The
 * last dialog opened is kept in activeDialog so that closing the panel dismisses it. Its dismiss
 * handlers redraw the list and leave tryout mode once the look is unlocked.
 */
package app.camera.looks

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.beauty.settings.LiveBaseFragment
import ad.dialog.BaseDialog
import app.dialogs.NftPurchaseBottomDialog
import app.dialogs.NftPurchaseCenterDialog
import executor.AppSchedulers
import app.util.HangupListeners
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookDownloads
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter.LookCategoryAdapter
import com.google.common.collect.ImmutableList
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.YMKPrimitiveData
import rx.ErrorConsumers
import w.dialogs.AlertDialog

class NftLooksFragment : CameraLookPanel() {
    /**
     * Holds the arguments of a purchase dialog that must wait until onFinishTransition.
     */
    data class PurchaseDialogData(
        val guid: String,
        val metadata: MakeupItemMetadata?,
        val position: Int
    )

    var activeDialog: BaseDialog? = null
    /**
     * Set true by onFinishTransition; before that, handleLookSelected queues purchases instead of
     * showing them.
     */
    var resumed = false
    var pendingPurchase: PurchaseDialogData? = null

    override fun onFinishTransition() {
        super.onFinishTransition()
        resumed = true
        // A purchase queued during the transition is shown once here and then cleared, so it is
        // not shown again.
        val dialogData = pendingPurchase
        if (dialogData != null) {
            showPurchaseDialog(dialogData.guid, dialogData.metadata, dialogData.position)
            pendingPurchase = null
        }
    }

    /**
     * A non-empty id naming a TREE-type category node becomes an NftItem built from the tree
     * metadata and flagged by whether PanelDataCenter already has the item. It becomes a
     * PlaceholderItem when the node has no metadata. All other ids use the parent lookup.
     */
    override fun getLookItemById(lookId: String?, collectionIds: Collection<String>?): LookEffectItem.BaseItem {
        if (!StringUtils2.isEmpty(lookId)) {
            val treeNode = findCategoryById(lookId!!)
            if (treeNode != null && treeNode.lookType == LookCategoryUnit.LookType.TREE) {
                val metadata = LookCategoryUnit.getLookMetadataFromTree(treeNode)
                return if (metadata != null) {
                    LookEffectItem.NftItem(metadata, PanelDataCenter.itemExists(lookId))
                } else {
                    LookEffectItem.PlaceholderItem(null as String?)
                }
            }
        }
        return super.getLookItemById(lookId, collectionIds)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun handleLookSelected(guid: String, metadata: MakeupItemMetadata?, position: Int, isAutoSelected: Boolean): Boolean {
        if (!HangupListeners.isActivityAlive(getActivity())) return false

        val isSponsored = CameraCtrl.isNftIntent(requireActivity().intent)
        val userId = requireActivity().intent.getStringExtra("accesscode")
        // The is_nft_tab extra is removed on every call that gets past the liveness check, even
        // when no dialog follows.
        requireActivity().intent.removeExtra("is_nft_tab")
        // The tryout notice applies only when all of these hold: an NFT intent, an accesscode
        // extra, a locked look, and isAutoSelected set. A user tap on a locked look therefore goes
        // straight to the purchase path.
        val shouldTryout = isSponsored && !NftUtils.isLookUnlocked(guid) && isAutoSelected && userId != null

        // Returns true only when the look is applied. The order of cases matters: an applicable
        // look wins, then the sponsored tryout notice, then the purchase dialog, shown now or
        // deferred.
        return when {
            NftUtils.canApplyLook(guid) -> {
                // For an applicable look the notice gets no button action, and the look is tried
                // on either way.
                if (shouldTryout) showTryoutDialog(null)
                tryOutNftLook(guid)
                true
            }
            shouldTryout -> {
                showTryoutDialog { dialog, which ->
                    onTryoutConfirmed(this, guid, metadata, position, dialog, which)
                }
                // While the notice is up, the selection moves to index 0 rather than staying on
                // the locked look.
                selectItem(0, false, false)
                false
            }
            resumed -> {
                showPurchaseDialog(guid, metadata, position)
                false
            }
            else -> {
                // A later queued request replaces an earlier one, so only the last one is shown
                // after the transition.
                pendingPurchase = PurchaseDialogData(guid, metadata, position)
                false
            }
        }
    }

    override fun syncLookCategories(): io.reactivex.Completable {
        // Sync errors become completion, so callers see success even when the NFT server sync
        // fails.
        return LookCategoryUnit.syncNftServer().onErrorComplete()
    }

    fun tryOutNftLook(guid: String) {
        // A locked look turns tryout mode on and shows a toast, and its first preview is recorded
        // in the background only once. An unlocked look turns tryout mode off.
        if (!NftUtils.isLookUnlocked(guid)) {
            (mCameraUiInterface as CameraCtrl).setNftTryoutMode(true)
            (mCameraUiInterface as CameraCtrl).showToast(getString(R.string.nft_tryout_times_toast))
            if (!NftUtils.isPreviewedLook(guid)) {
                // Save errors are only logged, and the subscription is tracked through
                // addDisposable.
                addDisposable(NftUtils.savePreviewedLookAsync(guid, false).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger))
            }
        } else {
            clearNftMode()
        }
    }

    override fun setupLookCategories(categories: List<LookCategoryUnit.CategoryMetadata>) {
        // The category container is hidden, but the recycler view and a LIVE-mode category adapter
        // are still created.
        mPanel.findViewById<View>(R.id.lookCategoryContainer).visibility = View.GONE
        categoryRecyclerView = mPanel.findViewById<View>(R.id.lookCategoryRecyclerView) as RecyclerView
        lookCategoryAdapter = LookCategoryAdapter(requireActivity(), categories, LookCategoryAdapter.Mode.LIVE)
    }

    override fun loadLookCategoryItems(guid: String, listener: LookDownloads.DownloadCallbacks) {
        // The linked look (the intent's Guid) is selected and tried on once the list holds it.
        if (guid.isNotEmpty()) setPendingSelection(PagingPanel.PendingLook.Builder(guid, true).build(), true)
        // Metadata is collected on the background scheduler, and the downloads start on the main
        // thread.
        addDisposable(
            LookCategoryUnit.getNftLookIds(ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE))
                .map { collectMetadata(this, it) }
                .subscribeOn(AppSchedulers.background)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ showMetadataItems(this, listener, it) }, ErrorConsumers.errorLogger)
        )
    }

    /**
     * Look type and category changes do nothing in this panel.
     */
    override fun applyLookTypeSelection(type: PanelDataCenter.LookType, category: Long) {}

    fun getCurrentLookEffect(): LookEffectItem.BaseItem? {
        val adapter = lookAdapter
        // Null only when lookAdapter is null; otherwise the adapter's item at its selected index.
        return if (adapter != null) {
            adapter.getItem(adapter.getSelectedIndex())
        } else null
    }

    override fun createLookController() {
        // NftLookPanel feeds this panel the NFT look ids, filtered for sponsored hosts.
        lookAdapter = NftLookPanel(this, mCameraUiInterface)
    }

    /**
     * Category position changes are ignored here.
     */
    override fun selectCategoryPosition(position: Int) {}

    /**
     * Untitled alert with the cannot-try message. handleLookSelected passes a listener that opens
     * the purchase dialog on OK.
     */
    fun showTryoutDialog(listener: DialogInterface.OnClickListener?) {
        AlertDialog.StyledBuilder(requireActivity())
            .setNoTitle()
            .setPositiveButtonRes(R.string.dialog_Ok, listener)
            .setMessageRes(R.string.cannot_try_nft_look)
            .show10()
    }

    fun showPurchaseDialog(guid: String, metadata: MakeupItemMetadata?, position: Int) {
        // Nothing is shown when the activity is gone or the metadata is null. The view holder
        // passed on is null when the row at that position is not laid out.
        if (HangupListeners.isActivityAlive(getActivity()) && metadata != null) {
            val dialog = NftPurchaseCenterDialog(requireActivity(), metadata, lookRecyclerView.findViewHolderForAdapterPosition(position))
            activeDialog = dialog
            // On dismiss, the look is selected and tryout mode ends if the purchase unlocked it.
            dialog.setOnDismissListener { onPurchaseDialogDismissed(guid, this, position, it) }
            dialog.show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPanel()
        // The panel syncs the NFT look tree when it opens, then downloads the NFT looks not here yet.
        addDisposable(downloadCompletable().subscribe({ loadLookCategoryItems(requireActivity().intent.getStringExtra("Guid") ?: "", LookDownloads.DownloadCallbacks(lookAdapter)) }, ErrorConsumers.errorLogger))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showCurrentLookDialog(listener: Runnable?) {
        // Opens the bottom purchase dialog only when the activity is alive and the selected item
        // and its metadata both exist; listener is handed to the dialog.
        if (HangupListeners.isActivityAlive(getActivity())) {
            val position = lookAdapter.getSelectedIndex()
            val currentItem = lookAdapter.getItem(position)
            if (currentItem != null) {
                val metadata = currentItem.metadata
                if (metadata != null) {
                    val dialog = NftPurchaseBottomDialog(requireActivity(), metadata, listener)
                    activeDialog = dialog
                    // On dismiss, the list is redrawn and tryout mode ends if the look is now
                    // unlocked.
                    dialog.setOnDismissListener { onMetadataDialogDismissed(this, metadata, it) }
                    dialog.show()
                }
            }
        }
    }

    fun refreshCategoriesAsync(selected: Boolean) {
        // With no current look guid, the empty string is passed to onNftSelected.
        val lookId = LiveSettings.getInstance().currentLookGuid ?: ""
        addDisposable(
            lookAdapter.reloadLooksSingle()
                .doOnSubscribe { onLooksUpdated(this, it) }
                .doFinally { closeDatabase() }
                .subscribe({ onNftSelected(selected, lookId, this) }, ErrorConsumers.errorLogger)
        )
    }

    override fun onPanelClosed() {
        super.onPanelClosed()
        // Dismisses the last dialog opened, if any, when the panel closes.
        if (activeDialog != null) {
            activeDialog!!.dismiss()
        }
    }

    fun clearNftMode() {
        (mCameraUiInterface as CameraCtrl).setNftTryoutMode(false)
    }

    /**
     * This panel offers no sort or filter and reports NFT as its source type.
     */
    override fun isSortEnabled() = false

    override fun isFilterEnabled() = false

    override fun getSourceType() = YMKPrimitiveData.SourceType.NFT

    companion object {
        /**
         * Keeps metadata only for looks that are not yet stored, have no active key in the adapter
         * and have tree metadata. For example, ids a, b, c where a is stored and c lacks metadata
         * give only b's metadata.
         */
        fun collectMetadata(fragment: NftLooksFragment, lookIds: List<LookCategoryUnit.LookId>): ArrayList<MakeupItemMetadata> {
            val metadataList = ArrayList<MakeupItemMetadata>()
            for (lookId in lookIds) {
                if (!PanelDataCenter.itemExists(lookId.guid) && !fragment.lookAdapter.hasActiveKey(lookId.guid)) {
                    val metadata = LookCategoryUnit.getLookMetadataFromTree(lookId)
                    if (metadata != null) {
                        metadataList.add(metadata)
                    }
                }
            }
            return metadataList
        }

        /**
         * Starts one download per entry, all reporting to the same listener.
         */
        fun showMetadataItems(fragment: NftLooksFragment, listener: LookDownloads.DownloadCallbacks, metadataList: ArrayList<MakeupItemMetadata>) {
            for (metadata in metadataList) {
                fragment.downloadLook(metadata, listener, null)
            }
        }

        fun onNftSelected(selected: Boolean, guid: String, fragment: NftLooksFragment) {
            // If selected is true and the look is still locked, the default_original_looks
            // category opens instead; otherwise guid is selected, even when it is empty.
            if (selected && !NftUtils.isLookUnlocked(guid)) {
                fragment.openCategory(PagingPanel.CategoryRequest.Builder("default_original_looks", true).build())
            } else {
                fragment.selectLook(guid)
            }
        }

        /**
         * Called from the tryout notice's OK button to open the purchase dialog for the same look
         * and position.
         */
        fun onTryoutConfirmed(fragment: NftLooksFragment, guid: String, metadata: MakeupItemMetadata?, position: Int, dialog: DialogInterface, which: Int) {
            fragment.showPurchaseDialog(guid, metadata, position)
        }

        /**
         * Runs when the reload is subscribed, before any looks arrive.
         */
        fun onLooksUpdated(fragment: NftLooksFragment, disposable: io.reactivex.disposables.Disposable) {
            fragment.setupBackHandler()
        }

        /**
         * doFinally calls this after the reload succeeds, fails or is disposed.
         */
        fun closeDatabase() {
            LiveBaseFragment.sharedPopup.close()
        }

        /**
         * The list is always redrawn; only an unlocked look is selected at its old position and
         * ends tryout mode.
         */
        fun onPurchaseDialogDismissed(guid: String, fragment: NftLooksFragment, position: Int, dialog: DialogInterface) {
            if (NftUtils.isLookUnlocked(guid)) {
                fragment.selectItem(position, false, false)
                fragment.clearNftMode()
            }
            fragment.lookAdapter.notifyDataSetChanged()
        }

        /**
         * Unlike the purchase dialog's handler, this one never selects an item; it only redraws
         * and leaves tryout mode.
         */
        fun onMetadataDialogDismissed(fragment: NftLooksFragment, metadata: MakeupItemMetadata, dialog: DialogInterface) {
            fragment.lookAdapter.notifyDataSetChanged()
            val guid = metadata.guid
            if (NftUtils.isLookUnlocked(guid)) {
                fragment.clearNftMode()
            }
        }
    }
}
