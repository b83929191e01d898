/*
 * Arms the player-loading timeout on the shared VideoTest. A CountDownTimer counts down from
 * loadingTimeoutMs in one-second ticks. On expiry it logs TIMEOUT_LOADING_PLAYER, sets reason 1,
 * stops the test and reports the timeout.
 */
package app.videotest;

import android.os.CountDownTimer;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

public class LoadingTimeoutStarter implements Runnable
{
    public final VideoTest videoTest;

    public LoadingTimeoutStarter(VideoTest videoTest)
    {
        this.videoTest = videoTest;
    }

    @Override
    public void run()
    {
        this.videoTest.loadingTimer = new CountDownTimer(this.videoTest.loadingTimeoutMs,
                1000L)
        {
            @Override
            public void onFinish()
            {
                videoTest.addEvent("TIMEOUT_LOADING_PLAYER", null);
                videoTest.timeoutReason = 1;
                videoTest.stopTest();
                videoTest.onTimeout(1);
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
                // The remaining milliseconds replace the budget, so a later run() resumes from
                // what is left.
                videoTest.loadingTimeoutMs = millisUntilFinished;
            }
        };
        this.videoTest.loadingTimer.start();
    }
}
