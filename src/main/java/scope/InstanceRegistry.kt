/*
 * Holds one InstanceFactory per type-and-qualifier key for a scope. saveDefinition wraps a
 * BeanDefinition in a factory under its primary type's key; resolveInstance builds the same key
 * and asks that factory for the instance.
 */
package scope

import app.errors.ObjectHolder
import definition.BeanDefinition
import exceptions.DefinitionOverrideException
import factories.InstanceFactory
import params.ParametersHolder
import qualifier.Qualifier
import kotlin.reflect.KClass

/** A scope's instance factories, keyed by type and qualifier. */
class InstanceRegistry(@JvmField val koin: ObjectHolder, @JvmField val scope: Scope) {
    @JvmField
    val instances = HashMap<String, InstanceFactory<*>>()

    fun saveDefinition(definition: BeanDefinition<*>, override: Boolean) {
        val key = indexKey(definition.primaryType, definition.qualifier)
        // Registering the same key again throws unless override is true, in which case the new
        // definition replaces the old.
        if (instances.containsKey(key) && !override) {
            throw DefinitionOverrideException("Already existing definition or try to override an existing one: $key")
        }
        instances[key] = InstanceFactory(definition)
    }

    fun <T> resolveInstance(qualifier: Qualifier?, clazz: KClass<*>, parameters: (() -> ParametersHolder?)?): T? {
        @Suppress("UNCHECKED_CAST")
        val factory = instances[indexKey(clazz, qualifier)] as InstanceFactory<T>? ?: return null
        // A missing key gives null, letting the scope go on to its linked scopes.
        return factory.get(ObjectHolder(koin, scope, parameters))
    }

    /**
     * Example: class a.B with no qualifier gives "a.B:", with qualifier value "q" gives "a.B:q".
     */
    private fun indexKey(clazz: KClass<*>, qualifier: Qualifier?): String =
        clazz.java.name + ":" + (qualifier?.value ?: "")
}
