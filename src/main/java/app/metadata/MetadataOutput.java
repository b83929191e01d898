package app.metadata;

/** Receives the metadata a {@link MetadataRenderer} outputs. */
public interface MetadataOutput {
	void onMetadata(Metadata metadata);
}
