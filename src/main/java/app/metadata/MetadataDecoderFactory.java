/*
 * Adapts ExoPlayer's metadata decoding to this package's decoder interfaces. DEFAULT forwards
 * format checks and decoder creation to ExoPlayer's default factory. It then rebuilds each decoded
 * library Metadata as this package's Metadata, wrapping every entry in a LibraryEntry that
 * forwards its calls to the wrapped entry.
 */
package app.metadata;

import android.os.Parcel;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;

import java.util.ArrayList;
import java.util.List;

/** Creates the {@link MetadataDecoder} for a metadata format. */
public interface MetadataDecoderFactory {

	/**
	 * ExoPlayer's default factory throws IllegalArgumentException from createDecoder for a format
	 * it cannot decode, so check this first.
	 */
	boolean supportsFormat(Format format);

	MetadataDecoder createDecoder(Format format);

	/**
	 * The formats ExoPlayer's own decoders read (ID3, EMSG, SCTE-35, ICY, APP...), their entries
	 * handed on as this package's {@link Metadata.Entry}.
	 */
	MetadataDecoderFactory DEFAULT = new MetadataDecoderFactory() {
		@Override
		public boolean supportsFormat(Format format) {
			return com.google.android.exoplayer2.metadata.MetadataDecoderFactory.DEFAULT.supportsFormat(format);
		}

		@Override
		public MetadataDecoder createDecoder(Format format) {
			com.google.android.exoplayer2.metadata.MetadataDecoder decoder =
					com.google.android.exoplayer2.metadata.MetadataDecoderFactory.DEFAULT.createDecoder(format);
			// The library decoder is made once per createDecoder call and reused for every buffer.
			// A null decode result passes through as null.
			return inputBuffer -> {
				com.google.android.exoplayer2.metadata.Metadata decoded = decoder.decode(inputBuffer);
				if (decoded == null) {
					return null;
				}
				// Entries keep the library's order, and the presentation time is copied unchanged
				// into the new Metadata.
				List<Metadata.Entry> entries = new ArrayList<>(decoded.length());
				for (int i = 0; i < decoded.length(); i++) {
					entries.add(new LibraryEntry(decoded.get(i)));
				}
				return new Metadata(decoded.presentationTimeUs, entries);
			};
		}
	};

	/** An entry that one of ExoPlayer's decoders read. */
	final class LibraryEntry implements Metadata.Entry {
		public final com.google.android.exoplayer2.metadata.Metadata.Entry entry;

		public LibraryEntry(com.google.android.exoplayer2.metadata.Metadata.Entry entry) {
			this.entry = entry;
		}

		@Override
		public void populateMediaMetadata(MediaMetadata.Builder builder) {
			entry.populateMediaMetadata(builder);
		}

		@Override
		public byte[] getWrappedMetadataBytes() {
			return entry.getWrappedMetadataBytes();
		}

		@Override
		public Format getWrappedMetadataFormat() {
			return entry.getWrappedMetadataFormat();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the wrapped entry's own fields are written; nothing in the parcel marks it as a
			// LibraryEntry.
			entry.writeToParcel(dest, flags);
		}

		@Override
		public String toString() {
			return entry.toString();
		}
	}
}
