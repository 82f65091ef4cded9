/*
 * Fetches a promotional upgrade offer for the current subscription, prices both plans in the
 * store, and saves the resulting PremiumUpgradeInfo through IAPPrefHelper. fetchUpgradeInfo starts
 * the chain: the response passes through extractPayloads on an io scheduler, and the list it
 * yields goes to loadPrices, which queries inventory asynchronously. The loading flag stops
 * overlapping fetches.
 */
package app.makeup.upgrade

import android.annotation.SuppressLint
import android.util.Log
import app.content.AppGuard
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.PremiumUpgradeInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.android.vending.billing.util.Inventory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetPromotionUpgradeResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.Payload
import inapp.billing.InventoryListener
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import io.reactivex.schedulers.Schedulers
object PremiumUpgradeHelper {
    private const val TAG = "PremiumUpgradeHelper"

    /**
     * Set by fetchUpgradeInfo and cleared by finish and by onDone in loadPrices; while it is true,
     * further fetches return at once.
     */
    private var loading = false

    fun extractPayloads(upgradeResponse: GetPromotionUpgradeResponse): ArrayList<Payload?> {
        Log.d(TAG, "Promote Information: Query success.")
        val payloads = ArrayList<Payload?>()
        val resp = upgradeResponse.result
        if (resp != null) {
            // A 12-month current plan only saves beforeDuration 12 and leaves the list empty, as a
            // null result also does. Otherwise index 0 is the current plan and index 1 is the
            // offer, and loadPrices relies on that order.
            if (resp.duration == 12) {
                // Save as 12M
                val upgradePremiumInfo = PremiumUpgradeInfo()
                upgradePremiumInfo.beforeDuration = 12
                IAPPrefHelper.setPremiumUpgradeInfo(upgradePremiumInfo)
            } else {
                payloads.add(resp)
                payloads.add(resp.upgradePayload)
            }
        }
        return payloads
    }

    fun finish() {
        com.pf.common.utility.Log.debug(TAG, "Finish")
        loading = false
    }

    private fun Throwable.logError() {
        com.pf.common.utility.Log.errorThrowable(TAG, "Prepare Premium Upgrade Info Error:", this)
    }

    fun loadPrices(payloads: ArrayList<Payload?>) {
        // Only the update time is stamped, so the one-day check in fetchUpgradeInfo waits before
        // asking again.
        if (payloads.isEmpty()) {
            IAPPrefHelper.setUpgradePremiumInfoUpdateTime(System.currentTimeMillis())
            return
        }
        val iapUtils = IAPUtils()
        iapUtils.queryInventory(ArrayList(payloads.map { it!!.subscriptionId }), object : InventoryListener {
            override fun onInventory(inv: Inventory) {
                val upgradePremiumInfo = PremiumUpgradeInfo()

                for (payload in payloads) {
                    // If any SKU is missing, the time is stamped and onInventory returns without
                    // saving anything or calling onDone.
                    val skuDet = inv.getSkuDetails(payload?.subscriptionId) ?: run {
                        IAPPrefHelper.setUpgradePremiumInfoUpdateTime(System.currentTimeMillis())
                        return
                    }

                    when (payload) {
                        payloads[0] -> {
                            upgradePremiumInfo.beforePid = skuDet.sku
                            // Micros to units: 4990000 becomes 4.99.
                            upgradePremiumInfo.beforePriceValue = skuDet.priceAmountMicros.toDouble() / 1000000
                            val currencySymbol = skuDet.price[0]
                            // 12 / duration is integer division, so a 3-month plan at 4.99 gives
                            // 4.99 * 4 = 19.96 per year, and a 5-month plan is multiplied by 2.
                            val pricePerYear = upgradePremiumInfo.beforePriceValue * (12 / payload!!.duration)
                            // Going through BigDecimal keeps large values in plain digits, so
                            // 1.0E7 becomes 10000000.
                            val valueWithout1E4 = BigDecimal(pricePerYear.toString()).toPlainString()
                            upgradePremiumInfo.beforePrice = currencySymbol + valueWithout1E4
                        }
                        payloads[1] -> {
                            upgradePremiumInfo.afterPid = skuDet.sku
                            upgradePremiumInfo.afterPriceValue = skuDet.priceAmountMicros.toDouble() / 1000000
                            upgradePremiumInfo.afterPrice = skuDet.price
                        }
                    }
                }

                // Compares the price per unit of duration. For example, 9.99 over 1 against 79.99
                // over 12 gives about 6.666 / 9.99 ≈ 0.667, which rounds to 67 and yields a
                // discount of 33.
                val discount =
                    100 - (((upgradePremiumInfo.afterPriceValue / payloads[1]!!.duration) / (upgradePremiumInfo.beforePriceValue / payloads[0]!!.duration)) * 100).roundToInt()

                upgradePremiumInfo.apply {
                    this.discount = discount
                    // Rounds to the nearest multiple of 5: 33 becomes 35 and 32 becomes 30.
                    // Kotlin's % keeps the sign of the dividend, so -3 becomes 0.
                    if (discount % 5 != 0) {
                        if (discount % 5 > 2)
                            this.discount = discount + (5 - discount % 5)
                        else
                            this.discount = discount - discount % 5
                    }
                    beforeDuration = payloads[0]!!.duration
                    beforeShowAfterDays = payloads[0]!!.resultPage.showAfterDays
                    beforeShowTimes = payloads[0]!!.resultPage.showTimes
                }

                IAPPrefHelper.setPremiumUpgradeInfo(upgradePremiumInfo)
                IAPPrefHelper.setUpgradePremiumInfoUpdateTime(System.currentTimeMillis())

                onDone()
            }

            private fun onDone() {
                loading = false
                iapUtils.release()
            }


            // The update time is not stamped, so a later fetch tries again.
            override fun onFailure(error: Int) {
                onDone()
            }
        })
    }

    @SuppressLint("CheckResult")
    fun fetchUpgradeInfo() {
        if (!AppGuard.isGooglePlayAvailable()) {
            return
        }
        // Runs only when a purchase is recorded and AppGuard.isExpired judges the last update to
        // be more than a day old.
        if (IAPInfo.getInstance().checkPurchaseState() && AppGuard.isExpired(IAPPrefHelper.getUpgradePremiumInfoUpdateTime(), TimeUnit.DAYS.toMillis(1))) {
            if (loading) {
                return
            }
            loading = true

            val pid = IAPPrefHelper.getPurchaseSubscribedId()
            Factory.getPromotionUpgrade(pid, NetworkTaskHelper.getRequestOptions())
                .map {
                    extractPayloads(it)
                }.doFinally {
                    finish()
                }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    loadPrices(it)
                }, {
                    it.logError()
                })
        }
    }

}
