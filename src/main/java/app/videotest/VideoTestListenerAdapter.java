/*
 * LabelListener that copies the start and end labels it receives onto the VideoTest. The download
 * host is dropped, and failure callbacks do nothing.
 */
package app.videotest;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

import listener.LabelListener;

public class VideoTestListenerAdapter implements LabelListener
{

  public final VideoTest videoTest;

  public VideoTestListenerAdapter(VideoTest videoTest)
  {
    this.videoTest = videoTest;
  }

  @Override
  public void onFailure()
  {

  }

  @Override
  public void setLabels(String startLabel, String endLabel, String downloadHost)
  {
      // Both labels are written directly, so a later call overwrites earlier values, and nulls
      // pass through unchanged.
      this.videoTest.startLabel = startLabel;
      this.videoTest.endLabel = endLabel;
  }
}
