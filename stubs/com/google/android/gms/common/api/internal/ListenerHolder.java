// Stand-in for Google Play services' ListenerHolder: keeps a location listener for its registration.
package com.google.android.gms.common.api.internal;

public final class ListenerHolder {
}
