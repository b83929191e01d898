package factories

import app.errors.ObjectHolder
import definition.BeanDefinition
import definition.Kind
import params.ParametersHolder
import scope.Scope

/**
 * Makes the instances of one definition. The context is an ObjectHolder of kind 15
 * (first the container, second the scope, fourth the parameters).
 */
class InstanceFactory<T>(@JvmField val beanDefinition: BeanDefinition<T>) {
    private var instance: T? = null

    fun create(context: ObjectHolder): T =
        beanDefinition.definition(context.second as Scope, context.fourth as ParametersHolder)

    /** A single is made once and kept; a factory definition makes a new instance each time. */
    @Synchronized
    fun get(context: ObjectHolder): T {
        if (beanDefinition.kind == Kind.Factory) {
            return create(context)
        }
        return instance ?: create(context).also { instance = it }
    }
}
