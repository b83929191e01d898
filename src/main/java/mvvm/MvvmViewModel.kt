package mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A screen's view model: the states it renders, the actions it asks the view for, and a loading flag. */
abstract class MvvmViewModel<S : Any, A> : ViewModel() {
    /** The latest state of each kind not yet rendered, in the order they came. */
    private val pendingStates = LinkedHashMap<Class<*>, S>()

    /** Changes whenever a state is dispatched; the view then takes the pending states. */
    val viewStates = MutableLiveData<Unit>()
    val viewActions = MutableLiveData<A?>()
    val loading = MutableLiveData<Boolean>()

    fun dispatch(viewState: S) {
        pendingStates.remove(viewState.javaClass)
        pendingStates[viewState.javaClass] = viewState
        viewStates.value = Unit
    }

    fun takeStates(): List<S> = ArrayList(pendingStates.values).also { pendingStates.clear() }

    fun perform(viewAction: A) {
        viewActions.value = viewAction
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }
}
