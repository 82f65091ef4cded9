/*
 * Decides whether the signed-in account holds a subscription and reports purchases to the server.
 * checkIapStatus resolves to false when no account token exists; otherwise fetchIapStatus answers
 * from the cached flag unless the check is forced or needsIapRefresh is true, and in that case it
 * asks the server and parses the first result. refreshIap starts a forced check in the background
 * unless its previous check is still active, then calls updateIapAccount, and the registered
 * account listener triggers refreshIap on every user info change.
 */
package app.download.cache

import android.annotation.SuppressLint
import android.text.TextUtils
import io.reactivex.disposables.Disposable
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import com.torletro.beautycircle.model.network.NetworkUser
import com.torletro.beautycircle.utility.AccountManager
import com.renvivel.model.network.account.UserInfo
import com.pf.common.utility.Log
import io.reactivex.Single
object IapSubscriptionManager {
    @JvmField
    var iapDisposable: Disposable? = null

    fun checkIapStatus(bForce: Boolean): Single<Boolean> {
        return Single.just(
            isBcSignedIn()
        ).flatMap { isBCSignIn ->
            resolveIapStatus(bForce = bForce, isBcSignIn = isBCSignIn)
        }.onErrorReturn {
            // Any error in the chain, including a server failure, becomes false and clears the
            // trial flag instead of reaching the subscriber.
            restoreOnError(it)
        }
    }

    @JvmField
    var accountListener: AccountManager.UserInfoListener? = null

    private fun onAccountChanged(userInfo: UserInfo?) {
        refreshIap()
    }

    fun registerAccountListener() {
        val listener = accountListener ?: AccountManager.UserInfoListener { onAccountChanged(it) }
        accountListener = listener
        AccountManager.addUserInfoListener(listener)
    }

    private fun resolveIapStatus(bForce: Boolean, isBcSignIn: Boolean): Single<Boolean> {
        return if (isBcSignIn) {
            fetchIapStatus(bForce)
        } else {
            Single.just(resetIapState())
        }
    }

    fun needsIapRefresh(): Boolean {
        Log.infoWithCode("is id change",
            IAPPrefHelper.getBcServerSubscribeUserId() != AccountManager.getUserId(),
            " ; one day: ", IAPPrefHelper.isBcServerSubscribeDue())
        // True when the user id saved at the last server subscribe differs from the current user,
        // for example after an account switch, or when a new check is due.
        return IAPPrefHelper.getBcServerSubscribeUserId() != AccountManager.getUserId() ||
                IAPPrefHelper.isBcServerSubscribeDue()
    }

    fun isBcSignedIn(): Boolean = AccountManager.getAccountToken() != null

    fun updateIapAccount(isIapBcSubscribe: Boolean) {
        // Reports only when both a token and a subscription exist; saving the user id afterwards
        // makes the user-change half of needsIapRefresh false.
        if (isBcSignedIn() && isIapBcSubscribe) {
            Log.infoWithCode("Update Iap Start")
            NetworkUser.updateIap(
                AccountManager.getAccountToken(),
                "SUBSCRIBE",
                IapAccountHoldJwt.createAccountHoldToken()
            )
            IAPPrefHelper.setBcServerSubscribeUserId(AccountManager.getUserId())
        }
    }

    @SuppressLint("CheckResult")
    fun refreshIap() {
        Log.infoWithCode("isBCSign:" + isBcSignedIn() + " , isSubscribe:" + IAPPrefHelper.hasPurchaseSubscribedId())
        // Returns early while an earlier check is still active; a finished or never-started check
        // lets a new forced one begin.
        iapDisposable?.takeIf { !it.isDisposed }?.let { return }

        iapDisposable = checkIapStatus(true)
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ onIapChecked(it) }) { onIapError(it) }
    }

    private fun onIapChecked(isIapBcSubscribe: Boolean) {
        updateIapAccount(IAPPrefHelper.hasPurchaseSubscribedId())
    }

    private fun onIapError(throwable: Throwable) {
        Log.infoWithCode(throwable)
    }

    @Suppress("MaxLineLength")
    fun fetchIapStatus(bForce: Boolean): Single<Boolean> {
        // Example: with bForce false, the same user and no due check, the cached flag is returned
        // without a network call; with bForce true, the server is always asked.
        return if (!bForce && !needsIapRefresh()) {
            Log.infoWithCode("Check Iap by local cache, bForce:" + bForce)
            Single.just(IAPPrefHelper.isIapBcSubscribe())
        } else {
            Log.infoWithCode("Check Iap Start bForce:" + bForce)
            NetworkUser.checkIap(
                AccountManager.getAccountToken()
            )
                .toSingle()
                .map {
                    extractResults(it)
                }.map {
                    toIapSubscribed(it)
                }

        }
    }

    private fun extractResults(checkIAPResponse: UserInfo.CheckIAPResponse): ArrayList<UserInfo.CheckIAPInfo> {
        Log.infoWithCode("Receive server response : $checkIAPResponse ")
        return checkIAPResponse.results
    }

    private fun toIapSubscribed(list: ArrayList<UserInfo.CheckIAPInfo>): Boolean {
        return parseIapResults(list)
    }

    fun parseIapResults(list: ArrayList<UserInfo.CheckIAPInfo>): Boolean {
        var result = false
        Log.infoWithCode("Server Response list size: $list")
        // Only the first entry counts: its subscribed flag becomes both the result and the trial
        // flag, and then the loop breaks; an empty list returns false.
        for (info in list) {
            result = info.subscribed
            IAPInfo.getInstance().trial = result
            // Any sign of a purchase record (an account hold, an order id or a product id) marks
            // the server check as requested and stores the current user id.
            if (info.accountHold || !TextUtils.isEmpty(info.orderId) || !TextUtils.isEmpty(
                    info.productId
                )
            ) {
                IAPPrefHelper.markBcServerSubscribeRequested()
                IAPPrefHelper.setBcServerSubscribeUserId(AccountManager.getUserId())
            }
            Log.infoWithCode("parseBcResult success.")
            break
        }
        return result
    }

    private fun restoreOnError(throwable: Throwable): Boolean {
        Log.infoWithCode(throwable)
        return resetIapState()
    }

    /**
     * Clears the trial flag and yields false; it runs when no account is signed in or when the
     * check fails.
     */
    fun resetIapState(): Boolean {
        Log.infoWithCode("Restore false")
        IAPInfo.getInstance().trial = false
        return false
    }
}
