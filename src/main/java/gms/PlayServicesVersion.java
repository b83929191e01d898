package gms;

/** The device's Google Play services version, read at the SDK's start; -1 when it has none. */
public final class PlayServicesVersion {
    public static int version = -1;

    private PlayServicesVersion() {
    }
}
