/*
 * Takes tasks in, and removes them by id or all together.
 */
package app.monitor;

import tasks.Task;

public interface JobStore {
    void add(Task task);

    boolean remove(long id);

    void clear();
}
