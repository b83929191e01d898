/*
 * Carries one progress update, made of state, playback position and buffered amount, to the
 * listener in a ListenerEntry. The values are fixed at construction, so a later run() reports them
 * as they were when captured.
 */
package app.videotest;

public final class ProgressReporter implements Runnable {
    public final EventDispatcher.ListenerEntry callback;
    public final int state;
    public final long positionMs;
    public final long bufferedMs;

    @Override
    public final void run() {
        this.callback.listener.onProgress(this.state, this.positionMs, this.bufferedMs);
    }

    public ProgressReporter(EventDispatcher.ListenerEntry callback, int state, long positionMs, long bufferedMs) {
        this.callback = callback;
        this.state = state;
        this.positionMs = positionMs;
        this.bufferedMs = bufferedMs;
    }
}
