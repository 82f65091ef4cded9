/*
 * Runs purchase-state checks one after another on the io scheduler and exposes the latest chain as
 * completable. Each start() appends a deferred check to the previous chain, caches it so later
 * subscribers share one run, and subscribes itself so the work begins without the caller. A
 * subscribed or on-hold user gets collectionGuid refreshed from all downloads; others reload looks
 * or templates.
 */
package app.store

import android.annotation.SuppressLint
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import com.pf.common.utility.Log
import rx.ErrorConsumers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.CompletableSource
object CheckPurchaseTask {
  @Volatile
  var completable: Completable = Completable.complete()
    private set

  @Volatile
  var collectionGuid = IAPWebStoreHelper.ProductIdGroups()
    private set

  @SuppressLint("CheckResult")
  fun start(): Completable {
    Log.debug(tag, "run()")
    // Defer reads the purchase state when this step runs, not when start() is called. If an
    // earlier chain failed, cache replays that error and this check does not run.
    completable = completable.andThen(Completable.defer { checkPurchaseState() })
        .cache()
        .subscribeOn(Schedulers.io())
    completable.subscribe({ logComplete() }, ErrorConsumers.errorLogger)
    return completable
  }

  private fun checkPurchaseState(): CompletableSource? {
    val isSubscribed = IAPInfo.getInstance().checkPurchaseState()
    val isAccountHold = IAPPrefHelper.hasAccountHold()
    val isNeedToDeleteMakeupCollection = IAPPrefHelper.isNeedToDeleteMakeupCollection()
    Log.debug(tag, "isSubscribed: $isSubscribed")
    Log.debug(tag, "isAccountHold: $isAccountHold")
    Log.debug(tag, "isNeedToDeleteMakeupCollection: $isNeedToDeleteMakeupCollection")

    return if (isAccountHold || isSubscribed) {
      PanelDataCenter.getAllDownloadsAsync()
          .flatMapCompletable { items ->
            checkCollection(items)
          }
    } else {
      if (isNeedToDeleteMakeupCollection) {
        PanelDataCenter.loadAllLooks()
      } else {
        PanelDataCenter.loadAllTemplates()
      }
    }
  }

  private fun checkCollection(items: List<*>): CompletableSource? {
    return Completable.fromAction({ fetchCollectionGuid(items) })
  }

  private fun fetchCollectionGuid(items: List<*>) {
    collectionGuid = IAPWebStoreHelper.getCollectionItemGUID(items)
  }

  private fun logComplete(): Unit {
    Log.debug(tag, "run() complete")
  }

  private val tag = "CheckPurchaseTask"
}
