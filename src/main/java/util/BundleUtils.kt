/*
 * Static helpers exposed to Java through @JvmStatic and @JvmField: adding dependency definitions
 * to a set with override handling, reading a binder from a Bundle on old and new API levels,
 * starting a suspending block directly inside a scope coroutine, and reading or writing typed
 * Bundle values. The only shared state is the cached reflective getIBinder method, which getBinder
 * fills on first use below API 18 and reuses afterwards.
 */
package util

import android.os.Bundle
import android.os.IBinder
import com.google.android.exoplayer2.util.Log
import coroutines.COMPLETING_WAITING_CHILDREN
import coroutines.CompletedExceptionally
import coroutines.RECOVER_STACK_TRACES
import coroutines.unboxState
import definition.BeanDefinition
import exceptions.DefinitionOverrideException
import platform.AndroidVersion
import scopes.ScopeCoroutine
import scopes.recoverFromStackFrame
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

internal object BundleUtils {
    // Cached reflective handle for Bundle.getIBinder, used below API 18
    @JvmField
    var getIBinderMethod: Method? = null

    // Adds a definition to the set, reacting to override collisions
    @JvmStatic
    fun addBeanDefinition(definitions: HashSet<BeanDefinition<*>>, bean: BeanDefinition<*>) {
        // add returns false when an equal definition, by BeanDefinition's equals and hashCode, is
        // already in the set.
        val added = definitions.add(bean)
        // Manage override case
        if (!added && !bean.options.allowOverride) {
            throw DefinitionOverrideException("Definition '$bean' try to override existing definition." +
                    " Please use override option to fix it")
        } else if (!added && bean.options.allowOverride) {
            // Replace the existing definition
            definitions.remove(bean)
            // The removal is needed because HashSet.add keeps an existing equal element; only
            // after it is gone does the new bean take its slot.
            definitions.add(bean)
        }
    }

    @JvmStatic
    fun getBinder(bundle: Bundle, key: String?): IBinder? {
        // API 18 and above use the public method; older versions go through reflection.
        if (AndroidVersion.sdkInt >= 18) {
            return bundle.getBinder(key)
        } else {
            var value: IBinder? = null
            if (getIBinderMethod == null) {
                try {
                    getIBinderMethod = Bundle::class.java.getMethod("getIBinder", String::class.java)
                    getIBinderMethod!!.isAccessible = true
                } catch (e: NoSuchMethodException) {
                    Log.i("BundleUtil", "Failed to retrieve getIBinder method", e)
                    // Nothing is cached on failure, so each later call repeats the lookup and
                    // returns null again.
                    return null
                }
            }
            // Invocation failures are logged and fall through with value still null.
            try {
                value = getIBinderMethod!!.invoke(bundle, key) as IBinder?
            } catch (e: InvocationTargetException) {
                Log.i("BundleUtil", "Failed to invoke getIBinder via reflection", e)
            } catch (e: IllegalAccessException) {
                Log.i("BundleUtil", "Failed to invoke getIBinder via reflection", e)
            } catch (e: IllegalArgumentException) {
                Log.i("BundleUtil", "Failed to invoke getIBinder via reflection", e)
            }

            return value
        }
    }

    // Starts the block undispatched in the scope coroutine; returns COROUTINE_SUSPENDED or the unboxed result
    @JvmStatic
    fun <T, R> runSuspending(coroutine: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
        // The parent job is attached before the block runs, so the coroutine is linked to its
        // parent before any result is recorded.
        coroutine.initParentJob()
        val result = try {
            // The suspend lambda is called as a plain function with the coroutine as its
            // continuation, so it starts on the current thread without dispatch; a throw becomes a
            // CompletedExceptionally result instead of escaping.
            @Suppress("UNCHECKED_CAST")
            (block as (R, Continuation<T>) -> Any?).invoke(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        val state = coroutine.makeCompletingOnce(result)
        // A result that must wait for child coroutines is reported as suspended too, and
        // completion arrives later through the continuation.
        if (state === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }
        if (state is CompletedExceptionally) {
            val exception = state.cause
            val continuation = coroutine.uCont
            // When stack trace recovery is on and the continuation is a stack frame, the rethrown
            // exception is rebuilt against that frame.
            throw if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame) recoverFromStackFrame(exception, continuation) else exception
        }
        return unboxState(state)
    }

    @JvmStatic
    fun <T> getTypedValue(params: Bundle, key: String?, type: Class<T>, default: T): T {
        @Suppress("UNCHECKED_CAST")
        return when (val value = params[key]) {
            // A missing key or a stored null returns default.
            null -> default
            else -> {
                // Subtypes are accepted; a mismatch, such as an Integer requested as Long, throws
                // IllegalStateException through error.
                if (type.isAssignableFrom(value.javaClass)) value as T else {
                    error(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", key, type.canonicalName, value.javaClass.canonicalName))
                }
            }
        }
    }

    @JvmStatic
    fun putValue(params: Bundle, value: Any) {
        // Only Double and Long keep their type; any other value, such as an Int 5, is stored as
        // the string "5", always under the key "value".
        when (value) {
            is Double -> params.putDouble("value", value)
            is Long -> params.putLong("value", value)
            else -> params.putString("value", value.toString())
        }
    }
}
