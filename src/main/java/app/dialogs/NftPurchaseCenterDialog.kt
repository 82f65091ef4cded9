/*
 * Shows a centered version of the purchase prompt for one locked look. It has the same tracking,
 * purchase check and three target pages as the bottom panel, but its events are typed DIALOG and
 * it has no Later action. On creation it sets the main area's bottom margin from the screen ratio
 * and wires the buttons. When a list view holder is given, it passes that holder's thumbnail
 * rectangle and a corner radius to a HighlightItemView layered in the dialog. Tapping that view
 * closes the dialog.
 */
package app.dialogs

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import ad.dialog.BaseDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.content.DisplayAspectUtils
import app.content.ToastUtils
import app.ids.ActivityHost
import app.util.HangupListeners
import app.util.ResourceUtils
import w.HighlightItemView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKUnlockNftEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import com.pf.common.utility.Log

class NftPurchaseCenterDialog(
    activity: Activity,
    private val metadata: MakeupItemMetadata,
    private val viewHolder: RecyclerView.ViewHolder?
) : BaseDialog(activity, R.layout.dialog_try_nft_center) {

    companion object {
        private val logTag = "NftPurchaseCenterDialog"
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

        // Bottom margin depends on the screen aspect ratio.
        val layoutParams: ConstraintLayout.LayoutParams =
            findViewById<View>(R.id.mainArea).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = ResourceUtils.dimenToPixels(
            if (DisplayAspectUtils.isRatio16by9()) R.dimen.t230dp else R.dimen.t180dp
        )

        YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.SHOW)
            .setType(YMKUnlockNftEvent.Type.DIALOG)
            .setLookGuid(guid)
            .send()
        // As in the panel, the tracking event fires before the liveness check. A purchased look
        // yields a toast and dismissal; a false answer or an error opens the wallet page.
        findViewById<View>(R.id.unlockNow).setOnClickListener {
            YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.UNLOCK)
                .setType(YMKUnlockNftEvent.Type.DIALOG)
                .setLookGuid(guid)
                .send()

            val ac = activity
            if (!HangupListeners.isActivityAlive(ac)) {
                return@setOnClickListener
            }
            // The subscription is passed to the host activity through an ActivityHost cast, which
            // throws if the activity does not implement that interface.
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
                ) {
                    openWalletPage()
                }
            (activity as ActivityHost).addDisposable(disposable)
        }
        findViewById<View>(R.id.learnNft).setOnClickListener {
            YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.LEARN_MORE)
                .setType(YMKUnlockNftEvent.Type.DIALOG)
                .setLookGuid(guid)
                .send()
            openLearnMorePage()
        }

        findViewById<View>(R.id.purchaseLook).setOnClickListener {
            YMKUnlockNftEvent.Builder(YMKUnlockNftEvent.Operation.PURCHASE_TO_TRY)
                .setType(YMKUnlockNftEvent.Type.DIALOG)
                .setLookGuid(guid)
                .send()

            val ac = activity
            if (!HangupListeners.isActivityAlive(ac)) {
                return@setOnClickListener
            }

            // Errors in the check fall back to the purchase page, the same as a not-purchased
            // answer, so a failed lookup still leads to buying.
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
            (activity as ActivityHost).addDisposable(disposable)
        }

        // Looked up regardless of viewHolder; with a null holder no highlight is set, but the view
        // still closes the dialog on tap.
        val barrierView = findViewById<HighlightItemView>(R.id.barrierView)
        viewHolder?.let { holder: RecyclerView.ViewHolder ->
            val rootView = holder.itemView
            val thumbnailView = rootView.findViewById<View>(R.id.effectItem)
            val location = IntArray(2)
            // getLocationOnScreen fills index 0 with x and index 1 with y, in absolute screen
            // coordinates.
            thumbnailView.getLocationOnScreen(location)

            // The visible display frame's top stands in as the status bar height; with no activity
            // it is 0, leaving y unshifted.
            val statusBarHeight: Int = activity?.let {
                val rect = Rect()
                it.window.decorView.getWindowVisibleDisplayFrame(rect)
                rect.top
            } ?: 0

            // Screen y is shifted up by that height, while x and size stay as they are. For
            // example, a 120x120 thumbnail at screen (40, 600) with frame top 72 gives RectF(40,
            // 528, 160, 648).
            barrierView.setHighlight(
                RectF(
                    location[0].toFloat(),
                    (location[1] - statusBarHeight).toFloat(),
                    (location[0] + thumbnailView.width).toFloat(),
                    (location[1] + thumbnailView.height - statusBarHeight).toFloat()
                ),
                ResourceUtils.dimenToPixels(R.dimen.item_rounded_radius_camera_look).toFloat()
            )
        }

        barrierView.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Opens the learn-more URL from NftUtils in WebViewerExActivity via openNftWebViewer, with the
     * remaining options null or false.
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
     * Takes the purchase URL straight from the metadata and opens it through
     * startActivityByActionUrl rather than openNftWebViewer, without clearing the task.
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
        // Query values are inserted as they are; guid g1, contract c9 and token 7 yield
        // base?app=ymk&guid=g1&wallets=true&contractAddr=c9&tokenId=7 after the getWalletUrl
        // result.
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
