/*
 * Installs a new PlaybackMonitor on the owning VideoTest, then reports state 4 until the owner's
 * running flag goes false, blocking this thread meanwhile.
 */
package app.videotest;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

import util.ThreadUtils;

public class MonitorTask implements Runnable {
    public final VideoTest owner;

    public MonitorTask(VideoTest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The monitor is replaced even when running is already false, in which case the loop never
        // runs.
        this.owner.monitor = new PlaybackMonitor() {};
        // Report state once per second while the test is running.
        while (this.owner.running) {
            this.owner.notifyState(4, null);
            ThreadUtils.sleep(1000L);
        }
    }
}
