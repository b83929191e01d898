package app.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import params.ParametersHolder
import stateholder.ScopedViewModel

class ViewModelCreator(
    private val factory: ScopedSavedStateFactory<ViewModel>,
    private val state: SavedStateHandle
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        // With no long-running pipeline, or a null result from it, an empty ParametersHolder is
        // used.
        val parameters = factory.parameters.longRunningPipeline?.invoke() ?: ParametersHolder()
        return ScopedViewModel(
            state = state,
            parameters.values
        )
    }
}
