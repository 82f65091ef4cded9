/*
 * Builds an AgingTimeTravelViewModel for ViewModelProvider from the same two inputs that the home
 * factory takes, a repository and the application.
 */
package aging

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.AgingHomeRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel.AgingTimeTravelViewModel

class AgingTimeTravelViewModelFactory(
    private val agingHomeRepository: AgingHomeRepository,
    private val application: Application
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // isAssignableFrom also accepts a supertype of AgingTimeTravelViewModel; any unrelated
        // class throws IllegalArgumentException.
        modelClass.isAssignableFrom(AgingTimeTravelViewModel::class.java) -> AgingTimeTravelViewModel(agingHomeRepository, application)
        else -> throw IllegalArgumentException("Unknown ViewModel class")
    } as T
}
