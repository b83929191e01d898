/*
 * Builds Task objects whose start and stop conditions are trigger handlers for power, Wi-Fi and
 * screen events, and adds them to the locator's TaskScheduler. Robolectric broadcasts and a
 * shadowed ConnectivityManager then fire those triggers. A start event runs the task's jobs, which
 * is seen through RecordingJob counting down a latch. A stop event removes its task from the
 * scheduler's repository. The last test checks that TriggerRegistry keeps one receiver per
 * receiver event and that resetTriggers unregisters them, so later broadcasts run nothing.
 */
package app.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import app.locator.ServiceLocator;
import app.receiver.TriggerReceiver;
import app.schedule.ScheduleSettings;
import app.schedule.ScheduleType;
import app.trigger2.TriggerEvent;
import com.raltatia.sdk.data.receiver.ReceiverEvent;
import ha.BaseTask;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import n4.ClassAvailabilityChecker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import tasks.Task;
import tasks.TaskScheduler;

@RunWith(RobolectricTestRunner.class)
public class TriggerRegistryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceLocator locator = ServiceLocator.INSTANCE;
    /**
     * JUnit creates a fresh instance per test, so each test starts with a count of one. Any
     * RecordingJob run releases it, so a timed await tells whether a job ran.
     */
    private final CountDownLatch ran = new CountDownLatch(1);

    /**
     * A job that ignores its arguments and only releases the latch.
     */
    private class RecordingJob extends BaseTask {
        RecordingJob() {
            super(new ClassAvailabilityChecker());
        }

        @Override
        public String getTestName() {
            return "RECORDING";
        }

        @Override
        public void execute(long taskId, String taskName, String endpoint, boolean periodic) {
            ran.countDown();
        }
    }

    /**
     * Uses the same factory the app uses, so each event gets its real handler.
     */
    private TriggerHandler handler(TriggerEvent event) {
        return locator.triggerHandlerFactory().createTriggerHandler(event);
    }

    private void broadcast(String action, int batteryStatus) {
        // The sticky battery intent carries a status matching the power action, and it is sent
        // first so that status is already current when the action arrives. idle() then delivers
        // the queued broadcasts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, batteryStatus));
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long triggerReceivers() {
        // Counts only registered receivers that are TriggerReceiver instances.
        return shadowOf(app).getRegisteredReceivers().stream().filter(it -> it.broadcastReceiver instanceof TriggerReceiver).count();
    }

    @Test
    public void aTaskStartsOnItsStartEventAndStopsOnItsStopEvent() throws Exception {
        ScheduleSettings manual = new ScheduleSettings(ScheduleType.MANUAL);
        // The fifth argument holds start conditions and the sixth stop conditions, so this task
        // starts on power connected and has no stop condition.
        Task onPower = new Task(5L, "onPower", "", "", List.of(handler(TriggerEvent.POWER_CONNECTED)), List.of(), manual,
                List.of(new RecordingJob()), null);
        Task untilUnplugged = new Task(6L, "untilUnplugged", "", "", List.of(), List.of(handler(TriggerEvent.POWER_DISCONNECTED)),
                manual, List.of(), null);
        TaskScheduler scheduler = locator.taskScheduler();
        scheduler.addTask(onPower);
        scheduler.addTask(untilUnplugged);
        // Runs after addTask, so the triggers of both tasks are in place before any broadcast.
        locator.triggerRegistry().initialiseTriggers();

        // unplugging stops the second task; the first one's start condition does not hold
        broadcast(Intent.ACTION_POWER_DISCONNECTED, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The disconnect event removed the second task from the repository.
        assertFalse(scheduler.getTaskRepository().contains(untilUnplugged));
        // The first task starts only on power connected, so no job runs; 200 ms is enough to show
        // that.
        assertFalse(ran.await(200, TimeUnit.MILLISECONDS));

        broadcast(Intent.ACTION_POWER_CONNECTED, BatteryManager.BATTERY_STATUS_CHARGING);
        // The job may run off the main thread, so the test waits up to 5 s.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aTaskStartsWhenWifiConnectsAndStopsWhenWifiDrops() throws Exception {
        ScheduleSettings manual = new ScheduleSettings(ScheduleType.MANUAL);
        Task onWifi = new Task(8L, "onWifi", "", "", List.of(handler(TriggerEvent.WIFI_CONNECTED)), List.of(), manual,
                List.of(new RecordingJob()), null);
        Task untilWifiDrops = new Task(9L, "untilWifiDrops", "", "", List.of(), List.of(handler(TriggerEvent.WIFI_DISCONNECTED)),
                manual, List.of(), null);
        TaskScheduler scheduler = locator.taskScheduler();
        scheduler.addTask(onWifi);
        scheduler.addTask(untilWifiDrops);
        locator.triggerRegistry().initialiseTriggers();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The first network callback registered with the connectivity shadow is taken as the one
        // the triggers listen on.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();

        // the mobile network gives way to Wi-Fi
        Network mobile = connectivity.getActiveNetwork();
        // Wi-Fi is made the active network before the mobile network is reported lost, so the
        // callback sees Wi-Fi as current.
        connect(connectivity, ConnectivityManager.TYPE_WIFI);
        callback.onLost(mobile);
        // Advances 3 s of looper time so any delayed handling of the network change runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The stop task is still present while Wi-Fi stays connected.
        assertTrue(scheduler.getTaskRepository().contains(untilWifiDrops));

        Network wifi = connectivity.getActiveNetwork();
        // The reverse swap: mobile becomes active and then Wi-Fi is reported lost.
        connect(connectivity, ConnectivityManager.TYPE_MOBILE);
        callback.onLost(wifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Losing Wi-Fi fires the stop condition and removes the task.
        assertFalse(scheduler.getTaskRepository().contains(untilWifiDrops));
    }

    private static void connect(ConnectivityManager connectivity, int type) {
        // Sets a CONNECTED network of the given type, with subtype 0, marked available and
        // connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    @Test
    public void theRegistryKeepsOneReceiverPerEventAndUnregistersIt() throws Exception {
        TriggerRegistry registry = locator.triggerRegistry();
        Task task = new Task(7L, "onPower", "", "", List.of(handler(TriggerEvent.POWER_CONNECTED)),
                List.of(handler(TriggerEvent.POWER_DISCONNECTED)), new ScheduleSettings(ScheduleType.MANUAL),
                List.of(new RecordingJob()), null);
        locator.taskScheduler().addTask(task);
        // Schedules the triggers directly, without initialiseTriggers.
        registry.scheduleTriggers(task.getStartCondition());
        registry.scheduleTriggers(task.getStopCondition());
        registry.scheduleTriggers(List.of(handler(TriggerEvent.SCREEN_ON)));
        // Power connected and disconnected both map to the POWER_STATE receiver event and screen
        // on to SCREEN_STATE; no scheduled trigger uses BATTERY_STATE, so that one returns null.
        assertNotNull(locator.receiverRegistry().createReceiver(ReceiverEvent.POWER_STATE));
        assertNotNull(locator.receiverRegistry().createReceiver(ReceiverEvent.SCREEN_STATE));
        assertNull(locator.receiverRegistry().createReceiver(ReceiverEvent.BATTERY_STATE));
        // Three events are handled by two receivers, because the two power events share one.
        assertEquals(2, triggerReceivers());

        // After the reset, no receiver is left for POWER_STATE and no TriggerReceiver is
        // registered.
        registry.resetTriggers();
        assertNull(locator.receiverRegistry().createReceiver(ReceiverEvent.POWER_STATE));
        assertEquals(0, triggerReceivers());
        broadcast(Intent.ACTION_POWER_CONNECTED, BatteryManager.BATTERY_STATUS_CHARGING);
        // With the receivers gone, a power-connected broadcast runs no job.
        assertFalse(ran.await(200, TimeUnit.MILLISECONDS));
    }
}
