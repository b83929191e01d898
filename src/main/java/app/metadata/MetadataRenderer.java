package app.metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.checkerframework.dataflow.qual.SideEffectFree;

/** A renderer for metadata. */
public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
	/**
	 * One buffer serves both stream reads in render and wrapped-entry decoding in decodeInto.
	 */
	public final MetadataInputBuffer inputBuffer;
	public final Handler outputHandler;
	public final MetadataOutput output;
	public final app.metadata.MetadataDecoderFactory decoderFactory;
	public long presentationTimeOffsetUs;
	public app.metadata.MetadataDecoder decoder;
	public boolean inputStreamEnded;
	public boolean outputStreamEnded;
	public app.metadata.Metadata pendingMetadata;
	public long subsampleOffsetUs;

	/**
	 * Creates a renderer that uses {@link MetadataDecoderFactory#DEFAULT}.
	 *
	 * @param output The output.
	 * @param outputLooper The looper on which the output is delivered, or null to deliver it
	 * directly on the rendering thread.
	 */
	public MetadataRenderer(MetadataOutput output, Looper outputLooper) {
		super(C.TRACK_TYPE_METADATA);
		this.output = Objects.requireNonNull(output);
		// With no looper, output is called directly on the rendering thread inside render.
		if (outputLooper == null) {
			this.outputHandler = null;
		}else
			{
				this.outputHandler = new Handler(outputLooper, this);
			}

		this.decoderFactory = MetadataDecoderFactory.DEFAULT;
		this.inputBuffer = new MetadataInputBuffer();
		// The offset starts unset, so toRendererTime fails its check until onStreamChanged sets it.
		this.presentationTimeOffsetUs = C.TIME_UNSET;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>A {@code MetadataRenderer} instance always returns {@code true}.
	 */
	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>A {@code MetadataRenderer} instance returns {@code true} once the input stream has ended
	 * and all pending metadata has been output.
	 */
	@Override
	public boolean isEnded() {
		return this.outputStreamEnded;
	}

	@Override
	public String getName() {
		return "MetadataRenderer";
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The format is supported if the {@link app.metadata.MetadataDecoderFactory} supports it.
	 */
	@Override
	public int supportsFormat(Format format) {
		if (decoderFactory.supportsFormat(format)) {
			return RendererCapabilities.create(format.cryptoType == C.CRYPTO_TYPE_NONE ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_DRM);
		}
		return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
	}

	@Override
	public void onDisabled() {
		// Drops the pending output and decoder, and unsets the offset again until the next onStreamChanged.
		this.pendingMetadata = null;
		this.decoder = null;
		this.presentationTimeOffsetUs = C.TIME_UNSET;
	}

	@Override
	public void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
		// Only the first format chooses the decoder.
		this.decoder = decoderFactory.createDecoder(formats[0]);
		app.metadata.Metadata metadata = this.pendingMetadata;
		if (metadata != null) {
			long presentationTimeUs = metadata.presentationTimeUs;
			// Rebases pending metadata onto the new offset. For example, time 500, old offset 1000
			// and new offset 1200 give 300.
			long adjustedPresentationTimeUs = presentationTimeUs + this.presentationTimeOffsetUs - offsetUs;
			// The same instance is kept when the time does not change.
			this.pendingMetadata =
					(presentationTimeUs != adjustedPresentationTimeUs)
							? new Metadata(adjustedPresentationTimeUs, metadata.entries)
							: metadata;
		}
		this.presentationTimeOffsetUs = offsetUs;
	}

	@Override
	public void onPositionReset(long positionUs, boolean joining) {
		// After a position reset, pending output is discarded and both stream flags are reopened.
		this.pendingMetadata = null;
		this.inputStreamEnded = false;
		this.outputStreamEnded = false;
	}

	@Override
	public void render(long positionUs, long elapsedRealtimeUs) {
		boolean readMetadata = true;
		while (readMetadata) {
			// A buffer is read only when nothing is pending, so metadata is emitted one item at a
			// time and in order.
			if (!this.inputStreamEnded && this.pendingMetadata == null) {
				this.inputBuffer.clear();
				FormatHolder formatHolder = getFormatHolder();
				// RESULT_BUFFER_READ means the buffer was filled and RESULT_FORMAT_READ means formatHolder
				// carries a format. Other values do nothing this pass.
				int result = readSource(formatHolder, this.inputBuffer, 0);
				if (result == C.RESULT_BUFFER_READ) {
					if (this.inputBuffer.isEndOfStream()) {
						this.inputStreamEnded = true;
					} else {
						// The subsample offset comes from the last format seen.
						this.inputBuffer.subsampleOffsetUs = this.subsampleOffsetUs;
						this.inputBuffer.flip();
						app.metadata.Metadata metadata = this.decoder.decode(this.inputBuffer);
						if (metadata != null) {
							List<app.metadata.Metadata.Entry> entries = new ArrayList<>(metadata.entries.length);
							decodeInto(metadata, entries);
							// Metadata whose entries all decode to nothing is dropped.
							if (!entries.isEmpty()) {
								this.pendingMetadata =
										new Metadata(toRendererTime(this.inputBuffer.timeUs), entries);
							}
						}
					}
				} else if (result == C.RESULT_FORMAT_READ) {
					Format format = formatHolder.format;
					Objects.requireNonNull(format);
					this.subsampleOffsetUs = format.subsampleOffsetUs;
				}
			}
			app.metadata.Metadata metadata = this.pendingMetadata;
			// Metadata is emitted only once its time is reached. The loop then runs again, so
			// several items can go out in one call.
			if (metadata != null && metadata.presentationTimeUs <= toRendererTime(positionUs)) {
				app.metadata.Metadata pending = this.pendingMetadata;
				if (outputHandler != null) {
					// Sent as message code 0, the only code handleMessage accepts. Any other code
					// throws there.
					outputHandler.obtainMessage(0, pending).sendToTarget();
				} else {
					output.onMetadata(pending);
				}
				this.pendingMetadata = null;
				readMetadata = true;
			} else {
				readMetadata = false;
			}
			// Output ends only after input has ended and nothing is left pending.
			if (this.inputStreamEnded && this.pendingMetadata == null) {
				this.outputStreamEnded = true;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			app.metadata.Metadata metadata = (app.metadata.Metadata) msg.obj;
			output.onMetadata(metadata);
			return true;
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Adds the entries of {@code metadata} to {@code entries}, recursively decoding entries that
	 * wrap metadata in a supported format.
	 */
	public final void decodeInto(
			app.metadata.Metadata metadata, List<app.metadata.Metadata.Entry> entries) {
		// Entries that wrap metadata in a supported format are decoded recursively and flattened.
		// All other entries are kept as they are.
		for (int i = 0; i < metadata.entries.length; i++) {
			app.metadata.Metadata.Entry entry = metadata.entries[i];
			Format wrappedMetadataFormat = entry.getWrappedMetadataFormat();
			if (wrappedMetadataFormat != null && decoderFactory.supportsFormat(wrappedMetadataFormat)) {
				app.metadata.MetadataDecoder decoder =
						decoderFactory.createDecoder(wrappedMetadataFormat);
				byte[] wrappedMetadataBytes = metadata.entries[i].getWrappedMetadataBytes();
				Objects.requireNonNull(wrappedMetadataBytes);
				// Overwrites the shared input buffer. render has already decoded its own contents
				// before calling here.
				this.inputBuffer.clear();
				this.inputBuffer.ensureSpaceForWrite(wrappedMetadataBytes.length);
				this.inputBuffer.data.put(wrappedMetadataBytes);
				this.inputBuffer.flip();
				app.metadata.Metadata inner = decoder.decode(this.inputBuffer);
				if (inner != null) {
					decodeInto(inner, entries);
				}
			} else {
				entries.add(entry);
			}
		}
	}

	@SideEffectFree
	public final long toRendererTime(long timeUs) {
		// Both the given time and the offset must be set, or these checks fail.
		Assertions.checkState(timeUs != C.TIME_UNSET);
		Assertions.checkState(presentationTimeOffsetUs != C.TIME_UNSET);
		// For example, time 5000 with offset 2000 gives 3000.
		return timeUs - presentationTimeOffsetUs;
	}
}
