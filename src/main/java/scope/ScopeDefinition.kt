package scope

import definition.BeanDefinition
import qualifier.Qualifier
import values.StringValue

/** A kind of scope: its qualifier and the definitions that its scopes get. */
class ScopeDefinition(@JvmField val qualifier: Qualifier, @JvmField val isRoot: Boolean = false) {
    @JvmField
    val definitions = HashSet<BeanDefinition<*>>()

    companion object {
        @JvmField
        val ROOT_SCOPE_QUALIFIER: Qualifier = StringValue("-Root-")
    }
}
