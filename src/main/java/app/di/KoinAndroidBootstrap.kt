package app.di

import android.content.Context
import koin.registry.DefinitionRegistry
import logger.LogLevel
import logger.Logger
import logging.LevelLogger
import scope.ScopeDefinition

object KoinAndroidBootstrap {

    @JvmStatic
    fun startAndroidKoin(context: Context): wd.KoinApplication {
        val level = LogLevel.INFO
        val koinApplication = wd.KoinApplication()

        // Root scope definition
        val scopeRegistry = koinApplication.koin.first as DefinitionRegistry
        // A second call on the same registry throws instead of replacing the root definition.
        if (scopeRegistry.rootScopeDefinition != null) {
            throw IllegalStateException("Try to recreate Root scope definition")
        }
        val rootQualifier = ScopeDefinition.ROOT_SCOPE_QUALIFIER
        val rootScopeDefinition = ScopeDefinition(rootQualifier, true)
        (scopeRegistry.definitions as HashMap<Any?, Any?>)[rootQualifier.value] = rootScopeDefinition
        scopeRegistry.rootScopeDefinition = rootScopeDefinition

        // Root scope
        val rootScopeRegistry = koinApplication.koin.first as DefinitionRegistry
        // Both the rootScope slot and the "-Root-" key in scopes must be free. Either one being taken stops the
        // bootstrap.
        if (rootScopeRegistry.rootScope != null) {
            throw IllegalStateException("Try to recreate Root scope")
        }
        if ((rootScopeRegistry.scopes as HashMap<Any?, Any?>).containsKey("-Root-")) {
            throw ae.ScopeAlreadyCreatedException("Scope with id '-Root-' is already created")
        }
        // This finds the definition stored under rootQualifier.value a few lines above. It throws if
        // that entry is absent.
        val scopeDefinition = (rootScopeRegistry.definitions as HashMap<Any?, Any?>)[rootQualifier.value] as ScopeDefinition?
            ?: throw ae.NoScopeDefFoundException("No Scope Definition found for qualifer '${rootQualifier.value}'")
        val rootScope = rootScopeRegistry.createScope("-Root-", scopeDefinition, null)
        (rootScopeRegistry.scopes as HashMap<Any?, Any?>)["-Root-"] = rootScope
        rootScopeRegistry.rootScope = rootScope

        // Android context
        if ((koinApplication.koin.third as Logger).isAt(level)) {
            (koinApplication.koin.third as Logger).log(level, "[init] declare Android Context")
        }
        koinApplication.koin.loadModules(listOf(c.ModuleDsl.module(false, false, qd.AndroidContextDeclaration(context), 3)), false)

        // Android logger
        koinApplication.koin.third = LevelLogger(level)
        return koinApplication
    }
}
