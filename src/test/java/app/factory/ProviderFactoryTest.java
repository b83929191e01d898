/*
 * Checks that ProviderFactory builds a different object depending on its id. With 0 it builds a
 * creation context from an application context and two clocks; with another id it builds a schema
 * manager from a database name and a version. Each get reads the providers and builds a new
 * object.
 */
package app.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.inject.Provider;

import storage.SchemaManager;

/** ProviderFactory: the transport's creation context (id 0) and its event database (other ids). */
@RunWith(RobolectricTestRunner.class)
public class ProviderFactoryTest {

    @Test
    public void buildsTheCreationContextOrTheSchemaManagerFreshOnEachCall() {
        Context context = RuntimeEnvironment.getApplication();
        Clock wall = () -> 1L;
        Clock monotonic = () -> 2L;
        Provider<Context> contextProvider = () -> context;
        ProviderFactory creation = new ProviderFactory(contextProvider, () -> wall, () -> monotonic, 0);
        CreationContextFactory made = (CreationContextFactory) creation.get();
        // The values from the three providers are stored as given: the context and both clocks.
        assertSame(context, made.applicationContext);
        assertSame(wall, made.wallClock);
        assertSame(monotonic, made.monotonicClock);
        // Each get creates a new instance, with nothing cached.
        assertNotSame(made, creation.get());

        ProviderFactory schema = new ProviderFactory(contextProvider, () -> "events.db", () -> 7, 1);
        SchemaManager manager = (SchemaManager) schema.get();
        assertEquals("events.db", manager.getDatabaseName());
        // Opening the database applies the version from the third provider, and close releases the
        // database after the check.
        assertEquals(7, manager.getReadableDatabase().getVersion());
        manager.close();
    }
}
