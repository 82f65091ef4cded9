/*
 * Wraps a creator lambda in a ProviderFactory for use with ViewModelProvider.
 */
package app.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

fun <VM : ViewModel> viewModelFactory(create: () -> VM): ViewModelProvider.Factory = ProviderFactory(create)
