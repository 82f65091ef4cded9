/*
 * Runs at most one account-hold request at a time and tells registered callbacks when a check
 * settles or is not needed. check() starts the request only when no check is running, no
 * subscription is purchased, hold info exists, the dialog is not already flagged and a request is
 * due; otherwise callbacks fire at once.
 */
package app.store

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CheckAccountHoldTask.AccountHoldStatus
import com.pf.common.utility.Log
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

object AccountHoldUtils {
  private val tag = "AccountHoldUtils"
  private var checking = AtomicBoolean()
  private val callbacks = LinkedHashSet<AccountHoldCallback>()

  interface AccountHoldCallback {
    fun onComplete()
  }

  private fun handleStatus(accountHoldStatus: AccountHoldStatus?) {
    if (accountHoldStatus != null) {
      IAPPrefHelper.setAccountHoldRequestTime(System.currentTimeMillis())
      Log.debug(tag, "AccountHoldStatus.status is " + accountHoldStatus.status)
      // Status 200 flags the dialog for display, and 300 clears the hold info and the flag. Any
      // other status, a null status or an error notifies no callback and only resets checking.
      if (200 == accountHoldStatus.status) {
        IAPPrefHelper.setDisplayAccountHoldDialog(true)
        notifyComplete()
      } else if (300 == accountHoldStatus.status) {
        IAPPrefHelper.setAccountHoldInfo(null)
        IAPPrefHelper.setDisplayAccountHoldDialog(false)
        notifyComplete()
      }
    } else {
      Log.debug(tag, "AccountHoldStatus is null")
    }
    checking.set(false)
  }

  private fun notifyComplete() {
    // Callbacks run while the set's lock is held, on the thread that delivers the result.
    synchronized(callbacks) {
      for (callback in callbacks) {
        callback.onComplete()
      }
    }
  }

  private fun onCheckError(throwable: Throwable?) {
    checking.set(false)
  }

  fun check(): Unit {
    if (!checking.get()
        && !IAPPrefHelper.hasPurchaseSubscribedId()
        && IAPPrefHelper.getAccountHoldInfo() != null
        && !IAPPrefHelper.isDisplayAccountHoldDialog()
        && IAPPrefHelper.isAccountHoldRequestDue()) {
      checking.set(true)
      Factory.checkAccountHold().subscribeOn(Schedulers.computation()).subscribe({ status -> handleStatus(status) }) { e -> onCheckError(e) }
    } else {
      Log.debug(tag, "Don't need to check account hold")
      notifyComplete()
    }
  }

  fun addCallback(callback: AccountHoldCallback): Unit {
    synchronized(callbacks) {
      callbacks.add(callback)
    }
  }

  fun removeCallback(callback: AccountHoldCallback): Unit {
    synchronized(callbacks) {
      callbacks.remove(callback)
    }
  }
}
