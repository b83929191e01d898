package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import scope.Scope
import task.network.TaskDispatcher

class ScopedViewModelFactory<T : ViewModel>(
    private val scope: Scope,
    private val parameters: TaskDispatcher
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored; the scope resolves the instance from the dispatcher's three pipelines
     * alone.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return scope.get(parameters.shortPipeline, parameters.longPipeline, parameters.longRunningPipeline)
    }
}
