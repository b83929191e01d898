/*
 * Checks the dependency-injection container that the Application starts: the global container, its
 * definition registry and root scope, and how modules and scopes are added to it. Each test reads
 * the global container and its registry in setUp, then loads modules, declares scopes or asks for
 * view models, and checks what resolves from which scope. Module loading is tested for eager
 * singles, repeated loads and overrides. Scope creation is tested for the link back to the root.
 * View models are tested with and without a SavedStateHandle, and the container lookup for a
 * component that has its own container against one that does not.
 */
package app.di;

import static kotlin.jvm.JvmClassMappingKt.getKotlinClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.errors.ObjectHolder;
import appsupport.AppUtils;
import definition.BeanDefinition;
import definition.Kind;
import definition.Options;
import exceptions.DefinitionOverrideException;
import koin.registry.DefinitionRegistry;
import module.Module;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.androidx.viewmodel.ext.android.FragmentExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import params.ParametersHolder;
import scope.Scope;
import scope.ScopeDefinition;
import services.DataService;
import values.StringValue;
import xd.KoinComponentHost;
import yd.KoinGlobalContext;

/** The app's DI container, as the Application starts it. */
@RunWith(RobolectricTestRunner.class)
public class KoinAndroidBootstrapTest {
    private ObjectHolder koin;
    private DefinitionRegistry registry;

    @Before
    public void setUp() {
        // This is the global container the app's start set up; its first field holds the
        // definition registry that the tests inspect directly.
        koin = KoinGlobalContext.koin;
        registry = (DefinitionRegistry) koin.first;
    }

    @Test
    public void appStartMakesTheGlobalContainerWithTheContextTheRootScopeAndTheAppModules() {
        Application app = RuntimeEnvironment.getApplication();
        Scope root = registry.getRootScope();
        // The root scope and its definition are both stored under the key "-Root-".
        assertSame(root, ((HashMap<?, ?>) registry.scopes).get("-Root-"));
        assertTrue(root.scopeDefinition.isRoot);
        assertSame(root.scopeDefinition, ((HashMap<?, ?>) registry.definitions).get("-Root-"));
        // The root scope resolves Context to the running Application.
        assertSame(app, root.get(getKotlinClass(Context.class), null, null));
        DataService service = root.get(getKotlinClass(DataService.class), null, null);
        // DataService is a single, so two lookups return the same instance.
        assertSame(service, root.get(getKotlinClass(DataService.class), null, null));
    }

    @Test
    public void loadingModulesRegistersCreatesEagerSinglesSkipsRepeatsAndRefusesSilentOverrides() {
        // A one-element array lets the factory lambda count how many times it built the instance.
        int[] made = {0};
        Module module = new Module(false, false);
        module.declare(getKotlinClass(StringBuilder.class), null, Kind.Single, true, false,
                (scope, params) -> new StringBuilder("eager " + ++made[0]));
        // The definition's first flag is true, and the single is built while the module loads,
        // before any lookup, as the count of 1 shows.
        koin.loadModules(Collections.singletonList(module), true);
        assertEquals(1, made[0]);
        Scope root = registry.getRootScope();
        assertEquals("eager 1", root.get(getKotlinClass(StringBuilder.class), null, null).toString());

        // Loading the same module again logs an error under the "[Koin]" tag and builds nothing,
        // so the count stays 1.
        koin.loadModules(Collections.singletonList(module), true);
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("[Koin]").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertEquals("module '" + module + "' already loaded!", logged.msg);
        assertEquals(1, made[0]);

        Module same = new Module(false, false);
        same.declare(getKotlinClass(StringBuilder.class), null, Kind.Single, false, false, (scope, params) -> new StringBuilder("same"));
        // A second definition for the same type, in a module whose second constructor flag is
        // false, is refused with DefinitionOverrideException, and that module is not marked
        // loaded.
        assertThrows(DefinitionOverrideException.class, () -> koin.loadModules(Collections.singletonList(same), false));
        assertFalse(same.isLoaded);

        // With the module's second flag true, the same definition replaces the loaded one, and the
        // root then resolves the new instance.
        Module override = new Module(false, true);
        override.declare(getKotlinClass(StringBuilder.class), null, Kind.Single, false, false, (scope, params) -> new StringBuilder("override"));
        koin.loadModules(Collections.singletonList(override), false);
        assertEquals("override", root.get(getKotlinClass(StringBuilder.class), null, null).toString());
    }

