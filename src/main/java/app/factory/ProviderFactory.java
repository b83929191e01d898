/*
 * Builds one of two objects on demand from three injected providers, with the choice fixed by the
 * id given at construction. Each get call reads every provider again and constructs a new
 * instance. Id 0 yields a CreationContextFactory from a context and two clocks. Any other id
 * yields a SchemaManager.
 */
package app.factory;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

import storage.SchemaManager;

public final class ProviderFactory implements Provider {
    public final int id;
    public final Provider<Context> contextProvider;
    public final Provider<Clock> firstProvider;
    public final Provider<Clock> secondProvider;

    public ProviderFactory(Provider contextProvider, Provider firstProvider, Provider secondProvider, int id) {
        this.id = id;
        // Both branches store the same three providers, so the id only changes which object get
        // builds.
        if (id != 1) {
            this.contextProvider = contextProvider;
            this.firstProvider = firstProvider;
            this.secondProvider = secondProvider;
            return;
        }
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    @Override
    public Object get() {
        switch (id) {
            case 0:
                // The casts run at call time, so providers of other types make this throw
                // ClassCastException.
                return new CreationContextFactory((Context)contextProvider.get(), (Clock)firstProvider.get(), (Clock)secondProvider.get());
            default:
                // In this mode the providers deliver a name and a version instead of clocks.
                return new SchemaManager(contextProvider.get(), (String) (Object) firstProvider.get(), (Integer) (Object) secondProvider.get());
        }
    }
}
