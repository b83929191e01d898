/*
 * Same delegation as DurationProvider: getDuration is overridden to return the wrapped VideoTest's
 * duration, and the clock provider goes to the superclass.
 */
package app.videotest;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

import y7.ClockProvider;
import measurement.DurationTracker;

public class DurationSource extends DurationTracker
{
    public final VideoTest videoTest;

    public DurationSource(VideoTest videoTest, ClockProvider clockProvider)
    {
        super(clockProvider);
        this.videoTest = videoTest;
    }

    @Override
    public long getDuration()
    {
        return this.videoTest.getDuration();
    }
}
