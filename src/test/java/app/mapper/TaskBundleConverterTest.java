/*
 * Checks that TaskBundleConverter turns a PipelineTask into a Bundle and back into an equal task.
 * A bundle missing its initial-delay key restores the task with ScheduleSettings.defaultSchedule
 * instead of its own seven schedule fields.
 */
package app.mapper;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import app.pipeline.PipelineTask;
import app.schedule.ScheduleSettings;
import app.schedule.ScheduleType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskBundleConverterTest {

    @Test
    public void aTaskSavedInABundleComesBackEqualOrWithTheDefaultSchedule() {
        TaskBundleConverter converter = new TaskBundleConverter();
        PipelineTask task = new PipelineTask(3L, "speed",
                new ScheduleSettings(ScheduleType.ONE_SHOT, 5_000L, 60_000L, 4, 1_000L, 2_000L, 2));
        assertEquals(task, converter.reverse(converter.convert(task)));

        Bundle noDelay = converter.convert(task);
        // Removing only this key is enough to replace the whole schedule, not just the delay.
        noDelay.remove("key_initial_delay");
        assertEquals(new PipelineTask(3L, "speed", ScheduleSettings.defaultSchedule), converter.reverse(noDelay));
    }
}
