/*
 * Records a start time together with an uptime origin derived from the given uptime.
 */
package app.videotest;

import android.os.SystemClock;

public class TimeStamp
{
    public long startTime;
    public long baseUptime;

    public TimeStamp(long startTime, long uptime)
    {
        this.startTime = startTime;
        // For example, an uptime of 500 passed when uptimeMillis is 8000 gives a baseUptime of
        // 7500.
        this.baseUptime = SystemClock.uptimeMillis() - uptime;
    }
}
