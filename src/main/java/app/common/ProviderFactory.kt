/*
 * A ViewModel factory that builds each instance through the supplied creator and checks the result
 * against the requested class.
 */
package app.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ProviderFactory<VM : ViewModel>(private val creator: () -> VM) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val created = creator()
        // The creator runs on every call, even when its result is then rejected. A mismatched type
        // throws IllegalArgumentException here rather than failing later at a cast.
        if (modelClass.isInstance(created)) {
            return created as T
        } else {
            throw IllegalArgumentException("Can not create ViewModel for class: $modelClass")
        }
    }
}
