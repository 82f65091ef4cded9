/*
 * A ViewModel factory that builds a model with the lambda registered for the requested class, with
 * the extras as that lambda's receiver. It throws when no registration matches.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InitializerViewModelFactory(
    vararg val initializers: InitializerSpec<*>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        // The last initializer registered for the class wins
        var viewModel: T? = null
        // Every spec is checked, so each matching lambda runs, not only the last one.
        initializers.forEach {
            if (it.clazz == modelClass) {
                @Suppress("UNCHECKED_CAST")
                viewModel = it.initializer(extras) as? T
            }
        }
        return viewModel
            ?: throw IllegalArgumentException(
                "No initializer set for given class ${modelClass.name}"
            )
    }
}
