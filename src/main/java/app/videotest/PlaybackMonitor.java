package app.videotest;

/** Marks a test whose playback is being watched by its progress thread. */
public interface PlaybackMonitor {
}
