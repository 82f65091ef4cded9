package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import com.torletro.beautycircle.utility.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads AccountManager.getLocale() on the IO dispatcher and returns its string to the caller.
 */
internal suspend fun LauncherViewModel.getBCCountry(): String = withContext(Dispatchers.IO) {
    AccountManager.getLocale()
}
