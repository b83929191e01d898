/*
 * Runs the whole app under Robolectric with native rendering. System properties set in
 * @BeforeClass carry the addresses of three local servers to the SDK, so they must be in place
 * before the Application starts. The test resolves the launcher activity from the manifest, builds
 * it, steps the main looper three seconds, then prints visible texts and saves a PNG of the decor
 * view. The servers stop in @AfterClass.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app in Robolectric, its host here (README: the start command; not part of the test run):
 * the Application and the launcher activity from the manifest, a few seconds of the main looper,
 * then the visible texts on standard output and the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static sentryreceiver.SentryReceiver sentry;
    private static configserver.ConfigServer configServer;
    private static dataendpoint.DataEndpointReceiver results;

    /** The stand-ins that the SDK's settings point at, started before the Application. */
    @org.junit.BeforeClass
    public static void startStandIns() throws Exception {
        sentry = new sentryreceiver.SentryReceiver();
        // The api secret is a JSON object whose dsn is the local receiver's, so error reports go
        // to that receiver.
        System.setProperty("sdk.api_secret", "{\"dsn\":\"" + sentry.dsn() + "\"}");
        // The config server serves files from stubs/configserver, and sdk.config_url points at its
        // config.json.
        configServer = new configserver.ConfigServer(new java.io.File("stubs/configserver"));
        System.setProperty("sdk.config_url", configServer.url("config.json"));
        results = new dataendpoint.DataEndpointReceiver();
        System.setProperty("sdk.data_endpoint", results.url("/results"));
    }

    @org.junit.AfterClass
    public static void stopStandIns() {
        System.clearProperty("sdk.api_secret");
        sentry.stop();
        configServer.stop();
        results.stop();
    }

    @Test
    public void start() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // The launcher intent is restricted to this package, so resolveActivity returns the
        // activity the manifest marks as launcher. If there were none it would return null, and
        // reading activityInfo would throw.
        String name = application.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        // With the choreographer paused, frames wait on the main looper, so the idles below decide
        // how far animations advance.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        // Thirty idles of 100 ms advance the looper clock three seconds in steps, running delayed
        // messages and frames in time order along the way.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws; the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/start.png");
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, and returning here prunes the whole subtree, so
        // nothing under a hidden view prints.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in index order, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
