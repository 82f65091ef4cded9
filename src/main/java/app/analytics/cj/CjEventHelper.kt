/*
 * Captures a "cjevent" value from incoming links and reports install and purchase events carrying
 * it through Factory.postCjRequest. parseCjParameter stores the value in IAPPrefHelper, and
 * recordPurchase stores purchase ids and then calls prepareCjPurchaseEvent. That method reloads a
 * saved CjRequestParam or builds one from store inventory, then hands it to sendPurchaseEvent.
 * sendCjInstallEvent fetches the Firebase installation id and posts it with the stored install
 * value. In-flight markers in installedEvents allow one request of each kind at a time, and
 * installSent ends install attempts for the rest of the process once one finishes.
 */
package app.analytics.cj

import android.net.Uri
import app.response.ApiResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.cj.CjRequestParam
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.android.vending.billing.util.Inventory
import com.google.firebase.installations.FirebaseInstallations
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import inapp.billing.InventoryListener
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicBoolean

object CjEventHelper {
    private const val TAG = "CjEventHelper"
    private const val CJ_INSTALL = "CJ_INSTALL"
    private const val CJ_PURCHASE = "CJ_PURCHASE"

    /**
     * Holds CJ_INSTALL or CJ_PURCHASE while that request is in flight. It is a concurrent set
     * because both the caller and the asynchronous success and failure callbacks change it.
     */
    private val installedEvents = ConcurrentSkipListSet<String>()
    /**
     * Set once an install post completes with either outcome, or when the stored install value is
     * empty. Nothing here resets it, so later calls in the same process return at once.
     */
    private val installSent = AtomicBoolean(false)

    /**
     * Ids must be stored first, because prepareCjPurchaseEvent reads them back from preferences
     * rather than taking them as arguments.
     */
    @JvmStatic
    fun recordPurchase(purchaseId: String, orderId: String) {
        IAPPrefHelper.setCjPurchaseSubscriptionId(purchaseId)
        IAPPrefHelper.setCjPurchaseOrderId(orderId)

        prepareCjPurchaseEvent()
    }

    /**
     * The value is always saved for purchases, and for installs only when setInstallUrl is true. A
     * missing or empty cjevent leaves stored values untouched, and any parse error is swallowed.
     */
    @JvmStatic
    fun parseCjParameter(uri: String, setInstallUrl: Boolean) {
        try {
            val cjEvent = Uri.parse(ActionUrlHelper.resolveUniversalLink(uri)).getQueryParameter("cjevent")
            if (!cjEvent.isNullOrEmpty()) {
                Log.debug(TAG, "[parseCjParameter] CJ event:$cjEvent")
                if (setInstallUrl) {
                    IAPPrefHelper.setCjInstallEvent(cjEvent)
                }
                IAPPrefHelper.setCjPurchaseEvent(cjEvent)
            }
        } catch (throwable: Throwable) {
            // Parse the cjevent failed.
        }
    }

    /**
     * Proceeds only after the free trial has ended. It stops when the stored event, subscription
     * id or order id is an empty string, but null values are not treated as empty and go on.
     */
    @JvmStatic
    fun prepareCjPurchaseEvent() {
        if (!IAPPrefHelper.isFreeTrialEnded()) {
            return
        }

        val event = IAPPrefHelper.getCjPurchaseEvent()
        if (event != null && event.isEmpty()) {
            return
        }

        val subscriptionId = IAPPrefHelper.getCjPurchaseSubscriptionId()
        val orderId = IAPPrefHelper.getCjPurchaseOrderId()
        if ((subscriptionId != null && subscriptionId.isEmpty()) || (orderId != null && orderId.isEmpty())) {
            return
        }

        // A parameter saved by an earlier run is reused as is. Otherwise it is built from the
        // asynchronous inventory query, so sending happens inside the callback.
        val purchaseParam = IAPPrefHelper.getCjPurchaseParam()
        if (purchaseParam == null) {
            Log.debug(TAG, "[prepareCjPurchaseParamAndSend] Need to prepare Cj purchase parameter.")

            val iapUtils = IAPUtils()
            iapUtils.queryInventory(ArrayList(listOf(subscriptionId)),
                    object : InventoryListener {
                        // The billing helper is released on both the failure and success paths,
                        // and a failed query simply drops this attempt.
                        override fun onFailure(responseCode: Int) {
                            iapUtils.release()
                        }

                        override fun onInventory(inv: Inventory) {
                            val productDetails = inv.getSkuDetails(subscriptionId)
                            try {
                                // Dots are stripped from the order id, and price micros are scaled
                                // to units, e.g. 4990000 becomes 4.99. Any exception here is
                                // logged and nothing is sent.
                                val cjParam = CjRequestParam(event, orderId!!.replace(".", ""), subscriptionId, productDetails.priceAmountMicros.toDouble() / 1000000, productDetails.priceCurrencyCode)
                                // Persisted before sending, so a later call takes the else branch
                                // and reuses it if this send fails.
                                IAPPrefHelper.setCjPurchaseParam(cjParam.toString())
                                resendPurchase(cjParam)
                            } catch (e: Throwable) {
                                Log.error(TAG, e.toString())
                            }
                            iapUtils.release()
                        }
                    })
        } else {
            Log.debug(TAG, "[prepareCjPurchaseParamAndSend] Cj purchase parameter is existed.")
            sendPurchaseEvent(purchaseParam)
        }
    }

