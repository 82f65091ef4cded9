/*
 * Handles the look options layout shown over the live camera: favoriting, unfavoriting, renaming,
 * deleting, sharing and learn-more actions for the look whose GUID renreTor holds. The favorite
 * and unfavorite actions run an asynchronous PanelDataCenter step and switch to the main thread.
 * They then update lookEffectPanel and finally set favoriteIcon. Renaming loads the look data
 * first and then opens an input dialog. Each subscription is handed to baseSupport.addDisposable.
 * Copied share links are kept in a map shared by all instances, and share events are logged with a
 * live camera source.
 */
package app.renretor

import android.app.Activity
import android.text.TextUtils
import android.util.Pair
import android.view.View
import androidx.annotation.NonNull
import app.beauty.settings.BeautyEffectBuilder
import app.zenvolia.ZenvoLiaUnit
import intents.ActivityLauncher
import rx.ErrorConsumers
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.ShareOptionsEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.SoftInputUtils
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.ymk.model.YMKPrimitiveData
import favorite.look.db.FavoriteLookInfo
import io.reactivex.Completable
import io.reactivex.CompletableSource
import schedulers.SchedulerProvider

class LookCameraFragment(
    @NonNull activity: Activity, renreTorLayout: View?, val lookEffectPanel: PagingPanel
) : RenreTorFragment(activity, renreTorLayout) {

    /**
     * Marks the current look as a favorite, and does nothing when the GUID is empty. The icon is
     * disabled for the whole chain so that repeated taps cannot start a second request. doFinally
     * re-enables it whether the chain completes or fails, but the icon is set activated only on
     * success.
     */
    override fun onFavorite() {
        val lookGuid = renreTor.lookGuid
        if (!TextUtils.isEmpty(lookGuid)) {
            favoriteIcon.setEnabled(false)
            baseSupport.addDisposable(
                PanelDataCenter.addFavoriteLook(lookGuid)
                    .observeOn(SchedulerProvider.mainThread())
                    .flatMapCompletable { ignored: FavoriteLookInfo -> deleteLookByGuid(lookGuid) }
                    .doFinally { enableLookButton() }
                    .subscribe({ activateLookButton() }, ErrorConsumers.errorLogger)
            )
        }
    }

    /**
     * Removes the selected look from the panel and then hides the options layout.
     */
    override fun onDeleteLook() {
        lookEffectPanel.deleteSelectedLook()
        hideRenreTorLayout()
    }

    override fun onShareLookStart() {
        ShareOptionsEvent.newShareOptions().showOperation().sourceLiveCam().log()
    }

    /**
     * Uses the page source's action link when it is non-empty and has a shop item. Otherwise it
     * opens the how-to page only if the panel has one, and else does nothing.
     */
    override fun onLearnMoreClicked() {
        if (!TextUtils.isEmpty(ZenvoLiaUnit.getPageSource()) && ZenvoLiaUnit.containsShopItem(
                ZenvoLiaUnit.getPageSource()
            )
        ) {
            ZenvoLiaUnit.startActionLink(activity, ZenvoLiaUnit.getPageSource())
        } else {
            if (lookEffectPanel.hasHowTo()) {
                ActivityLauncher.startYmkHowTo(activity, lookEffectPanel.getHowToInfo())
            }
        }
    }

    /**
     * Follows the same steps as onFavorite, but the template status arrives as a pair of red-dot
     * flags that are passed to the panel. The icon is re-enabled on completion or failure and
     * deactivated only on success.
     */
    override fun onUnfavorite() {
        val lookGuid = renreTor.lookGuid
        if (!TextUtils.isEmpty(lookGuid)) {
            favoriteIcon.setEnabled(false)
            baseSupport
                .addDisposable(
                    PanelDataCenter.checkTemplateStatus(lookGuid)
                        .observeOn(SchedulerProvider.mainThread())
                        .flatMapCompletable { deleteAndHideRedDotPair: Pair<Boolean?, Boolean?> ->
                            updateRedDotState(
                                lookGuid,
                                deleteAndHideRedDotPair
                            )
                        }
                        .doFinally { enableLookButtonAfterLoad() }
                        .subscribe({ deactivateLookButton() }, ErrorConsumers.errorLogger)
                )
        }
    }

    /**
     * Takes only the first emission of the look data. If the stream ends empty, firstOrError
     * fails, the error is logged and no dialog opens.
     */
    override fun onRenameLook() {
        baseSupport
            .addDisposable(
                PanelDataCenter.getLookAsync(renreTor.lookGuid).firstOrError()
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe({ lookData: YMKPrimitiveData.LookData ->
                        showRenameDialog(
                            lookData
                        )
                    }, ErrorConsumers.errorLogger)
            )
    }

    /**
     * Forwards the callback only when the panel's controller is a CameraCtrl; any other
     * controller, or null, is ignored.
     */
    override fun onFavoriteDone() {
        val uiCtrl = lookEffectPanel.getUiCtrl()
        if (uiCtrl as? CameraCtrl != null) { (uiCtrl as? CameraCtrl)?.handleFavoriteDone() }
    }

    /**
     * Uses the same CameraCtrl check as onFavoriteDone, for the unfavorite callback.
     */
    override fun onUnfavoriteDone() {
        val uiCtrl = lookEffectPanel.getUiCtrl()
        if (uiCtrl as? CameraCtrl != null) { (uiCtrl as? CameraCtrl)?.handleUnfavoriteDone()}
    }

    /**
     * A later copy of the same look replaces its stored link.
     */
    override fun onLookCopied(lookGuid: String, copyLink: String) {
        lookLinkByGuid[lookGuid] = copyLink
    }

    /**
     * Returns null for a look whose link was never copied.
     */
    override fun getLookLinkOverride(lookGuid: String): String? = lookLinkByGuid.get(lookGuid)

    override fun createMakeupState(): MakeupLookSettings=  BeautyEffectBuilder.buildDefaultEffectSettings()

    /**
     * Returns a new listener on each call, and that listener only logs share clicks.
     */
    override fun getShareDialogListener(): ShareLookFragment.ShareLookListener =  LookCameraFragment.ActionListener()

    private fun enableLookButton() {
        favoriteIcon.setEnabled(true)
    }

    private fun activateLookButton() {
        favoriteIcon.setActivated(true)
    }

    private fun enableLookButtonAfterLoad() {
        favoriteIcon.setEnabled(true)
    }

    private fun deactivateLookButton() {
        favoriteIcon.setActivated(false)
    }

    /**
     * Tells the panel to refresh the look's favorite state and returns an already completed
     * source, so the chain finishes right after this synchronous call.
     */
    private fun deleteLookByGuid(lookGuid: String): CompletableSource {
        lookEffectPanel.updateFavoriteLook(lookGuid)
        return Completable.complete()
    }

    private fun updateRedDotState(
        lookGuid: String,
        deleteAndHideRedDotPair: Pair<Boolean?, Boolean?>
    ): CompletableSource {
        // Null flags count as false, so the pair (true, null) leads to
        // updateUnfavoritedLook(lookGuid, true, false).
        val isShowRedDotAfterDelete = deleteAndHideRedDotPair.first ?: false
        val isShowRedDotAfterHide = deleteAndHideRedDotPair.second ?: false
        lookEffectPanel.updateUnfavoritedLook(lookGuid, isShowRedDotAfterDelete, isShowRedDotAfterHide)
        return Completable.complete()
    }

    private fun showRenameDialog(lookData: YMKPrimitiveData.LookData?) {
        // The dialog opens with the look's display name as its starting text.
        val defaultName = PanelDataCenter.getDisplayName(lookData)

        val validator: LooksImageAdapter.SaveLookNameValidator = object : LooksImageAdapter.SaveLookNameValidator(lookData) {
            // super.saveName runs first, then the panel's name update for the current
            // renreTor.lookGuid runs. Success is ignored and errors are logged.
            override fun saveName(inputName: String) {
                super.saveName(inputName)
                baseSupport
                    .addDisposable(
                        lookEffectPanel.updateLookName(renreTor.lookGuid)
                            .subscribe({  }, ErrorConsumers.errorLogger)
                    )
            }
        }
        SoftInputUtils.showInputDialog(activity, defaultName, validator)
    }

    override val editMode: String
        get() = "Live"

    /**
     * Logs share-dialog clicks from the live camera source: the share button as the icon option,
     * and any other item as others.
     */
    class ActionListener : ShareLookFragment.ShareLookListener {
        override fun onShareButtonClicked() {
            ShareOptionsEvent.newShareOptions().clickOperation().sourceLiveCam().optionPfIcon().log()
        }

        override fun onItemSelected() {
            ShareOptionsEvent.newShareOptions().clickOperation().sourceLiveCam().optionOthers().log()
        }
    }

    companion object {
        // Copy links of looks, keyed by look GUID and shared by all instances.
        private val lookLinkByGuid = HashMap<String, String>()
    }
}
