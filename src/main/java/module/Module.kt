/*
 * Collects bean definitions for the container. single and factory turn their reified type into a
 * KClass and pass it to declare. declare builds a root-scope BeanDefinition, merges the module's
 * own createdAtStart and override flags into its Options, and adds it to definitions through
 * BundleUtils. This class never changes isLoaded or scopeQualifiers itself.
 */
package module

import definition.BeanDefinition
import definition.Kind
import definition.Options
import params.ParametersHolder
import qualifier.Qualifier
import scope.Scope
import scope.ScopeDefinition
import util.BundleUtils

/** A set of definitions, loaded into the container at once. */
class Module(@JvmField val createdAtStart: Boolean = false, @JvmField val override: Boolean = false) {
    @JvmField
    val scopeQualifiers = ArrayList<Qualifier>()

    /**
     * A HashSet, so whether two definitions count as one depends on BeanDefinition's equals and
     * hashCode.
     */
    @JvmField
    val definitions = HashSet<BeanDefinition<*>>()

    @JvmField
    var isLoaded = false

    /**
     * Both flags default to false, but declare ORs them with the module's flags, so in a module
     * made with createdAtStart = true every single is created at start.
     */
    inline fun <reified T> single(
        qualifier: Qualifier? = null,
        createdAtStart: Boolean = false,
        override: Boolean = false,
        noinline definition: Scope.(ParametersHolder) -> T
    ): BeanDefinition<T> = declare(T::class, qualifier, Kind.Single, createdAtStart, override, definition)

    /**
     * A factory always passes createdAtStart false. The module's flag is still ORed in, so in a
     * module made with createdAtStart = true a factory's Options holds true as well.
     */
    inline fun <reified T> factory(
        qualifier: Qualifier? = null,
        override: Boolean = false,
        noinline definition: Scope.(ParametersHolder) -> T
    ): BeanDefinition<T> = declare(T::class, qualifier, Kind.Factory, false, override, definition)

    /** Root-scope definitions; the module's own flags apply on top of the definition's. */
    fun <T> declare(
        type: kotlin.reflect.KClass<*>,
        qualifier: Qualifier?,
        kind: Kind,
        createdAtStart: Boolean,
        override: Boolean,
        definition: Scope.(ParametersHolder) -> T
    ): BeanDefinition<T> {
        // The flags combine by OR: false on the definition with true on the module gives true, and
        // neither side can switch off what the other switched on.
        val bean = BeanDefinition(
            ScopeDefinition.ROOT_SCOPE_QUALIFIER, type, qualifier, definition, kind,
            Options(createdAtStart || this.createdAtStart, override || this.override)
        )
        BundleUtils.addBeanDefinition(definitions, bean)
        return bean
    }

    /**
     * Module does not override hashCode, so the identity hash makes each instance's text distinct.
     */
    override fun toString(): String = "Module@" + Integer.toHexString(hashCode())
}
