package app.monitor;

import job.JobResult;

import java.util.List;

/**
 * Stores JobResult records and finds, counts or deletes them by id.
 */
public interface EventStore {
    List<Long> findIds(String setting);

    int deleteByIds(List<Long> ids);

    boolean exists(long jobId, String event);

    long insert(JobResult result);

    List<String> getNames();

    List<JobResult> findByIds(List<Long> values);

    int countFor(long id);
}
