/*
 * Turns an incoming link into the right screen for NFT looks, then closes itself. It reads the
 * "guid", "accesscode" and "editMode" extras. With an access code, it saves the code, queries the
 * NFT looks for it, saves a purchase-check time and syncs the NFT entry. It then replaces the
 * stored unlocked looks with the returned ones before redirecting. Without a code, it only syncs
 * the entry and redirects. Every shown path that redirects also calls finish.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.content.ToastUtils
import app.response.NftInfoResponse
import app.util.StringUtils2
import io.reactivex.disposables.Disposable
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.pf.common.utility.Log
import network.NetworkManager2
import rx.ErrorConsumers

class NftRedirectActivity : BaseFragmentActivity() {
    private val viewCache = mutableMapOf<Int, View>()
    private val logTag = "NftRedirectActivity"
    /**
     * Calling overridePendingTransition right after super.finish gives no enter animation and a
     * fast fade-out, so this transparent screen disappears quietly.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.fade_out_faster)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transparent)

        // Any of these extras may be null, and every later step tolerates that.
        val guid: String? = this.intent.extras?.getString("guid")
        val accessCode: String? = this.intent.extras?.getString("accesscode")
        val editMode: String? = this.intent.extras?.getString("editMode")

        if (!StringUtils2.isEmpty(accessCode)) {
            // Inside run, this is the access code, so disposable is null only when accessCode is
            // null.
            val disposable: Disposable? = accessCode?.run {
                NftUtils.saveAccessCodeAsync(this)
                    .toSingleDefault(true)
                    .flatMap {
                        NetworkManager2.getInstance()
                        // this still refers to the access code from run, so the query is made for
                        // that code.
                        Factory.queryNftLooks(this)
                    }
                    .flatMap {
                        // toSingleDefault(it) passes the query response through the save steps, so
                        // the subscriber receives the original response.
                        NftUtils.savePurchaseCheckTimeAsync().toSingleDefault(it)
                    }
                    .flatMap {
                        NftUtils.checkAndSyncNftEntry().toSingleDefault(it)
                    }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ queryNftLooks ->
                        Log.debug(logTag, "queryNftLooks response = $queryNftLooks")
                        // This shadows the outer disposable. It stays null when result or nftInfo
                        // is null, so the check below finishes without redirecting.
                        var disposable: Disposable? = null
                        queryNftLooks.result?.nftInfo?.let { nftInfo ->
                            val nftLooks: List<String> = nftInfo.map { info: NftInfoResponse.NftToken -> info.guid }.toList()

                            // This is read before saveUnlockLooksAsync runs, so it reflects the
                            // state before this purchase. A null guid counts as unlocked, so no
                            // toast is shown.
                            val isUnlock: Boolean =
                                guid?.let {
                                    NftUtils.isLookUnlocked(it)
                                } ?: true

                            // Unpurchased looks are removed before the purchased list is saved, so
                            // the stored set ends up matching nftLooks.
                            disposable = NftUtils.removeUnpurchasedLooksAsync(nftLooks)
                                .andThen(NftUtils.saveUnlockLooksAsync(nftLooks))
                                .subscribe({
                                    // A null guid never matches, so it is never treated as a
                                    // detail page.
                                    val isDetailPage: Boolean = nftLooks.contains(guid)

                                    redirectToNftTab(guid, accessCode, editMode)

                                    // The look was locked before and is among the purchased looks now
                                    if (!isUnlock) {
                                        // For example, if guid "A" was locked and nftLooks now
                                        // contains "A", the unlock toast is shown.
                                        if (isDetailPage) {
                                            ToastUtils.showCenteredRes(R.string.purchase_look_unlock)
                                        }
                                    }

                                    finish()
                                }, {
                                    // If saving fails, the user is still redirected with the same
                                    // extras.
                                    Log.errorThrowable(logTag, "saveNftLooks error", it)

                                    redirectToNftTab(guid, accessCode, editMode)
                                    finish()
                                })
                        }

                        if (disposable == null) {
                            finish()
                        }

                    }, {
                        // A failed query or failed save step still redirects, so the user is not
                        // left on the blank screen.
                        Log.errorThrowable(logTag, "queryNftLookGuid error", it)

                        redirectToNftTab(guid, accessCode, editMode)
                        finish()
                    })
            }

            addDisposable(disposable)
        } else {
            // With no access code, only the entry sync runs, and the redirect gets a null access
            // code.
            addDisposable(
                NftUtils.checkAndSyncNftEntry()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        redirectToNftTab(guid, null, editMode)
                        finish()
                    }, {
                        Log.errorThrowable(logTag, "syncNftEntryStatusPerOneDay error", it)

                        redirectToNftTab(guid, null, editMode)
                        finish()
                    })
            )
        }
    }

    fun redirectToNftTab(guid: String?, accessCode: String?, editMode: String?) {
        // When the entry can be shown, this activity's own incoming intent is extended and
        // forwarded. The exact string "Edit" opens the library picker, and anything else,
        // including null, opens the camera.
        if (NftUtils.canShowNftEntry()) {
            intent.putExtra("is_nft_tab", true)
            intent.putExtra("accesscode", accessCode)
            intent.putExtra("Guid", guid)
            intent.putExtra("category", LiveCategoryCtrl.TabCategory.NFT.eventName)
            if (TextUtils.equals("Edit", editMode)) {
                ActionUrlHelper.openLibraryPicker(this, intent)
            } else {
                ActionUrlHelper.openCameraActivity(this, intent)
            }
        } else {
            // This fresh Intent carries none of the incoming extras, only the disabled flag.
            val intent = Intent()
            intent.putExtra("is_nft_tab_but_disabled", true)

            if (TextUtils.equals("Edit", editMode)) {
                ActionUrlHelper.openTryLooks(this, intent, Uri.EMPTY, true)
            } else {
                intent.putExtra("FROM_DEEPLINK", true)
                ActionUrlHelper.openTryLooksOrLive(this, Uri.EMPTY, intent)
            }
        }
    }
}
