package app.metadata;

import com.google.android.exoplayer2.metadata.MetadataInputBuffer;

/** Decodes one metadata sample; null when it holds none. */
public interface MetadataDecoder {
	Metadata decode(MetadataInputBuffer inputBuffer);
}
