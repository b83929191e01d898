/*
 * ExoPlayer listener that forwards each first rendered frame to VideoTest.onFirstFrameRendered.
 * Surface size changes are dropped, and other Player.Listener callbacks keep their default no-op
 * bodies.
 */
package app.videotest;

import java.io.Serializable;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

public class PlayerEventForwarder implements Serializable, com.google.android.exoplayer2.Player.Listener
{
    public VideoTest videoTest;

    public PlayerEventForwarder(VideoTest videoTest)
    {
        this.videoTest = videoTest;
    }

    @Override
    public void onRenderedFirstFrame()
    {
        this.videoTest.onFirstFrameRendered();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        // Intentionally ignored.
    }
}
