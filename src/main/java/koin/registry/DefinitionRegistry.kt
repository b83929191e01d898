/*
 * Keeps scope definitions keyed by qualifier value, places bean definitions into them and creates
 * Scope instances; in its other role it assembles a DefaultScheduler from five providers.
 * loadModule drives the registry path. Scopes are declared first, then each bean definition goes
 * into its declared scope and is also saved into every live Scope built from that definition.
 * createScope builds a Scope, saves all its definitions into the scope's instance registry and
 * links the root scope when one is set. get() is the provider path and reads the fields as the
 * provider constructor fills them.
 */
package koin.registry

import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import app.errors.ObjectHolder
import definition.BeanDefinition
import exceptions.DefinitionOverrideException
import javax.inject.Provider
import logger.LogLevel
import logger.Logger
import module.Module
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import qualifier.Qualifier
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import scope.Scope
import scope.ScopeDefinition
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import java.util.concurrent.Executor

// The fields serve two roles: the scope registry and the scheduler provider.
// Each constructor fills them for its own role.
@Suppress("UNCHECKED_CAST")
class DefinitionRegistry : Provider<Any> {
    /**
     * Holds the ObjectHolder handed to new scopes, or the executor provider in the scheduler role.
     */
    @JvmField
    val koin: Any?

    @JvmField
    val definitions: Any?

    @JvmField
    val scopes: Any?

    @JvmField
    var rootScopeDefinition: Any? = null

    /**
     * Scope linked into every scope from createScope and returned by getRootScope, or the guard
     * provider.
     */
    @JvmField
    var rootScope: Any? = null

    constructor(koin: ObjectHolder) {
        this.koin = koin
        definitions = HashMap<String, ScopeDefinition>()
        scopes = HashMap<String, Scope>()
    }

    constructor(
        executorProvider: Provider<*>?,
        backendRegistryProvider: Provider<*>?,
        workSchedulerProvider: Provider<*>?,
        eventStoreProvider: Provider<*>?,
        guardProvider: Provider<*>?,
    ) {
        koin = executorProvider
        definitions = backendRegistryProvider
        scopes = workSchedulerProvider
        rootScopeDefinition = eventStoreProvider
        rootScope = guardProvider
    }

    fun declareScope(scopeQualifier: Qualifier) {
        val def = ScopeDefinition(scopeQualifier)
        val scopeDefinitions = this.definitions as HashMap<String, ScopeDefinition>
        // A qualifier already present keeps its first ScopeDefinition, so declaring the same
        // qualifier twice leaves the map unchanged.
        scopeDefinitions[scopeQualifier.value]
            ?: scopeDefinitions.put(scopeQualifier.value, def)
    }

    fun declareScopes(scopeQualifiers: List<Qualifier>) {
        scopeQualifiers.forEach {
            declareScope(it)
        }
    }

    fun registerDefinitions(definitions: HashSet<BeanDefinition<*>>) {
        definitions.forEach {
            val def = (this.definitions as HashMap<String, ScopeDefinition>)[it.scopeQualifier.value]
                ?: error("Undeclared scope definition for definition: $it")
            // An equal definition already in the scope is rejected unless the incoming one allows
            // override; when it is allowed, remove then add makes the new object replace the equal
            // old one.
            if (def.definitions.contains(it) && !it.options.allowOverride)
                throw DefinitionOverrideException("Definition '$it' try to override existing definition. Please use override option or check for definition '${def.definitions.firstOrNull { item -> item == it }}'")

            if (def.definitions.contains(it))
                def.definitions.remove(it)

            // After the set is updated, live scopes built from this same ScopeDefinition also save
            // the definition, passing its override flag along.
            def.definitions.add(it)
            (scopes as HashMap<String, Scope>).values
                .filter { s -> s.scopeDefinition == def }
                .forEach { s ->
                    s.instanceRegistry
                        .saveDefinition(it, it.options.allowOverride)
                }
        }
    }

    fun loadModule(module: Module) {
        // Scopes must be declared before registration, because registerDefinitions fails with an
        // undeclared scope error otherwise; isLoaded is set only if both steps finish.
        declareScopes(module.scopeQualifiers)
        registerDefinitions(module.definitions)
        module.isLoaded = true
    }

    fun createScope(scopeId: String, definition: ScopeDefinition, source: Any?): Scope {
        val scope = Scope(scopeId, definition, koin as ObjectHolder)
        scope.source = source

        val links = listOfNotNull(rootScope as Scope?)
        // Registers every definition of the scope, logging each one at debug level.
        val registry = scope.instanceRegistry
        for (beanDefinition in scope.scopeDefinition.definitions) {
            val logger = registry.koin.third as Logger
            if (logger.isAt(LogLevel.DEBUG)) {
                if (registry.scope.scopeDefinition.isRoot) {
                    logger.debug("- $beanDefinition")
                } else {
                    logger.debug("${registry.scope} -> $beanDefinition")
                }
            }
            // Saved with override false, unlike registerDefinitions, which passes each
            // definition's own flag.
            registry.saveDefinition(beanDefinition, false)
        }
        scope.linkedScopes.addAll(links)
        return scope
    }

    /**
     * Throws IllegalStateException when no root scope is set.
     */
    fun getRootScope(): Scope = rootScope as Scope? ?: error("No root scope")

    override fun get(): Any {
        // Each call asks every provider afresh and returns a new DefaultScheduler.
        val executor = (koin as Provider<*>).get() as Executor
        val backendRegistry = (definitions as Provider<*>).get() as BackendRegistry
        val workScheduler = (scopes as Provider<*>).get() as WorkScheduler
        val eventStore = (rootScopeDefinition as Provider<*>).get() as EventStore
        val guard = (rootScope as Provider<*>).get() as SynchronizationGuard
        return DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard)
    }
}
