package measurement;

import y7.ClockProvider;

/** Something that knows how long a measurement has run, with the recorder of its events. */
public abstract class DurationTracker {
	public final ClockProvider clockProvider;

	protected DurationTracker(ClockProvider clockProvider) {
		this.clockProvider = clockProvider;
	}

	public abstract long getDuration();
}
