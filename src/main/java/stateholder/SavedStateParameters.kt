package stateholder

import androidx.lifecycle.SavedStateHandle
import params.ParametersHolder
import kotlin.reflect.KClass

/** Parameters for a view model that also hand out the view model's SavedStateHandle. */
class SavedStateParameters(
    @JvmField val state: SavedStateHandle,
    values: MutableList<Any?> = mutableListOf()
) : ParametersHolder(values) {

    override fun <T : Any> getOrNull(clazz: KClass<T>): T? =
        if (clazz == SavedStateHandle::class) clazz.java.cast(state) else super.getOrNull(clazz)
}
