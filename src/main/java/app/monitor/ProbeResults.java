/*
 * Saves TaskDataUsage entries and returns them for one Task or all together.
 */
package app.monitor;

import java.util.List;

import tasks.Task;
import app.model.TaskDataUsage;

public interface ProbeResults {
    List<TaskDataUsage> getResultsFor(Task task);

    List<TaskDataUsage> getAllResults();

    void save(TaskDataUsage usage);
}
