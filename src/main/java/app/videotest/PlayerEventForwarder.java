package app.videotest;

import java.io.Serializable;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

public class PlayerEventForwarder implements Serializable, com.google.android.exoplayer2.x_2.d_2
{
    public VideoTest videoTest;

    public PlayerEventForwarder(VideoTest videoTest)
    {
        this.videoTest = videoTest;
    }

    /**
     * The first rendered frame is forwarded to the test.
     */
    @Override
    public void d0()
    {
        this.videoTest.onFirstFrameRendered();
    }

    /**
     * Width and height are dropped; size changes never reach the test.
     */
    @Override
    public void n0(int width, int height) {
        // Intentionally ignored.
    }
}
