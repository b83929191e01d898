/*
 * Resets one of two bandwidth meters when the network type changes. The constructor used fixes
 * kind and target, and onNetworkTypeChanged casts target to match. Both branches run the same
 * steps under the meter's lock. They record the new type and, for a concrete type, reseed the
 * bitrate estimate from that type's initial value. They then pass the partial sample to
 * maybeNotifyBandwidthSample and zero the byte, time and percentile state, so the estimate
 * restarts for the new network.
 */
package app.videotest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.NetworkTypeObserver;

import stats.SlidingPercentile;

public final class StateChangeListener implements NetworkTypeObserver.Listener {
    /**
     * Selects the switch branch: 0 means NetworkBandwidthMeter, and any other value is treated as
     * PlayerBandwidthMeter.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onNetworkTypeChanged(int newNetworkType) {
        switch (this.kind) {
            case 0:
                NetworkBandwidthMeter networkMeter = (NetworkBandwidthMeter) this.target;
                // Holding the meter's monitor makes this read-check-reset sequence atomic with
                // respect to other code synchronized on the same meter.
                synchronized (networkMeter) {
                    int previousType = networkMeter.networkType;
                    // The update happens only on a real change, and only from an unknown type
                    // unless resetOnNetworkTypeChange is set.
                    if ((previousType == C.NETWORK_TYPE_UNKNOWN || networkMeter.resetOnNetworkTypeChange) && previousType != newNetworkType) {
                        networkMeter.networkType = newNetworkType;
                        // Unknown, offline and other types only record the new type; estimates and
                        // history stay.
                        if (newNetworkType != C.NETWORK_TYPE_OFFLINE && newNetworkType != C.NETWORK_TYPE_UNKNOWN && newNetworkType != C.NETWORK_TYPE_OTHER) {
                            // The new type's initial bitrate replaces the old estimate before the
                            // sample is reported, so the notification below carries the reseeded
                            // value.
                            networkMeter.bitrateEstimate = networkMeter.getInitialBitrateEstimate(newNetworkType);
                            long nowMs = networkMeter.clock.elapsedRealtime();
                            int sampleElapsedMs = 0;
                            if (networkMeter.streamCount > 0) {
                                // Elapsed time counts only while streams are active. For example,
                                // a sample started at 10000 ms with now at 12500 ms and one stream
                                // gives 2500; with no streams it gives 0.
                                sampleElapsedMs = (int)(nowMs - networkMeter.sampleStartTimeMs);
                            }
                            // The partial sample's bytes and time are passed on before the
                            // counters below are zeroed.
                            networkMeter.maybeNotifyBandwidthSample(sampleElapsedMs, networkMeter.sampleBytesTransferred, networkMeter.bitrateEstimate);
                            // The next sample starts now, so time spent on the previous network is
                            // not counted against the new one.
                            networkMeter.sampleStartTimeMs = nowMs;
                            networkMeter.sampleBytesTransferred = 0;
                            networkMeter.totalBytesTransferred = 0;
                            networkMeter.totalElapsedTimeMs = 0;
                            SlidingPercentile percentile = networkMeter.slidingPercentile;
                            // Clearing the samples and resetting order, index and weight empties
                            // the percentile, so samples from the old network stop influencing the
                            // estimate.
                            percentile.samples.clear();
                            percentile.sortOrder = -1;
                            percentile.nextSampleIndex = 0;
                            percentile.totalWeight = 0;
                        }
                    }
                }
                break;
            default:
                // Identical steps to case 0, applied to a PlayerBandwidthMeter. A change to one
                // branch needs the same change in the other.
                PlayerBandwidthMeter playerMeter = (PlayerBandwidthMeter) this.target;
                synchronized (playerMeter) {
                    int previousType = playerMeter.networkType;
                    // For example, UNKNOWN to WIFI passes; WIFI to CELLULAR passes only when
                    // resetOnNetworkTypeChange is true; the same type twice never passes.
                    if ((previousType == C.NETWORK_TYPE_UNKNOWN || playerMeter.resetOnNetworkTypeChange) && previousType != newNetworkType) {
                        playerMeter.networkType = newNetworkType;
                        // OFFLINE, UNKNOWN and OTHER only record the type and keep the current
                        // estimate and history.
                        if (newNetworkType != C.NETWORK_TYPE_OFFLINE && newNetworkType != C.NETWORK_TYPE_UNKNOWN && newNetworkType != C.NETWORK_TYPE_OTHER) {
                            playerMeter.bitrateEstimate = playerMeter.getInitialBitrateEstimate(newNetworkType);
                            long nowMs = playerMeter.clock.elapsedRealtime();
                            int sampleElapsedMs = 0;
                            if (playerMeter.streamCount > 0) {
                                sampleElapsedMs = (int)(nowMs - playerMeter.sampleStartTimeMs);
                            }
                            playerMeter.maybeNotifyBandwidthSample(sampleElapsedMs, playerMeter.sampleBytesTransferred, playerMeter.bitrateEstimate);
                            playerMeter.sampleStartTimeMs = nowMs;
                            playerMeter.sampleBytesTransferred = 0;
                            playerMeter.totalBytesTransferred = 0;
                            playerMeter.totalElapsedTimeMs = 0;
                            SlidingPercentile percentile = playerMeter.slidingPercentile;
                            percentile.samples.clear();
                            percentile.sortOrder = -1;
                            percentile.nextSampleIndex = 0;
                            percentile.totalWeight = 0;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sets kind 0, routing changes to the NetworkBandwidthMeter branch.
     */
    public StateChangeListener(NetworkBandwidthMeter networkMeter) {
        this.kind = 0;
        this.target = networkMeter;
    }

    /**
     * Sets kind 1, routing changes to the PlayerBandwidthMeter branch.
     */
    public StateChangeListener(PlayerBandwidthMeter playerMeter) {
        this.kind = 1;
        this.target = playerMeter;
    }
}
