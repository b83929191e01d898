/*
 * Starts MainActivity under Robolectric and checks its four-page ViewPager2. It verifies that the
 * page animations have run to their last frame, that each page shows its title from page_titles,
 * and that a leftward drag moves to the next page until the last one. The pager's current item is
 * the state every step reads.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import java.time.Duration;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnFourPagesThatSwipeAndAnimate() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getItemCount());

        // Robolectric runs an endless animation twice, frame by frame, to its end: each view got every value.
        Circle circle = activity.findViewById(R.id.circle);
        Meteor meteor = activity.findViewById(R.id.meteor);
        // Both animated values end at 1, the final frame; for Meteor only the last stroke length
        // is checked, since it is the last one set.
        assertEquals(1f, circle.progress, 0f);
        assertEquals(1f, meteor.strokeLengths[meteor.strokeLengths.length - 1], 0f);

        String[] titles = activity.getResources().getStringArray(R.array.page_titles);
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
            // a swipe to the left
            pager.beginFakeDrag();
            // The drag distance is negative, so the content moves left toward the next page. The
            // one-second idle of the main looper lets the page settle and the title update before
            // the loop's next check.
            pager.fakeDragBy(-pager.getWidth() * 0.6f);
            pager.endFakeDrag();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The fourth drag starts on the last page and has no page to move to, so the pager stays
        // on 3.
        assertEquals(3, pager.getCurrentItem());
    }
}
