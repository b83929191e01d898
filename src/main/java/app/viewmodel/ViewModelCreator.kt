/*
 * Supplies the scope lookup with parameters. It calls the factory's optional supplier, falls back
 * to a new ParametersHolder when the supplier or its result is null, and wraps the values together
 * with the saved-state handle.
 */
package app.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import params.ParametersHolder
import stateholder.SavedStateParameters

class ViewModelCreator(
    private val factory: ScopedSavedStateFactory<ViewModel>,
    private val state: SavedStateHandle
) : () -> ParametersHolder {

    override fun invoke(): ParametersHolder {
        @Suppress("UNCHECKED_CAST")
        val parameters = (factory.parameters.longRunningPipeline as (() -> ParametersHolder?)?)?.invoke() ?: ParametersHolder()
        return SavedStateParameters(
            state = state,
            parameters.values
        )
    }
}
