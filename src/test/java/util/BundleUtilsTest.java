/*
 * Checks that addBeanDefinition rejects a definition equal to one already in the set unless the
 * new one allows override, in which case it replaces the old one. It also checks that putValue
 * stores under "value", that getTypedValue returns the default for a missing key and throws on a
 * stored value of another type, and that getBinder returns the stored binder.
 */
package util;

import static kotlin.jvm.JvmClassMappingKt.getKotlinClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.Bundle;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import definition.BeanDefinition;
import definition.Kind;
import definition.Options;
import exceptions.DefinitionOverrideException;
import scope.ScopeDefinition;

/** BundleUtils: definitions added with or without override, and typed bundle values. */
@RunWith(RobolectricTestRunner.class)
public class BundleUtilsTest {

    /**
     * Definitions differ only in their value and override flag, yet "b" counts as equal to "a", so
     * equality does not depend on the factory; the second Options argument is the override flag.
     */
    private static BeanDefinition<String> definition(String value, boolean override) {
        return new BeanDefinition<>(ScopeDefinition.ROOT_SCOPE_QUALIFIER, getKotlinClass(String.class), null,
                (scope, params) -> value, Kind.Single, new Options(false, override));
    }

    @Test
    public void anEqualDefinitionReplacesTheOldOneOnlyWithOverride() {
        HashSet<BeanDefinition<?>> definitions = new HashSet<>();
        BundleUtils.addBeanDefinition(definitions, definition("a", false));
        // The rejected add must leave the set unchanged, so the later replacement still finds the
        // "a" definition.
        assertThrows(DefinitionOverrideException.class, () -> BundleUtils.addBeanDefinition(definitions, definition("b", false)));
        BeanDefinition<String> replacement = definition("c", true);
        BundleUtils.addBeanDefinition(definitions, replacement);
        assertEquals(1, definitions.size());
        assertSame(replacement, definitions.iterator().next());
    }

    @Test
    public void bundleValuesAreReadByTypeAndWrittenUnderValue() {
        Bundle bundle = new Bundle();
        // Each putValue overwrites "value": the 2.5 is replaced by 5, which then reads back as the
        // string "5".
        BundleUtils.putValue(bundle, 2.5);
        BundleUtils.putValue(bundle, 5);
        assertEquals("5", BundleUtils.getTypedValue(bundle, "value", String.class, "none"));
        assertEquals("none", BundleUtils.getTypedValue(bundle, "missing", String.class, "none"));
        BundleUtils.putValue(bundle, 7L);
        assertEquals(Long.valueOf(7), BundleUtils.getTypedValue(bundle, "value", Long.class, 0L));
        // After a Long is stored, asking for a String throws instead of converting, and the
        // message names both types.
        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> BundleUtils.getTypedValue(bundle, "value", String.class, "none"));
        assertEquals("Invalid conditional user property field type. 'value' expected [java.lang.String] but was [java.lang.Long]",
                error.getMessage());

        Binder binder = new Binder();
        bundle.putBinder("binder", binder);
        assertSame(binder, BundleUtils.getBinder(bundle, "binder"));
    }
}
