/*
 * Builds view models from a scope while giving them a SavedStateHandle. The constructor takes the
 * registry owner and the default arguments from fields of the dispatcher. create asks the scope
 * for the class and qualifier stored there, passing a ViewModelCreator that merges the handle into
 * the parameters.
 */
package app.viewmodel

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import android.os.Bundle
import qualifier.Qualifier
import scope.Scope
import task.network.TaskDispatcher
import kotlin.reflect.KClass

/**
 * Construction throws IllegalStateException when networkTrafficRepository is null. A null
 * executionChecker means no default arguments.
 */
class ScopedSavedStateFactory<T : ViewModel>(
    val scope: Scope,
    val parameters: TaskDispatcher
) : AbstractSavedStateViewModelFactory(
    checkNotNull(parameters.networkTrafficRepository as SavedStateRegistryOwner?) {
        "Can't create SavedStateViewModelFactory without a proper stateRegistryOwner"
    },
    parameters.executionChecker as Bundle?
) {

    // Resolves the view model from the scope, handing it the saved state along with the parameters
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        return scope.get(
            parameters.shortPipeline as KClass<*>,
            parameters.longPipeline as Qualifier?,
            ViewModelCreator(this as ScopedSavedStateFactory<ViewModel>, handle)
        )
    }
}
