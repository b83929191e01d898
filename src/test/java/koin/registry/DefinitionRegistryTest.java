/*
 * Checks that DefinitionRegistry.get builds a new DefaultScheduler from its five providers on each
 * call. Each provider comes from counting, which bumps one shared counter per call and returns an
 * interface proxy whose methods all return null. Two get calls must therefore produce ten provider
 * calls.
 */
package koin.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

/** DefinitionRegistry's provider role: the transport scheduler. */
public class DefinitionRegistryTest {

    @SuppressWarnings("unchecked")
    static <T> Provider<T> counting(Class<T> type, AtomicInteger calls) {
        // Proxy.newProxyInstance accepts only interface types, so each type passed to counting
        // must be one. A new proxy is created on every provider call, so no two calls return the
        // same object.
        return () -> {
            calls.incrementAndGet();
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null);
        };
    }

    @Test
    public void theSchedulerIsBuiltFreshFromItsProvidersOnEachCall() {
        AtomicInteger calls = new AtomicInteger();
        DefinitionRegistry provider = new DefinitionRegistry(counting(Executor.class, calls), counting(BackendRegistry.class, calls),
                counting(WorkScheduler.class, calls), counting(EventStore.class, calls), counting(SynchronizationGuard.class, calls));
        Object first = provider.get();
        Object second = provider.get();
        assertTrue(first instanceof DefaultScheduler);
        assertNotSame(first, second);
        // Ten is five providers times two get calls: each get reads every provider once, so
        // nothing is cached between calls.
        assertEquals(10, calls.get());
    }
}