    @Test
    public void aNewScopeResolvesItsOwnDefinitionsAndTheRootOnesThroughItsLink() {
        StringValue session = new StringValue("session");
        HashSet<BeanDefinition<?>> definitions = new HashSet<>();
        // A factory definition bound to the "session" scope qualifier; it builds a StringBuilder
        // from the id of the scope that asks for it.
        definitions.add(new BeanDefinition<>(session, getKotlinClass(StringBuilder.class), null,
                (scope, params) -> new StringBuilder(scope.id), Kind.Factory, new Options(false, false)));
        // Registering definitions for a scope that has not been declared throws
        // IllegalStateException, so declareScope must come first.
        assertThrows(IllegalStateException.class, () -> registry.registerDefinitions(definitions));

        registry.declareScope(session);
        registry.registerDefinitions(definitions);
        ScopeDefinition definition = ((HashMap<String, ScopeDefinition>) registry.definitions).get("session");
        // Creating "s1" from the session definition gives a scope whose own factory returns "s1".
        Scope scope = registry.createScope("s1", definition, this);
        assertEquals("s1", scope.get(getKotlinClass(StringBuilder.class), null, null).toString());
        // Context is not declared in the session scope, so it resolves through the link to the
        // root, which is the scope's only linked scope.
        assertSame(RuntimeEnvironment.getApplication(), scope.get(getKotlinClass(Context.class), null, null));
        assertEquals(Collections.singletonList(registry.getRootScope()), scope.linkedScopes);
        // The link works in one direction only: the root cannot see the session scope's
        // definition.
        assertThrows(IllegalStateException.class,
                () -> registry.getRootScope().get(getKotlinClass(StringBuilder.class), null, null));
    }

    @Test
    public void aFragmentGetsItsViewModelWithAndWithoutASavedStateHandle() {
        Module module = new Module(false, false);
        // The factory takes both of its arguments from the parameters and gets null for any
        // argument that was not passed.
        module.declare(getKotlinClass(StateViewModel.class), null, Kind.Factory, false, false,
                (scope, params) -> new StateViewModel(params.getOrNull(getKotlinClass(SavedStateHandle.class)),
                        params.getOrNull(getKotlinClass(String.class))));
        koin.loadModules(Collections.singletonList(module), false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment stateful = new Fragment();
        Fragment plain = new Fragment();
        // commitNow attaches both fragments at once, before any view model is requested.
        activity.getSupportFragmentManager().beginTransaction().add(stateful, "a").add(plain, "b").commitNow();

        List<Object> values = new ArrayList<>();
        values.add("given");
        // Passing the fragment as the last argument gives the factory a SavedStateHandle, along
        // with the "given" value from the parameters.
        StateViewModel withState = FragmentExtKt.getViewModel(stateful, stateful, getKotlinClass(StateViewModel.class), null,
                () -> new ParametersHolder(values), stateful);
        assertNotNull(withState.handle);
        assertEquals("given", withState.value);
        // The second request returns the stored instance even without parameters, so the factory
        // does not run again.
        assertSame(withState, FragmentExtKt.getViewModel(stateful, stateful, getKotlinClass(StateViewModel.class), null, null, stateful));

        // With null as the last argument, the factory gets no SavedStateHandle.
        StateViewModel withoutState = FragmentExtKt.getViewModel(plain, plain, getKotlinClass(StateViewModel.class), null, null, null);
        assertNull(withoutState.handle);
    }

    @Test
    public void aComponentGetsItsOwnContainerElseTheGlobalOneElseAnError() {
        ObjectHolder own = new ObjectHolder(14);
        // A component that supplies its own container gets that container, not the global one.
        assertSame(own, AppUtils.getKoinScope(new Host(own)));
        Application app = RuntimeEnvironment.getApplication();
        assertSame(koin, AppUtils.getKoinScope(app));
        // Clearing the global container makes the lookup fail for any component that has no
        // container of its own.
        KoinGlobalContext.koin = null;
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> AppUtils.getKoinScope(app));
        assertEquals("KoinApplication has not been started", error.getMessage());
    }

    /**
     * Holds what the factory passed in, so the tests can see whether a handle and a value arrived.
     */
    public static class StateViewModel extends ViewModel {
        final SavedStateHandle handle;
        final String value;

        StateViewModel(SavedStateHandle handle, String value) {
            this.handle = handle;
            this.value = value;
        }
    }

    /**
     * Carries its own container for the lookup test; the empty callback methods exist only to
     * complete the ComponentCallbacks interface.
     */
    static class Host implements ComponentCallbacks, KoinComponentHost {
        private final ObjectHolder koin;

        Host(ObjectHolder koin) {
            this.koin = koin;
        }

        @Override
        public ObjectHolder getKoin() {
            return koin;
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
        }
    }
}
