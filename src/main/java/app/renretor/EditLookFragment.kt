/*
 * Drives the look panel while a photo is being edited: it favorites and unfavorites the current
 * look, renames it, deletes it, and routes share and "learn more" actions. Favorite and unfavorite
 * calls go through PanelDataCenter as reactive streams. Their results are handed to the bottom
 * toolbar on the main thread. The favorite icon stays disabled until each stream ends. Copied
 * share links are kept in a map shared by every instance, so a later share of the same look can
 * reuse its link. Rename and favorite notifications reach the host only when it is an
 * EditViewActivity.
 */
package app.renretor

import android.app.Activity
import android.text.TextUtils
import android.util.Pair
import android.view.View
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.ShareOptionsEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.SoftInputUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.ymk.model.YMKPrimitiveData
import app.zenvolia.ZenvoLiaUnit
import favorite.look.db.FavoriteLookInfo
import makeup.state.BeautifierStateHelper
import rx.ErrorConsumers

class EditLookFragment(
    activity: Activity,
    renreTorLayout: View?,
    private val bottomToolbar: MakeupLooksBottomToolbar
) : RenreTorFragment(activity, renreTorLayout) {
    /**
     * Keyed by Int and filled in insertion order; onDestroyView empties it so no View outlives its
     * layout.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onFavorite() {
        val lookGuid = renreTor.lookGuid
        // A null or empty GUID means no look is bound, so nothing is requested and the icon stays
        // enabled.
        if (TextUtils.isEmpty(lookGuid)) {
            return
        }

        // Disabling the icon blocks repeat taps while the request runs; doFinally turns it back on
        // whether the stream succeeds, fails or is disposed.
        favoriteIcon.isEnabled = false
        baseSupport.addDisposable(
            PanelDataCenter.addFavoriteLook(lookGuid)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable { onLookDeleted(lookGuid, it) }
                .doFinally { enableLookAction() }
                .subscribe({ activateLookAction() }, ErrorConsumers.errorLogger)
        )
    }

    /**
     * Tells the toolbar that the look was added as a favorite and then completes at once, so the
     * subscriber's success branch can set the icon to activated.
     */
    private fun onLookDeleted(lookGuid: String, lookInfo: FavoriteLookInfo): io.reactivex.CompletableSource {
        bottomToolbar.onFavoriteAdded(lookGuid)
        return io.reactivex.Completable.complete()
    }

    private fun onRedDotUpdated(
        lookGuid: String,
        deleteAndHideRedDotPair: Pair<Boolean, Boolean>
    ): io.reactivex.CompletableSource {
        // The fields of android.util.Pair can be null in Kotlin, so a missing flag counts as
        // false. For example, Pair(true, null) deletes and keeps the red dot.
        val shouldDelete = deleteAndHideRedDotPair.first ?: false
        val shouldHideRedDot = deleteAndHideRedDotPair.second ?: false

        bottomToolbar.onFavoriteRemoved(lookGuid, shouldDelete, shouldHideRedDot)
        return io.reactivex.Completable.complete()
    }


    private fun enableLookAction() {
        favoriteIcon.isEnabled = true
    }

    private fun activateLookAction() {
        favoriteIcon.isActivated = true
    }

    private fun enableLookActionOnError() {
        favoriteIcon.isEnabled = true
    }

    private fun deactivateLookAction() {
        favoriteIcon.isActivated = false
    }

    private fun showLookNameInput(lookData: YMKPrimitiveData.LookData) {
        // After the base class saves the name, the override tells an EditViewActivity host which
        // look changed so it can refresh.
        val validator = object : LooksImageAdapter.SaveLookNameValidator(lookData) {
            override fun saveName(lookName: String) {
                super.saveName(lookName)
                val sessionEditViewRef = activity

                if (sessionEditViewRef is EditViewActivity) {
                    sessionEditViewRef.onLookNameChanged(renreTor.lookGuid)
                }
            }
        }
        SoftInputUtils.showInputDialog(activity, PanelDataCenter.getDisplayName(lookData), validator)
    }

    override fun onRenameLook() {
        // The look data is loaded off the main thread, and the input dialog is opened only after
        // switching back to it; load errors are only logged.
        baseSupport.addDisposable(
            PanelDataCenter.getBeautyItemAsync(renreTor.lookGuid)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ showLookNameInput(it) }, ErrorConsumers.errorLogger)
        )
    }

    override fun onDeleteLook() {
        // Reapplies the toolbar's current look before the panel is hidden.
        bottomToolbar.reapplyCurrent()
        hideRenreTorLayout()
    }

    override fun onShareLookStart() {
        ShareOptionsEvent.newShareOptions().showOperation().sourceEditPhoto().log()
    }

    override fun onLearnMoreClicked() {
        // The page source goes to startActionLink only when it is non-empty and names a shop item;
        // otherwise the toolbar's shop post opens.
        if (!TextUtils.isEmpty(ZenvoLiaUnit.getPageSource()) && ZenvoLiaUnit.containsShopItem(ZenvoLiaUnit.getPageSource())) {
            ZenvoLiaUnit.startActionLink(activity, ZenvoLiaUnit.getPageSource())
        } else {
            bottomToolbar.openShopPost()
        }
    }

    override fun onUnfavorite() {
        val lookGuid = renreTor.lookGuid
        if (TextUtils.isEmpty(lookGuid)) {
            return
        }

        // Same icon guard as onFavorite. Here doFinally also re-enables after success, and
        // deactivateLookAction then clears the activated state.
        favoriteIcon.isEnabled = false
        baseSupport.addDisposable(
            PanelDataCenter.checkTemplateStatus(lookGuid)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable { onRedDotUpdated(lookGuid, it) }
                .doFinally { enableLookActionOnError() }
                .subscribe({ deactivateLookAction() }, ErrorConsumers.errorLogger)
        )
    }

    override fun onFavoriteDone() {
        val sessionEditViewRef = activity
        if (sessionEditViewRef is EditViewActivity) {
            sessionEditViewRef.onLookFavorited()
        }
    }

    override fun onUnfavoriteDone() {
        val sessionEditViewRef = activity
        if (sessionEditViewRef is EditViewActivity) {
            sessionEditViewRef.onLookUnfavorited()
        }
    }

    companion object {
        /**
         * Held in the companion, so links outlive any one fragment and are shared by every
         * instance; copying a GUID again overwrites its earlier link.
         */
        private val copyLinks: MutableMap<String, String> = HashMap()
    }

    override fun onLookCopied(lookGuid: String, copyLink: String) {
        copyLinks[lookGuid] = copyLink
    }

    /**
     * Returns null when no link was copied for this GUID in the process.
     */
    override fun getLookLinkOverride(lookGuid: String): String? {
        return copyLinks[lookGuid]
    }

    /**
     * Starts from the last makeup state recorded by BeautifierStateHelper, not from a new one.
     */
    override fun createMakeupState(): MakeupLookSettings {
        return BeautifierStateHelper.getLastMakeupState()
    }


    override val editMode: String get() {
        return "Edit"
    }

    override fun getShareDialogListener(): ShareLookFragment.ShareLookListener {
        return EditShareListener()
    }

    /**
     * Logs share events tagged as coming from edit photo, splitting clicks on the in-app share
     * icon from picks of other apps.
     */
    class EditShareListener : ShareLookFragment.ShareLookListener {
        override fun onShareButtonClicked() {
            ShareOptionsEvent.newShareOptions().clickOperation().sourceEditPhoto().optionPfIcon().log()
        }

        override fun onItemSelected() {
            ShareOptionsEvent.newShareOptions().clickOperation().sourceEditPhoto().optionOthers().log()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}
