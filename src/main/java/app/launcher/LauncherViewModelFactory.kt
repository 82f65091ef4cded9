/*
 * Builds a LauncherViewModel for ViewModelProvider from the repositories, the tracker and the
 * Application passed to the constructor.
 */
package app.launcher

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.bc.DefaultBCRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.LauncherLookRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherViewModel

internal class LauncherViewModelFactory
constructor(
        private val bcRepository: DefaultBCRepository,
        private val launcherLookRepository: LauncherLookRepository,
        private val launcherCountly: LauncherCountlyTracker,
        private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts LauncherViewModel or any supertype of it, and the cast to T is unchecked.
        if (modelClass.isAssignableFrom(LauncherViewModel::class.java)) {
            return LauncherViewModel(
                    bcRepository,
                    launcherLookRepository,
                    launcherCountly,
                    application) as T
        }
        // Any unrelated ViewModel class is rejected with IllegalArgumentException.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
