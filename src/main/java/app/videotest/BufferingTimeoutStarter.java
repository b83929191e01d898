/*
 * Arms the buffering timeout on the shared VideoTest. A CountDownTimer counts down from
 * bufferingTimeoutMs in one-second ticks. When it expires, it logs TIMEOUT_BUFFERING, sets
 * timeoutReason to 2, stops the test and reports the timeout.
 */
package app.videotest;

import android.os.CountDownTimer;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

public class BufferingTimeoutStarter implements Runnable
{
    public final VideoTest videoTest;

    public BufferingTimeoutStarter(VideoTest videoTest)
    {
        this.videoTest = videoTest;
    }

    @Override
    public void run()
    {
        // A CountDownTimer builds its Handler on the calling thread, so run() needs a thread with
        // a Looper, such as the main thread.
        this.videoTest.bufferingTimer = new CountDownTimer(this.videoTest.bufferingTimeoutMs,
                1000L)
          {
              @Override
              public void onFinish()
              {
                    videoTest.addEvent("TIMEOUT_BUFFERING", null);
                    videoTest.timeoutReason = 2;
                    videoTest.stopTest();
                    videoTest.onTimeout(2);
              }

              @Override
              public void onTick(long millisUntilFinished)
              {
                // Each tick writes the remaining time back, so a later run() starts from what was
                // left rather than the original budget.
                videoTest.bufferingTimeoutMs = millisUntilFinished;
              }
          };
        videoTest.bufferingTimer.start();
    }
}
