/*
 * Queries and maintains stored Tasks. It gives all, pending, running and finished lists, and each
 * task's status, position, times and duration. It also offers next and previous neighbours, lookup
 * by name, a count per TriggerHandler, update, delete and pruning by a time window.
 */
package app.monitor;

import java.util.List;

import app.trigger.TriggerHandler;
import tasks.Task;

public interface TestRepository {
    boolean contains(Task task);

    List<Task> getAll();

    int indexOf(Task task);

    long getStartTime(Task task);

    long latestId();

    int countByMode(TriggerHandler triggerHandler);

    int getStatus(Task task);

    List<Task> getPending();

    long getEndTime(Task task);

    List<Task> getFinished();

    boolean isDone(Task task);

    Task next(Task task);

    Task findByName(String targetName);

    List<Task> getRunning();

    Task previous(Task task);

    int getIndex(Task task);

    void deleteOlderThan(long timeWindow);

    long getDuration(Task task);

    void update(Task task);

    void delete(Task task);

}
