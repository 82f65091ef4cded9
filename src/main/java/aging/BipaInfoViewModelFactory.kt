/*
 * Builds a BipaInfoViewModel for ViewModelProvider, passing it only the application given to this
 * factory.
 */
package aging

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel.BipaInfoViewModel

class BipaInfoViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // Any class that BipaInfoViewModel cannot be assigned to throws IllegalArgumentException.
        modelClass.isAssignableFrom(BipaInfoViewModel::class.java) -> BipaInfoViewModel(application)
        else -> throw IllegalArgumentException("Unknown ViewModel class")
    } as T
}
