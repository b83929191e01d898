package definition

import params.ParametersHolder
import qualifier.Qualifier
import scope.Scope
import kotlin.reflect.KClass

/** How a definition is kept: one instance per scope, or a new one on each request. */
enum class Kind { Single, Factory }

class Options(
    @JvmField var createdAtStart: Boolean = false,
    @JvmField var allowOverride: Boolean = false
)

/** One entry of a module: the type it gives, in which scope, and how it is made. */
class BeanDefinition<T>(
    @JvmField val scopeQualifier: Qualifier,
    @JvmField val primaryType: KClass<*>,
    @JvmField val qualifier: Qualifier? = null,
    @JvmField val definition: Scope.(ParametersHolder) -> T,
    @JvmField val kind: Kind,
    @JvmField val options: Options = Options()
) {
    override fun equals(other: Any?): Boolean =
        other is BeanDefinition<*> && primaryType == other.primaryType &&
            qualifier == other.qualifier && scopeQualifier == other.scopeQualifier

    override fun hashCode(): Int = (primaryType.hashCode() * 31 + qualifier.hashCode()) * 31 + scopeQualifier.hashCode()

    override fun toString(): String =
        "[$kind:'${primaryType.java.name}'" + (qualifier?.let { ",qualifier:$it" } ?: "") + ",scope:$scopeQualifier]"
}
