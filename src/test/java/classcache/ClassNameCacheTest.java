/*
 * Turns Map.Entry into a Kotlin class and checks that ClassNameCache gives its Java binary name,
 * with "$" for the nested class, and gives the very same String object on a second call.
 */
package classcache;

import static kotlin.jvm.JvmClassMappingKt.getKotlinClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** ClassNameCache: a class's Java name, computed once. */
public class ClassNameCacheTest {

    @Test
    public void givesTheJavaNameAndKeepsIt() {
        String name = ClassNameCache.getJavaClassName(getKotlinClass(java.util.Map.Entry.class));
        assertEquals("java.util.Map$Entry", name);
        // assertSame checks identity, so a name that is recomputed but equal would fail.
        assertSame(name, ClassNameCache.getJavaClassName(getKotlinClass(java.util.Map.Entry.class)));
    }
}
