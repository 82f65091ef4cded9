/*
 * Wraps a blocking AccountManager user-info refresh in a PromisedTask and runs it from both doWork
 * and onErrorCode. Any exception is only logged, so neither path throws to the caller.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.utility.AccountManager
import com.pf.common.utility.Log
import com.pf.common.utility.PromisedTask

class AccountRefreshTask : PromisedTask<Void?, Void?, Void?>() {
    override fun doWork(param: Void?): Void? {
        try {
            // Calling get() blocks until the refresh completes, so doWork returns null only after
            // the refresh finishes or its exception has been logged.
            AccountManager.refreshUserInfo(
                true,
                false,
                BcLib.getSavedServerMode()
            ).get()
        } catch (e: Exception) {
            Log.errorThrowable("LauncherFragment2", "", e)
        }
        return null
    }

    override fun cancel() {}

    override fun onErrorCode(i: Int) {
        try {
            AccountManager.refreshUserInfo(
                true,
                false,
                BcLib.getSavedServerMode()
            ).get()
        } catch (e: Exception) {
            Log.errorThrowable("LauncherFragment2", "", e)
        }
    }
}
