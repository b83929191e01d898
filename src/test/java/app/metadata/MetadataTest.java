package app.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timed metadata as the video player's renderer decodes it, and the Metadata value. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

    /** An ID3v2.4 tag holding one TXXX frame "key" = "value". */
    private static Metadata decodeId3() {
        byte[] text = "\u0003key\u0000value".getBytes(StandardCharsets.UTF_8);
        byte[] tag = new byte[20 + text.length];
        System.arraycopy("ID3".getBytes(StandardCharsets.US_ASCII), 0, tag, 0, 3);
        tag[3] = 4;
        tag[9] = (byte) (10 + text.length);
        System.arraycopy("TXXX".getBytes(StandardCharsets.US_ASCII), 0, tag, 10, 4);
        tag[17] = (byte) text.length;
        System.arraycopy(text, 0, tag, 20, text.length);
        Format format = new Format.Builder().setSampleMimeType("application/id3").build();
        assertTrue(MetadataDecoderFactory.DEFAULT.supportsFormat(format));
        MetadataInputBuffer buffer = new MetadataInputBuffer();
        buffer.ensureSpaceForWrite(tag.length);
        buffer.data.put(tag);
        buffer.flip();
        return MetadataDecoderFactory.DEFAULT.createDecoder(format).decode(buffer);
    }

    @Test
    public void id3TagsDecodeIntoEntriesThatAppendAndCompareByValue() {
        Metadata metadata = decodeId3();
        assertEquals(1, metadata.entries.length);
        assertTrue(metadata.entries[0].toString().contains("value"));

        Metadata timed = new Metadata(5000L, metadata.entries);
        Metadata twice = timed.append(metadata);
        assertEquals(2, twice.entries.length);
        assertEquals(5000L, twice.presentationTimeUs);
        assertSame(timed, timed.append());
        assertEquals(new Metadata(5000L, metadata.entries), timed);
        assertEquals(new Metadata(5000L, metadata.entries).hashCode(), timed.hashCode());
        assertNotEquals(new Metadata(6000L, metadata.entries), timed);
    }
}
