package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.ViewModelFactoryDsl
import kotlin.reflect.KClass

@ViewModelFactoryDsl
class InitializerViewModelFactoryBuilder {

    /**
     * Kept in insertion order; several specs for one class are allowed and the last added wins.
     */
    val initializers = mutableListOf<InitializerSpec<*>>()

    /**
     * Builds an [InitializerViewModelFactory]with the initializers that were added before.
     *
     * @return a factory with all initializers added to the builder
     */
    fun build(): ViewModelProvider.Factory {
        // Copies the list into an array, so specs added after build do not reach the factory.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }

    /**
     * Adds a viewModel initializer to the factory's builder
     *
     * @param clazz the class of the viewModel to create
     * @param initializer lambda that creates your viewModel with an [CreationExtras] as
     *              receiver
     */
    fun <VM : ViewModel> addInitializer(
        clazz: KClass<VM>,
        initializer: CreationExtras.() -> VM
    ) {
        // Stores the Java class so the factory can compare it directly with modelClass.
        initializers.add(
            InitializerSpec(clazz.java, initializer)
        )
    }
}
