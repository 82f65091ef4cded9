/*
 * Shows a bottom panel offering ways to access one locked look, described by a metadata record.
 * The panel's appearance and every button send a tracking event typed PANEL with the look's guid.
 * The unlock and purchase buttons first ask NftUtils whether the look is already purchased. A true
 * answer shows a toast and closes the panel; false or an error opens the wallet page or the
 * purchase page respectively. The Later button runs an optional caller callback and then closes
 * the panel.
 */
package app.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import ad.dialog.BaseDialog
import app.content.ToastUtils
import app.ids.ActivityHost
import app.util.HangupListeners
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKUnlockNftEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import com.pf.common.utility.Log

class NftPurchaseBottomDialog(
    activity: Activity,
    private val metadata: MakeupItemMetadata,
    private val actionAfterLater: Runnable?
) : BaseDialog(activity, R.layout.dialog_try_nft_bottom) {

    companion object {
        private val logTag = "NftPurchaseBottomDialog"
    }

    /**
     * Read once from metadata at construction; contractAddress and tokenId feed only the wallet
     * URL, while guid also tags every event.
     */
    private val guid: String = metadata.guid
    private val contractAddress = metadata.contractAddress
    private val tokenId = metadata.tokenId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.SHOW)
            .setType(YMKUnlockNftEvent.Type.PANEL)
            .setLookGuid(guid)
            .send()
        // The event is sent before the liveness check, so a tap on a finishing activity is still
        // counted but does nothing else.
        findViewById<View>(R.id.unlockNow).setOnClickListener {
            YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.UNLOCK)
                .setType(YMKUnlockNftEvent.Type.PANEL)
                .setLookGuid(guid)
                .send()
            val ac = activity
            if (!HangupListeners.isActivityAlive(ac)) {
                return@setOnClickListener
            }
            // The subscription is handed to the host activity; the cast requires the activity to
            // implement ActivityHost, or the tap throws ClassCastException.
            val disposable = NftUtils.checkLookPurchased(guid)
                .subscribe(
                    { unlock ->
                        if (unlock) {
                            ToastUtils.showCenteredRes(R.string.purchase_look_unlock)
                            dismiss()
                        } else {
                            openWalletPage()
                        }
                    }
                ) { openWalletPage() }

            (ac as ActivityHost).addDisposable(disposable)
        }

        findViewById<View>(R.id.learnNft).setOnClickListener {
            YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.LEARN_MORE)
                .setType(YMKUnlockNftEvent.Type.PANEL)
                .setLookGuid(guid)
                .send()
            openLearnMorePage()
        }

        findViewById<View>(R.id.purchaseLook).setOnClickListener {
            YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.PURCHASE_TO_TRY)
                .setType(YMKUnlockNftEvent.Type.PANEL)
                .setLookGuid(guid)
                .send()

            val ac = activity
            if (!HangupListeners.isActivityAlive(ac)) {
                return@setOnClickListener
            }
            val disposable = NftUtils.checkLookPurchased(guid)
                .subscribe(
                    { unlock ->
                        if (unlock) {
                            ToastUtils.showCenteredRes(R.string.purchase_look_unlock)
                            dismiss()
                        } else {
                            openPurchasePage()
                        }
                    }
                ) {
                    openPurchasePage()
                }
            (ac as ActivityHost).addDisposable(disposable)
        }

        findViewById<View>(R.id.later).setOnClickListener {
            YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.LATER)
                .setType(YMKUnlockNftEvent.Type.PANEL)
                .setLookGuid(guid)
                .send()
            // The callback runs before dismiss, so it executes while the panel is still showing; a
            // null callback means the button only dismisses.
            actionAfterLater?.run()
            dismiss()
        }
    }

    /**
     * Builds an intent for WebViewerExActivity and passes it with the learn-more URL to
     * openNftWebViewer; the remaining arguments are fixed nulls and false flags.
     */
    private fun openLearnMorePage() {
        val intent = Intent(activity, WebViewerExActivity::class.java)
        val url = NftUtils.getLearnMoreUrl()
        Log.verbose(logTag, "openLearnMoreWebPage, url: {$url}")
        ActionUrlHelper.openNftWebViewer(
            activity,
            intent,
            url,
            null,
            null,
            false,
            null,
            null,
            false
        )
    }

    /**
     * Unlike the other two pages, this URL comes from the metadata and goes through
     * startActivityByActionUrl, which receives the prepared intent with clearTask false.
     */
    private fun openPurchasePage() {
        val intent = Intent(activity, WebViewerExActivity::class.java)
        val url = metadata.purchaseUrl
        Log.verbose(logTag, "openPurchaseWebPage, url: {$url}")
        ActionUrlHelper.startActivityByActionUrl(
            url,
            activity,
            intent,
            /* clearTask= */false
        )
    }

    private fun openWalletPage() {
        val intent = Intent(activity, WebViewerExActivity::class.java)
        // Query values are inserted as they are. For example, guid g1, contract c9 and token 7
        // give base?app=ymk&guid=g1&wallets=true&contractAddr=c9&tokenId=7, where base is the
        // result of getWalletUrl.
        val url =
            "${NftUtils.getWalletUrl()}?app=ymk&guid=$guid&wallets=true&contractAddr=$contractAddress&tokenId=$tokenId"
        Log.verbose(logTag, "openWalletWebPage, url: {$url}")
        ActionUrlHelper.openNftWebViewer(
            activity,
            intent,
            url,
            null,
            null,
            false,
            null,
            null,
            false
        )
    }
}
