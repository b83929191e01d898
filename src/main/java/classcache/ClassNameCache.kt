/*
 * Memoizes each KClass's Java class name in a concurrent map, so later lookups return the stored
 * string.
 */
package classcache

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object ClassNameCache {
    @JvmField
    val classNameCache: MutableMap<KClass<*>, String> = ConcurrentHashMap()

    @JvmStatic
    fun getJavaClassName(kClass: KClass<*>): String =
        classNameCache.getOrPut(kClass) { kClass.java.name }
}
