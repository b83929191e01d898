package c

import module.Module

object ModuleDsl {
    /**
     * Builds a module and runs its declaration on it. Bit 1 of mask leaves createdAtStart at its
     * default (false), bit 2 does the same for override.
     */
    @JvmStatic
    fun module(createdAtStart: Boolean, override: Boolean, declaration: (Module) -> Unit, mask: Int): Module {
        val module = Module(createdAtStart && mask and 1 == 0, override && mask and 2 == 0)
        declaration(module)
        return module
    }
}
