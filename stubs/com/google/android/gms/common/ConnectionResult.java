// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), which no Maven
// registry serves: only the result code the app reads.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
