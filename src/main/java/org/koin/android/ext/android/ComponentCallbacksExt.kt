package org.koin.android.ext.android

import android.content.ComponentCallbacks
import appsupport.AppUtils
import koin.registry.DefinitionRegistry
import params.ParametersHolder
import qualifier.Qualifier

/** Resolves T on first use from the root scope of the component's container. */
inline fun <reified T : Any> ComponentCallbacks.inject(
    qualifier: Qualifier? = null,
    noinline parameters: (() -> ParametersHolder?)? = null
): Lazy<T> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    (AppUtils.getKoinScope(this).first as DefinitionRegistry).getRootScope().get<T>(T::class, qualifier, parameters)
}
