/*
 * MediaCodecHelper is exercised in three unrelated roles through its shared holder, major and
 * minor accessors. It parses a four-byte Dolby Vision config into a codec string, reads the
 * display size into the major and minor values, and grows a ring buffer held in the holder.
 */
package app.media.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.WindowManager;
import org.robolectric.RuntimeEnvironment;
import com.google.android.exoplayer2.util.ParsableByteArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MediaCodecHelperTest {

    /**
     * Bytes are 1, 0, profile, level. The profile is the profile byte shifted right by one, so 8
     * << 1 gives profile 8. The level is the level byte shifted right by three, so 6 << 3 gives
     * level 6, which yields "hev1.08.06".
     */
    private static MediaCodecHelper dolbyVision(int profileByte, int levelByte) {
        return MediaCodecHelper.parseCodecString(new ParsableByteArray(new byte[] {1, 0, (byte) profileByte, (byte) levelByte}));
    }

    @Test
    public void dolbyVisionConfigsGiveTheirCodecString() {
        assertEquals("hev1.08.06", dolbyVision(8 << 1, 6 << 3).getHolder());
        assertEquals("dvhe.05.09", dolbyVision(5 << 1, 9 << 3).getHolder());
        // the profile byte's low bit is the level's sixth bit
        assertEquals("avc3.09.38", dolbyVision((9 << 1) | 1, 6 << 3).getHolder());
        // Profile 6 yields no codec string and the parse returns null.
        assertNull(dolbyVision(6 << 1, 6 << 3));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-port")
    public void theDisplaySizeIsReadLongerSideFirst() {
        Context context = RuntimeEnvironment.getApplication();
        MediaCodecHelper size = new MediaCodecHelper(context.getSystemService(WindowManager.class));
        size.readDisplaySize();
        // The minor value holds the shorter width and the major value the longer height.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, size.getMinorValue());
        assertEquals(context.getResources().getDisplayMetrics().heightPixels, size.getMajorValue());
    }

    @Test
    public void aGrownRingBufferIsUnrolledFromItsHead() {
        MediaCodecHelper buffer = new MediaCodecHelper();
        // The holder starts as the 16-slot array. Each slot is filled with its own index so the
        // order after growth can be read off.
        Object[] slots = (Object[]) buffer.getHolder();
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i;
        }
        // Puts the head at slot 14, two slots before the end.
        buffer.setMajorValue(14);
        buffer.growBuffer();
        Object[] grown = (Object[]) buffer.getHolder();
        assertEquals(32, grown.length);
        // Copying starts at the head and wraps: 14 and 15, then 0 and 1, into a buffer of twice
        // the size.
        assertArrayEquals(new Object[] {14, 15, 0, 1}, java.util.Arrays.copyOf(grown, 4));
        // After growth the head is reset to 0 and the minor value becomes the old capacity, 16.
        assertEquals(0, buffer.getMajorValue());
        assertEquals(16, buffer.getMinorValue());
    }
}
