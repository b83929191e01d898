/*
 * Produces Android JobParameters for a given long job id.
 */
package app.monitor;

import android.app.job.JobParameters;

public interface JobParamsFactory {
    JobParameters paramsFor(long jobId);
}
