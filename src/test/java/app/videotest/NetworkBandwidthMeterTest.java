/*
 * Saves a config that gives two different initial bitrate estimates, then builds a bandwidth meter
 * from the adaptive config read back from the settings store. The meter is driven only through
 * StateChangeListener.onNetworkTypeChanged. A change between network types with configured
 * estimates takes that type's estimate and clears the byte counters and the percentile samples.
 * Type 1 only records the type.
 */
package app.videotest;

import static org.junit.Assert.assertEquals;

import app.config.AdaptiveConfig;
import app.config.ConfigResult;
import app.locator.ServiceLocator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video player's bandwidth estimate starts again from the configured value when the network type changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBandwidthMeterTest {

    @Test
    public void aNewNetworkTypeResetsTheEstimateAndItsSamples() throws Exception {
        // The cast assumes the JSON parses to a success result; any other result fails the test
        // with a ClassCastException.
        ServiceLocator.INSTANCE.settingsStore().saveConfig((ConfigResult.Success) ServiceLocator.INSTANCE.getConfigJsonMapper()
                .fromJson("{\"content\":{\"config\":{\"video\":{\"adaptive\":{\"initial_bitrate_estimate_wifi\":7000000,"
                        + "\"initial_bitrate_estimate_lte\":3000000}}}}}"));
        // Read back from the store, so the meter sees the saved values, not values built by hand.
        AdaptiveConfig settings = ServiceLocator.INSTANCE.settingsStore().getMeasurementConfig().getVideoConfig().getAdaptiveConfig();
        NetworkBandwidthMeter meter = new NetworkBandwidthMeter(ServiceLocator.INSTANCE.getContext(), settings);
        StateChangeListener listener = new StateChangeListener(meter);

        // Type 2 takes the 7,000,000 configured under initial_bitrate_estimate_wifi.
        listener.onNetworkTypeChanged(2);
        assertEquals(7_000_000L, meter.getBitrateEstimate());
        // Puts data into both counters and the percentile window, so the reset on the next change
        // can be seen.
        meter.sampleBytesTransferred = 500;
        meter.totalBytesTransferred = 9000;
        meter.slidingPercentile.addSample(10, 1f);

        // Type 5 takes the 3,000,000 configured under initial_bitrate_estimate_lte and empties
        // what was set above.
        listener.onNetworkTypeChanged(5);
        assertEquals(3_000_000L, meter.getBitrateEstimate());
        assertEquals(0L, meter.sampleBytesTransferred);
        assertEquals(0L, meter.totalBytesTransferred);
        assertEquals(0, meter.slidingPercentile.samples.size());

        // no connection and offline types only record the type
        listener.onNetworkTypeChanged(1);
        assertEquals(1, meter.networkType);
        // The estimate from type 5 is left as it was.
        assertEquals(3_000_000L, meter.getBitrateEstimate());
    }
}
