/*
 * Exercises the generic DataSource against the app's database, using the module's key-value table
 * and a task table named "dao_test" that is created before each test. Rows are written through
 * each Table's toContentValues and read back as entities, so every check covers both the table
 * mapping and the query the data source builds. The tests cover replace-on-insert, returned row
 * ids, updates, filtered and distinct reads, and each kind of delete, including empty id or value
 * lists.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import app.entity.KeyValueEntity;
import app.entity.TaskEntity;
import app.locator.ServiceLocator;
import app.storage.DataSource;
import app.storage.Table;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The generic table access the stores rest on, in the database the app's start opens; the task rows go to a
 * table of their own, as the SDK's task tables are in use by its scheduler.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteTableDaoTest {
    private final DatabaseModule module = ServiceLocator.INSTANCE.getDatabaseModule();
    private final DataSource dao = module.getDataSource();
    private final Table<TaskEntity> tasks = new TaskTable("dao_test");

    @Before
    public void createTable() {
        // Runs the table's create statement on the writable database before each test, so every
        // test inserts into a task table that exists.
        ServiceLocator.INSTANCE.getDatabaseHelper().getWritableDatabase().execSQL(tasks.createStatement());
    }

    @Test
    public void insertReplacesOnConflictAndGivesTheRowIdForUpdatesAndLookups() {
        Table<KeyValueEntity> settings = module.getKeyValueTable();
        // Two inserts with the same key leave one row holding the later value, so an insert
        // replaces a conflicting row instead of failing or adding a second row.
        dao.insert(settings, settings.toContentValues(new KeyValueEntity("dao_key", "v1")));
        dao.insert(settings, settings.toContentValues(new KeyValueEntity("dao_key", "v2")));
        assertEquals(List.of(new KeyValueEntity("dao_key", "v2")), dao.queryAll(settings, List.of("id"), List.of("dao_key")));

        long first = insert("a", "manual", 1L);
        long second = insert("b", "periodic", 2L);
        // Insert returns the new row's id, and two inserts in a row get consecutive ids; the
        // lookups and updates below use these ids.
        assertEquals(first + 1, second);
        assertEquals("b", dao.queryById(tasks, second).getName());
        // Looking up an id that has no row gives null rather than throwing.
        assertNull(dao.queryById(tasks, 99L));

        ContentValues renamed = tasks.toContentValues(new TaskEntity(second, "c", "periodic", 2L));
        // Update returns the number of rows it changed: 1 for the existing id and 0 for an id with
        // no row.
        assertEquals(1L, dao.update(tasks, renamed, second));
        assertEquals(0L, dao.update(tasks, renamed, 99L));
        // A null first argument with empty column and value lists reads every row, here in
        // insertion order.
        assertEquals(List.of("a", "c"), names(dao.query(tasks, null, List.of(), List.of())));
        // Columns and values pair by position, and the value "2" matches the stored time 2, so
        // only the renamed periodic row comes back.
        assertEquals(List.of("c"), names(dao.queryAll(tasks, List.of("type", "time_in_millis"), List.of("periodic", "2"))));
    }

    @Test
    public void distinctValuesAndIdsComeOnceEach() {
        long a = insert("a", "manual", 1L);
        insert("a", "manual", 2L);
        long b = insert("b", "periodic", 3L);
        // queryStrings returns each distinct value of the column once, so the two rows named "a"
        // give one entry.
        assertEquals(List.of("a", "b"), dao.queryStrings(tasks, "name"));
        assertEquals(List.of(b), dao.queryIds(tasks, "id", List.of("type"), List.of("periodic")));
        // With no filter every id comes back, including a + 1, the second "a" row, whose id was
        // not kept.
        assertEquals(List.of(a, a + 1, b), dao.queryIds(tasks, "id", List.of(), List.of()));
    }

    @Test
    public void deletesOnlyTheRowsNamed() {
        long a = insert("a", "manual", 1L);
        long b = insert("b", "manual", 5L);
        long c = insert("c", "periodic", 9L);
        // Empty id or value lists delete nothing and return 0, and the count below shows that all
        // three rows remain.
        assertEquals(0, dao.deleteByIds(tasks, Collections.emptyList()));
        assertEquals(0, dao.deleteWhereIn(tasks, "name", Collections.emptyList()));
        assertEquals(3, dao.query(tasks, null, List.of(), List.of()).size());

        // strictly older: the row at the threshold stays
        assertEquals(1, dao.deleteOlderThan(tasks, 5L));
        // Row a was already removed by the threshold delete, so of a and b only b is removed and
        // the count is 1.
        assertEquals(1, dao.deleteByIds(tasks, List.of(a, b)));
        // Values that match no row, such as "x", are ignored, so only c is removed.
        assertEquals(1, dao.deleteWhereIn(tasks, "name", List.of("c", "x")));
        // The table is empty by now, so deleteAll returns 0 and the read finds no rows; the sum is
        // 0 only when both are 0.
        assertEquals(0, dao.deleteAll(tasks) + dao.query(tasks, null, List.of(), List.of()).size());
        assertNull(dao.queryById(tasks, c));
    }

    private long insert(String name, String type, long time) {
        // The tests never use the 0 passed as the id; they use the id the insert returns.
        return dao.insert(tasks, tasks.toContentValues(new TaskEntity(0L, name, type, time)));
    }

    private static List<String> names(List<TaskEntity> rows) {
        return rows.stream().map(TaskEntity::getName).collect(java.util.stream.Collectors.toList());
    }
}
