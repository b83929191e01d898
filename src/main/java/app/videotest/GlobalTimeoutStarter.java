/*
 * Arms the whole-test timeout on the shared VideoTest. A CountDownTimer counts down from
 * globalTimeoutMs, ticking each second. On expiry it logs TIMEOUT_GLOBAL_TEST, sets timeoutReason
 * to 4, stops the test and reports the timeout.
 */
package app.videotest;

import android.os.CountDownTimer;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

public class GlobalTimeoutStarter implements Runnable
{
    public final VideoTest videoTest;

    public GlobalTimeoutStarter(VideoTest videoTest)
    {
        this.videoTest = videoTest;
    }

    @Override
    public void run()
    {
        this.videoTest.globalTimer = new CountDownTimer(this.videoTest.globalTimeoutMs,
                1000L)
          {
              @Override
              public void onFinish()
              {
                  videoTest.addEvent("TIMEOUT_GLOBAL_TEST", null);
                  videoTest.timeoutReason = 4;
                  videoTest.stopTest();
                  videoTest.onTimeout(4);
              }

              @Override
              public void onTick(long millisUntilFinished)
              {
                  // Storing the remaining time means a repeated run() continues from the leftover
                  // budget, not the full one.
                  videoTest.globalTimeoutMs = millisUntilFinished;
              }
          };
        this.videoTest.globalTimer.start();
    }
}
