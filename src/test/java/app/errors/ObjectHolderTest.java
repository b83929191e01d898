/*
 * Checks two behaviours of ObjectHolder: a dependency graph that orders nodes and reuses lists,
 * and nested script scopes that bind and look up names. The graph maps each node to the list of
 * nodes it depends on, and its sort walks that map from a start node into an output list. Scopes
 * are created from a parent with createChild, read names through their parents, and evaluate value
 * lists in order.
 */
package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.ThroughputTestRunner;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import script.ControlSignal;
import script.Value;
import script.ValueList;

/** The library parts merged into ObjectHolder: the dependency graph (kind 1) and the script scopes (kind 3). */
@RunWith(RobolectricTestRunner.class)
public class ObjectHolderTest {

    /**
     * Adds a node and maps it to a list, taken from the graph's pool, of the nodes it depends on;
     * after this the map owns the list.
     */
    @SuppressWarnings("unchecked")
    private static void dependsOn(ObjectHolder graph, String node, String... dependencies) {
        graph.addNode(node);
        ArrayList<Object> list = graph.acquireList();
        list.addAll(Arrays.asList(dependencies));
        ((SimpleArrayMap<Object, Object>) graph.second).put(node, list);
    }

    @Test
    public void theGraphSortsNodesAfterTheirDependenciesOnceEachAndRejectsCycles() {
        ObjectHolder graph = new ObjectHolder(1);
        dependsOn(graph, "app", "ui", "sdk");
        dependsOn(graph, "ui", "core");
        dependsOn(graph, "sdk", "core");
        graph.addNode("core");
        ArrayList<Object> sorted = new ArrayList<>();
        // The sort places each node after its dependencies, and core, which both ui and sdk need,
        // appears only once.
        graph.sortDependencies("app", sorted, new HashSet<>());
        assertEquals(Arrays.asList("core", "ui", "sdk", "app"), sorted);

        // The edge core -> app closes the loop app -> ui -> core -> app, so the sort throws.
        dependsOn(graph, "core", "app");
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> graph.sortDependencies("app", new ArrayList<>(), new HashSet<>()));
        assertEquals("This graph contains cyclic dependencies", error.getMessage());

        ArrayList<Object> list = graph.acquireList();
        list.add("x");
        // Releasing a list empties it and returns it to the pool, and the next acquire hands out
        // that same instance.
        graph.releaseList(list);
        ArrayList<Object> reused = graph.acquireList();
        assertSame(list, reused);
        assertTrue(reused.isEmpty());
    }

    @Test
    public void scriptScopesResolveThroughParentsAndWriteWhereTheCodeSays() {
        ObjectHolder global = new ObjectHolder(null, new ThroughputTestRunner());
        Value one = new Value(1);
        Value two = new Value(2);
        global.declare("x", one);
        ObjectHolder child = global.createChild();
        // A name missing from the child is read from its parent, and a name found in neither
        // throws.
        assertSame(one, child.lookup("x"));
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> child.lookup("y"));
        assertEquals("y is not defined", error.getMessage());

        // assign writes to the ancestor that defines the name, declare to the scope itself
        child.assign("x", two);
        assertSame(two, global.lookup("x"));
        child.declare("x", one);
        assertSame(one, child.lookup("x"));
        assertSame(two, global.lookup("x"));
        // Assigning a name that no scope defines creates it in the assigning scope, not in the
        // global one.
        child.assign("z", one);
        assertTrue(child.isDefined("z"));
        assertFalse(global.isDefined("z"));

        // null removes the scope's own binding, so the parent's shows again
        child.declare("x", null);
        assertSame(two, child.lookup("x"));
    }

    @Test
    public void evaluateAllStopsAtTheFirstControlSignalAndGivesUndefinedForNothing() {
        ObjectHolder scope = new ObjectHolder(null, new ThroughputTestRunner());
        // An empty list evaluates to UNDEFINED.
        assertSame(Value.UNDEFINED, scope.evaluateAll(new ValueList(new ArrayList<>())));

        ControlSignal signal = new ControlSignal("return", new Value("done"));
        List<Value> inner = Arrays.asList(new Value(1), signal, new Value(3));
        Value last = new Value("last");
        // Evaluation descends into the nested list and returns the signal as soon as it meets it,
        // so 3 and last are never reached.
        assertSame(signal, scope.evaluateAll(new ValueList(Arrays.asList(new Value(0), new ValueList(inner), last))));
        // Without a signal, the result is the last value evaluated.
        assertSame(last, scope.evaluateAll(new ValueList(Arrays.asList(new Value(0), last))));
        // A plain value evaluates to itself.
        assertSame(last, scope.evaluate(last));
    }
}
