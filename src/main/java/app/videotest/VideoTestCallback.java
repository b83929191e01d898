/*
 * Callbacks a client implements to follow a video test through to its final VideoTestMeasurement.
 * They include playback state changes, progress as played milliseconds, errors and free-text
 * messages.
 */
package app.videotest;

import com.raltatia.sdk.common.measurements.videotest.VideoTestMeasurement;

public interface VideoTestCallback
{
    void onStart();

    void onError(String error);

    void onResume();

    void onPause();

    void onBuffering();

    void onProgress(long playedDurationMillis);

    void onStop();

    void onResult(VideoTestMeasurement measurement);

    void onMessage(String message);

    void onReady();

    void onEvent(VideoMeasurementInfo videoInfo);

}
