package org.koin.androidx.viewmodel.ext.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import app.viewmodel.ScopedSavedStateFactory
import app.viewmodel.ScopedViewModelFactory
import appsupport.AppUtils
import koin.registry.DefinitionRegistry
import params.ParametersHolder
import qualifier.Qualifier
import task.network.TaskDispatcher
import kotlin.reflect.KClass

/** The fragment's view model of type T, made on first use from the container's root scope, with its SavedStateHandle. */
inline fun <reified T : ViewModel> Fragment.viewModel(
    qualifier: Qualifier? = null,
    noinline parameters: (() -> ParametersHolder?)? = null
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    getViewModel(this, this, T::class, qualifier, parameters, this)
}

/**
 * Gets the view model from the owner's store, made by the container when the store has none: with a
 * saved-state registry owner its definition can ask for a SavedStateHandle, without one it cannot.
 */
fun <T : ViewModel> getViewModel(
    component: Fragment,
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder?)?,
    stateOwner: SavedStateRegistryOwner?
): T {
    val scope = (AppUtils.getKoinScope(component).first as DefinitionRegistry).getRootScope()
    val viewModelParameters = TaskDispatcher(clazz, qualifier, parameters, component.arguments, owner.viewModelStore, stateOwner)
    val factory: ViewModelProvider.Factory = if (stateOwner != null) {
        ScopedSavedStateFactory<T>(scope, viewModelParameters)
    } else {
        ScopedViewModelFactory<T>(scope, viewModelParameters)
    }
    return ViewModelProvider(owner.viewModelStore, factory)[clazz.java]
}
