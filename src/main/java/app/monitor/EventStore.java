/*
 * Stores JobResult records under long ids, looked up by task name or task id and fetched or
 * deleted in bulk.
 */
package app.monitor;

import job.JobResult;

import java.util.List;

public interface EventStore {
    List<Long> findIds(String taskName);

    int deleteByIds(List<Long> ids);

    boolean exists(long taskId, String jobType);

    long insert(JobResult result);

    List<String> getNames();

    List<JobResult> findByIds(List<Long> ids);

    int countFor(long taskId);
}
