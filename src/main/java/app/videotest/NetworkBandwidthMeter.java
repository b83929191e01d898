/*
 * Estimates bandwidth for the video test's ExoPlayer from the player's own network transfers. The
 * player calls the TransferListener methods. onTransferStart opens a sample when the first
 * overlapping stream starts, and onBytesTransferred adds bytes to it. onTransferEnd closes the
 * sample and feeds its bit rate into a sliding percentile, weighted by the square root of the
 * sample's bytes. Once enough time or bytes have added up, the estimate becomes the window's
 * median, and each closed sample is reported to the listeners registered through addEventListener.
 * The constructor also registers a StateChangeListener with the platform's network type observer.
 */
package app.videotest;

import android.content.Context;
import android.os.Handler;

import app.config.AdaptiveConfig;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.NetworkTypeObserver;

import stats.SlidingPercentile;

/**
 * The video test player's bandwidth estimate: the weighted median of the recent transfer rates,
 * starting from the configured estimate for the network type, and started again when the network
 * type changes (see {@link StateChangeListener}).
 */
public class NetworkBandwidthMeter implements BandwidthMeter, TransferListener {
	/**
	 * Until the summed sample time reaches 2000 ms, or the summed bytes reach the threshold below,
	 * the estimate stays at its configured starting value. Whichever is reached first switches it
	 * to the median.
	 */
	private static final int ELAPSED_MILLIS_FOR_ESTIMATE = 2000;
	/**
	 * 512 KiB, i.e. 524288 bytes.
	 */
	private static final int BYTES_TRANSFERRED_FOR_ESTIMATE = 512 * 1024;

	private final AdaptiveConfig settings;
	private final BandwidthMeter.EventListener.EventDispatcher eventDispatcher =
			new BandwidthMeter.EventListener.EventDispatcher();
	/**
	 * Sample start and end times come from elapsedRealtime on this clock.
	 */
	public final Clock clock = Clock.DEFAULT;
	/**
	 * Holds rate samples weighted by the square root of their byte counts, capped at the
	 * configured maximum total weight.
	 */
	public final SlidingPercentile slidingPercentile;
	public boolean resetOnNetworkTypeChange = true;
	public int networkType;
	/**
	 * Number of network transfers open now. Overlapping transfers share one sample, so their bytes
	 * are summed over a common elapsed time.
	 */
	public int streamCount;
	public long sampleStartTimeMs;
	public long sampleBytesTransferred;
	public long totalElapsedTimeMs;
	public long totalBytesTransferred;
	public long bitrateEstimate;
	/**
	 * The estimate last passed to listeners, used to drop reports that carry nothing new.
	 */
	private long lastReportedBitrateEstimate;

	public NetworkBandwidthMeter(Context context, AdaptiveConfig settings) {
		this.settings = settings;
		this.slidingPercentile = new SlidingPercentile(settings.getSlidingWindowMaxWeight());
		// There is no network type yet, so the default branch gives the general configured
		// estimate.
		this.bitrateEstimate = getInitialBitrateEstimate(C.NETWORK_TYPE_UNKNOWN);
		NetworkTypeObserver.getInstance(context).register(new StateChangeListener(this));
	}

	/** The configured starting estimate for a C.NETWORK_TYPE_* value, in bits per second. */
	public long getInitialBitrateEstimate(int type) {
		// For example, C.NETWORK_TYPE_4G maps to the LTE setting. A type not listed here, such as
		// unknown, uses the general estimate.
		switch (type) {
			case C.NETWORK_TYPE_WIFI: return settings.getInitialBitrateEstimateWifi();
			case C.NETWORK_TYPE_2G: return settings.getInitialBitrateEstimate2g();
			case C.NETWORK_TYPE_3G: return settings.getInitialBitrateEstimate3g();
			case C.NETWORK_TYPE_4G: return settings.getInitialBitrateEstimateLte();
			case C.NETWORK_TYPE_5G_SA: return settings.getInitialBitrateEstimate5gSa();
			case C.NETWORK_TYPE_5G_NSA: return settings.getInitialBitrateEstimate5gNsa();
			default: return settings.getInitialBitrateEstimate();
		}
	}

	public void maybeNotifyBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
		// Skipped only when there is no time, no bytes and an estimate equal to the last one
		// reported.
		if (elapsedMs == 0 && bytesTransferred == 0 && bitrateEstimate == lastReportedBitrateEstimate) {
			return;
		}
		lastReportedBitrateEstimate = bitrateEstimate;
		eventDispatcher.bandwidthSample(elapsedMs, bytesTransferred, bitrateEstimate);
	}

	@Override
	public synchronized long getBitrateEstimate() {
		return bitrateEstimate;
	}

	@Override
	public TransferListener getTransferListener() {
		return this;
	}

	@Override
	public void addEventListener(Handler eventHandler, EventListener eventListener) {
		eventDispatcher.addListener(eventHandler, eventListener);
	}

	@Override
	public void removeEventListener(EventListener eventListener) {
		eventDispatcher.removeListener(eventListener);
	}

	@Override
	public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
	}

	@Override
	public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
		// Transfers not flagged as network ones are left out of every count.
		if (!isNetwork) {
			return;
		}
		// Only the first of overlapping streams starts the sample clock. Later starts just raise
		// the count.
		if (streamCount == 0) {
			sampleStartTimeMs = clock.elapsedRealtime();
		}
		streamCount++;
	}

	@Override
	public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
		if (isNetwork) {
			sampleBytesTransferred += bytes;
		}
	}

	@Override
	public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
		// An end with no recorded start is ignored, which keeps streamCount from going below zero.
		if (!isNetwork || streamCount == 0) {
			return;
		}
		long nowMs = clock.elapsedRealtime();
		// Example: a sample started at 10000 ms and ended at 11000 ms gives 1000 ms.
		int sampleElapsedTimeMs = (int) (nowMs - sampleStartTimeMs);
		totalElapsedTimeMs += sampleElapsedTimeMs;
		totalBytesTransferred += sampleBytesTransferred;
		// With zero elapsed time no rate can be computed, so the sample's start time and bytes
		// stay open.
		if (sampleElapsedTimeMs > 0) {
			// Bytes times 8000 over ms gives bits per second. For example, 250000 bytes in 1000 ms
			// gives 2,000,000 bps.
			float bitsPerSecond = (sampleBytesTransferred * 8000f) / sampleElapsedTimeMs;
			// The weight for 250000 bytes is sqrt(250000) = 500, so larger samples count more, but
			// less than in proportion to their size.
			slidingPercentile.addSample((int) Math.sqrt(sampleBytesTransferred), bitsPerSecond);
			// The totals only grow, so once either threshold is passed, every later sample updates
			// the estimate.
			if (totalElapsedTimeMs >= ELAPSED_MILLIS_FOR_ESTIMATE
					|| totalBytesTransferred >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
				bitrateEstimate = (long) slidingPercentile.getPercentile(0.5f);
			}
			// Reported after each closed sample, with that sample's time and bytes and the current
			// estimate.
			maybeNotifyBandwidthSample(sampleElapsedTimeMs, sampleBytesTransferred, bitrateEstimate);
			// The next sample starts now, for any streams still open.
			sampleStartTimeMs = nowMs;
			sampleBytesTransferred = 0;
		}
		// The count drops even when the elapsed time was zero.
		streamCount--;
	}
}
