package app.di

import android.content.Context

object KoinAndroidBootstrap {

    @JvmOverloads
    @JvmStatic
    fun startAndroidKoin(context: Context): wd.a_2 {
        val level = ce.b_2.INFO
        val koinApplication = wd.a_2(null)

        // Root scope definition
        val scopeRegistry = koinApplication.a.o as t1.d_2
        // A second call on the same registry throws instead of replacing the root definition.
        if (scopeRegistry.q != null) {
            throw IllegalStateException("Try to recreate Root scope definition")
        }
        val rootQualifier = he.b_2.e
        val rootScopeDefinition = he.b_2(rootQualifier, true)
        (scopeRegistry.o as HashMap<Any?, Any?>)[rootQualifier.a] = rootScopeDefinition
        scopeRegistry.q = rootScopeDefinition

        // Root scope
        val rootScopeRegistry = koinApplication.a.o as t1.d_2
        // Both the r slot and the "-Root-" key in p must be free. Either one being taken stops the
        // bootstrap.
        if (rootScopeRegistry.r != null) {
            throw IllegalStateException("Try to recreate Root scope")
        }
        if ((rootScopeRegistry.p as HashMap<Any?, Any?>).containsKey("-Root-")) {
            throw ae.h_2("Scope with id '-Root-' is already created")
        }
        // This finds the definition stored under rootQualifier.a a few lines above. It throws if
        // that entry is absent.
        val scopeDefinition = (rootScopeRegistry.o as HashMap<Any?, Any?>)[rootQualifier.a] as he.b_2?
            ?: throw ae.g_2("No Scope Definition found for qualifer '${rootQualifier.a}'")
        val rootScope = rootScopeRegistry.a("-Root-", scopeDefinition, null)
        (rootScopeRegistry.p as HashMap<Any?, Any?>)["-Root-"] = rootScope
        rootScopeRegistry.r = rootScope

        // Android context
        if ((koinApplication.a.q as ce.c_2).c(level)) {
            (koinApplication.a.q as ce.c_2).b(level, "[init] declare Android Context")
        }
        q.d_2.m(koinApplication.a, listOf(c.e_2.g(false, false, qd.b_2(context), 3)), false, 2)

        // Android logger
        koinApplication.a.q = sd.a_2(level)
        return koinApplication
    }
}
