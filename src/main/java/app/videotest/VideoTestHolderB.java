/*
 * TestObserver that holds a final reference to a VideoTest and adds no methods of its own.
 */
package app.videotest;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

public class VideoTestHolderB implements TestObserver
{
    public final VideoTest videoTest;

    public VideoTestHolderB(VideoTest videoTest)
    {
        this.videoTest = videoTest;
    }
}
