package viewmodel

import androidx.lifecycle.ViewModel

/**
 * Pairs a class with its lambda; the factory selects specs by clazz equality.
 */
class InitializerSpec<T : ViewModel>(
    /** class to initialize */
    val clazz: Class<T>,
    /** initializer lambda */
    val initializer: CreationExtras.() -> T
)
