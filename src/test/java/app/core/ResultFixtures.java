/*
 * Builds instances of result classes by reflection with every constructor argument set. fill picks
 * the public constructor with the most parameters and gives each argument a value derived from its
 * 1-based position, unless the caller's map sets it by 0-based index. Nested types are filled the
 * same way, recursively. result builds a plain instance first and reads back the strings it
 * received as job type and endpoint. From those strings it learns which positions hold them, then
 * builds again with the real job type and endpoint placed there.
 */
package app.core;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import job.JobResult;
import model.LatencyInfo;

/** Results with every field set: numbers and texts from the argument's position, nested parts filled alike. */
public final class ResultFixtures {
    private ResultFixtures() {
    }

    /**
     * Constructors whose last parameter is a DefaultConstructorMarker (which Kotlin adds for
     * default arguments) are skipped. On a tie in parameter count, the first one returned by
     * getConstructors is kept. The type needs at least one other public constructor; otherwise
     * primary stays null and the next line throws.
     */
    public static <T> T fill(Class<T> type, Map<Integer, Object> given) throws Exception {
        Constructor<?> primary = null;
        for (Constructor<?> c : type.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            boolean defaults = p.length > 0 && p[p.length - 1].getName().endsWith("DefaultConstructorMarker");
            if (!defaults && (primary == null || p.length > primary.getParameterCount())) {
                primary = c;
            }
        }
        Class<?>[] p = primary.getParameterTypes();
        Object[] args = new Object[p.length];
        for (int i = 0; i < p.length; i++) {
            // containsKey, not a null check, so a map entry can deliberately pass null.
            args[i] = given.containsKey(i) ? given.get(i) : value(p[i], i + 1);
        }
        return type.cast(primary.newInstance(args));
    }

    /**
     * For example, position 5 gives int 5, long 1005, double 5.5, float 5.25, boolean false and
     * string "s5". Any other class is filled recursively, which requires it to have a usable
     * public constructor itself.
     */
    private static Object value(Class<?> c, int i) throws Exception {
        if (c == int.class || c == Integer.class) return i;
        if (c == long.class || c == Long.class) return 1000L + i;
        if (c == double.class || c == Double.class) return i + 0.5;
        if (c == float.class || c == Float.class) return i + 0.25f;
        // Even positions are true and odd ones false, so neighbouring booleans differ.
        if (c == boolean.class || c == Boolean.class) return i % 2 == 0;
        if (c == String.class) return "s" + i;
        // Enums take their second constant, so an enum parameter needs at least two constants.
        if (c.isEnum()) return c.getEnumConstants()[1];
        // The element type is erased at runtime, so every List parameter gets a list holding one
        // filled LatencyInfo.Target.
        if (c == List.class) return List.of(fill(LatencyInfo.Target.class, Map.of()));
        return fill(c, Map.of());
    }

    /** A result of [jobType] bound for [endpoint]; [given] sets other arguments by position. */
    public static <T extends JobResult> T result(Class<T> type, String jobType, String endpoint,
            Map<Integer, Object> given) throws Exception {
        // In the first pass, job type and endpoint are strings "sN", where N is their 1-based
        // position. If getJobType returns "s5", substring(1) gives 5 and the index is 4. This
        // works only when the getters return those arguments unchanged and given does not override
        // them.
        T plain = fill(type, given);
        // Copied into a HashMap because given may be immutable, as Map.of maps are.
        Map<Integer, Object> all = new HashMap<>(given);
        all.put(Integer.parseInt(plain.getJobType().substring(1)) - 1, jobType);
        all.put(Integer.parseInt(plain.getDataEndpoint().substring(1)) - 1, endpoint);
        return fill(type, all);
    }
}
