package app.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;

import com.google.common.primitives.Longs;

import java.util.Arrays;
import java.util.List;

/** A collection of metadata entries. */
public final class Metadata implements Parcelable {

  /**
   * A metadata entry.
   */
  public interface Entry extends Parcelable {

    /**
     * @param builder The builder.
     */
    void populateMediaMetadata(MediaMetadata.Builder builder);

    /**
     * Returns the metadata bytes wrapped in this entry, if any.
     */
    byte[] getWrappedMetadataBytes();

    /**
     * Returns the format of the metadata wrapped in this entry, or null if there is none.
     */
    Format getWrappedMetadataFormat();
  }

  /**
   * The varargs constructor stores the array it is given without copying it. Changing that array
   * later changes this instance and its hash.
   */
  public final Entry[] entries;

  /**
   * Holds C.TIME_UNSET when unset, and toString leaves the time out in that case.
   */
  public final long presentationTimeUs;

  /**
   * @param presentationTimeUs The presentation time.
   * @param entries The metadata entries.
   */
  public Metadata(long presentationTimeUs, Entry... entries) {
    this.presentationTimeUs = presentationTimeUs;
    this.entries = entries;
  }

  /**
   * @param entries The metadata entries.
   */
  public Metadata(List<? extends Entry> entries) {
    // With no time given, the unset marker is used.
    this(/* presentationTimeUs= */ C.TIME_UNSET, entries);
  }

  /**
   * @param presentationTimeUs The presentation time.
   * @param entries The metadata entries.
   */
  public Metadata(long presentationTimeUs, List<? extends Entry> entries) {
    // Copies the list into a new array, so later changes to the list don't reach this instance.
    this(
        presentationTimeUs,
        entries.toArray(new Entry[0]));
  }

  /**
   * @param other The metadata to append.
   */
  public Metadata append(Metadata other) {
    // A null argument returns this instance unchanged.
    return other == null ? this : append(other.entries);
  }

  /**
   * @param entriesToAppend The entries to append.
   */
  public Metadata append(Entry... entriesToAppend) {
    // With nothing to add, the same instance is returned rather than a copy.
    if (entriesToAppend.length == 0) {
      return this;
    }

    long presentationTimeUs = this.presentationTimeUs;
    Entry[] entries = this.entries;
    // Copies the entries, then appends the new ones and keeps this instance's time. For example, 2
    // existing entries plus 3 new ones give 5.
    entries = Arrays.copyOf(entries, entries.length + entriesToAppend.length);
    System.arraycopy(entriesToAppend, 0, entries, this.entries.length, entriesToAppend.length);
    return new Metadata(presentationTimeUs, entries);

  }

  @Override
  public int hashCode() {
    // This must agree with equals, since both use entries and presentationTimeUs.
    int result = Arrays.hashCode(entries) * 31;
    return result + Longs.hashCode(presentationTimeUs);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Uses getClass rather than instanceof, so only objects of exactly this class compare equal.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Metadata other = (Metadata) obj;
    return Arrays.equals(entries, other.entries) && presentationTimeUs == other.presentationTimeUs;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("entries=");
    builder.append(Arrays.toString(entries));
    builder.append(presentationTimeUs == C.TIME_UNSET
          ? ""
          :
        ", presentationTimeUs=" +presentationTimeUs);
    return builder.toString();
  }

  // Parcelable implementation.

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is count, then entries, then time. The Parcel constructor reads in that same
    // order, so the two must change together.
    dest.writeInt(entries.length);
    for (Entry entry : entries) {
      dest.writeParcelable(entry, 0);
    }
    dest.writeLong(presentationTimeUs);
  }

  public static final Parcelable.Creator<Metadata> CREATOR =
      new Parcelable.Creator<Metadata>() {

        @Override
        public Metadata createFromParcel(Parcel in) {
          return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
          return new Metadata[size];
        }
      };

  public Metadata(Parcel in) {
    // The count written first sizes this array.
    entries = new Entry[in.readInt()];
    for (int i = 0; i < entries.length; i++) {
      // Entries are loaded with the class loader of the Entry interface.
      entries[i] = in.readParcelable(Entry.class.getClassLoader());
    }
    presentationTimeUs = in.readLong();
  }
}
