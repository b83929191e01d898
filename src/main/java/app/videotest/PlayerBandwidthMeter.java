package app.videotest;

import android.content.Context;

import app.config.AdaptiveConfig;

/** The bandwidth meter under the name the player's own listener uses. */
public class PlayerBandwidthMeter extends NetworkBandwidthMeter {
	public PlayerBandwidthMeter(Context context, AdaptiveConfig settings) {
		super(context, settings);
	}
}
