package app.videotest;

/** Hands playback progress to a listener (through {@link ProgressReporter}). */
public final class EventDispatcher {
	public interface ProgressListener {
		void onProgress(int state, long positionMs, long bufferedMs);
	}

	public static final class ListenerEntry {
		public final ProgressListener listener;

		public ListenerEntry(ProgressListener listener) {
			this.listener = listener;
		}
	}
}
