/*
 * Creates view models by asking the scope for the class and qualifier stored on the dispatcher,
 * along with its parameter supplier. The requested modelClass is not used, and no saved state is
 * involved.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import params.ParametersHolder
import qualifier.Qualifier
import scope.Scope
import task.network.TaskDispatcher
import kotlin.reflect.KClass

class ScopedViewModelFactory<T : ViewModel>(
    private val scope: Scope,
    private val parameters: TaskDispatcher
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return scope.get(
            parameters.shortPipeline as KClass<*>,
            parameters.longPipeline as Qualifier?,
            parameters.longRunningPipeline as (() -> ParametersHolder?)?
        )
    }
}
