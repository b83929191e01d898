/*
 * Resolves an instance by type and qualifier, first from this scope's own registry, then from each
 * linked scope in list order. Each linked scope searches its own links in turn, and the first
 * non-null result wins. get throws when no scope yields one.
 */
package scope

import app.errors.ObjectHolder
import params.ParametersHolder
import qualifier.Qualifier
import kotlin.reflect.KClass

/** A live scope: resolves instances from its own definitions, then from its linked scopes. */
class Scope(@JvmField val id: String, @JvmField val scopeDefinition: ScopeDefinition, @JvmField val koin: ObjectHolder) {
    @JvmField
    var source: Any? = null

    @JvmField
    val instanceRegistry = InstanceRegistry(koin, this)

    /**
     * Searched after this scope's own definitions, in insertion order.
     */
    @JvmField
    val linkedScopes = ArrayList<Scope>()

    fun <T> get(clazz: KClass<*>, qualifier: Qualifier?, parameters: (() -> ParametersHolder?)?): T =
        getOrNull(clazz, qualifier, parameters)
            ?: error("No definition found for class:'${clazz.java.name}'" + (qualifier?.let { " & qualifier:'$it'" } ?: "") + ". Check your definitions!")

    /**
     * Shorthand for a lookup with no qualifier and no parameters.
     */
    inline fun <reified T> get(): T = get(T::class, null, null)

    /**
     * Returns null rather than throwing, so a parent scope can keep searching its other links.
     */
    private fun <T> getOrNull(clazz: KClass<*>, qualifier: Qualifier?, parameters: (() -> ParametersHolder?)?): T? =
        instanceRegistry.resolveInstance(qualifier, clazz, parameters)
            ?: linkedScopes.firstNotNullOfOrNull { it.getOrNull<T>(clazz, qualifier, parameters) }

    override fun toString(): String = "['$id']"
}
