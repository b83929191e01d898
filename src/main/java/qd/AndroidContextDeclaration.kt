package qd

import android.content.Context
import module.Module

/** The Android context module's declaration: the context as a single of the root scope. */
class AndroidContextDeclaration(private val context: Context) : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single<Context> { context }
    }
}