    @JvmStatic
    fun sendCjInstallEvent() {
        if (installSent.get() || installedEvents.contains(CJ_INSTALL)) {
            return
        }

        // An empty stored value, which onInstallResponse writes after success, marks the install
        // as already reported; a null value does not.
        val event = IAPPrefHelper.getCjInstallEvent()
        if (event != null && event.isEmpty()) {
            installSent.set(true)
            return
        }

        // Returns without setting any flag, so a later call can retry.
        if (!NetworkUtils.isNetworkAvailable()) {
            return
        }

        Log.debug(TAG, "[sendCjInstallEvent] start")
        // The marker is added before the asynchronous id lookup so overlapping calls return early.
        // The failure listener removes it so that a retry is possible.
        installedEvents.add(CJ_INSTALL)
        FirebaseInstallations.getInstance().id
                .addOnSuccessListener { id ->
                    postInstall(event, id)
                }
                .addOnFailureListener {
                    installedEvents.remove(CJ_INSTALL)
                }
    }

    private fun postInstall(event: String?, id: String?) {
        Factory.postCjRequest(CjRequestParam(event, id))
                .doFinally {
                    installedEvents.remove(CJ_INSTALL)
                    installSent.set(true)
                }
                .subscribe(this::onInstallResponse, this::onInstallError)
    }

    private fun onInstallResponse(@Suppress("UNUSED_PARAMETER") result: ApiResponse) {
        // Clearing the stored value makes future launches take the empty-value branch and skip the
        // install post.
        IAPPrefHelper.setCjInstallEvent("")
        Log.debug(TAG, "[sendCjInstallEvent] Success")
    }

    @JvmStatic
    fun sendPurchaseEvent(param: CjRequestParam?) {
        if (installedEvents.contains(CJ_PURCHASE) || !NetworkUtils.isNetworkAvailable()) {
            return
        }

        Log.debug(TAG, "[sendCjPurchaseEvent] start")

        // An explicit param wins over the persisted one, and nothing is sent when neither exists.
        val purchaseParam = param ?: IAPPrefHelper.getCjPurchaseParam()
        if (purchaseParam == null) {
            return
        }

        installedEvents.add(CJ_PURCHASE)
        Factory.postCjRequest(purchaseParam)
                .doFinally {
                    // Cleared on any outcome, so a later call can send the purchase again after an
                    // error.
                    installedEvents.remove(CJ_PURCHASE)
                }
                .subscribe(this::onPurchaseResponse, this::onPurchaseError)
    }

    private fun onPurchaseResponse(@Suppress("UNUSED_PARAMETER") result: ApiResponse) {
        IAPPrefHelper.resetCjPrefs()
        Log.debug(TAG, "[sendCjPurchaseEvent] Success")
    }

    private fun resendPurchase(param: CjRequestParam?) {
        sendPurchaseEvent(param)
    }

    /**
     * Errors are only logged; whether a retry is possible is decided by the doFinally handlers.
     */
    private fun onInstallError(t: Throwable) {
        Log.debug(TAG, "[sendCjInstallEvent] Fail :$t")
    }

    private fun onPurchaseError(t: Throwable) {
        Log.debug(TAG, "[sendCjPurchaseEvent] Fail :$t")
    }

}
