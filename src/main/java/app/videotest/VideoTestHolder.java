/*
 * TestObserver that holds a final reference to a VideoTest and adds no methods of its own.
 */
package app.videotest;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

public class VideoTestHolder implements TestObserver
{
    public final VideoTest videoTest;

    public VideoTestHolder(VideoTest videoTest)
    {
        this.videoTest = videoTest;
    }
}
