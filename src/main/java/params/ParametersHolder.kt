package params

import kotlin.reflect.KClass

/** The values handed to a definition when an instance is created. */
open class ParametersHolder(@JvmField val values: MutableList<Any?> = mutableListOf()) {

    /** The first value of the given class, or null. */
    open fun <T : Any> getOrNull(clazz: KClass<T>): T? =
        values.firstOrNull { clazz.isInstance(it) }?.let { clazz.java.cast(it) }

    inline fun <reified T : Any> get(): T =
        getOrNull(T::class) ?: error("No value of type '${T::class.java.name}' in the parameters")
}
