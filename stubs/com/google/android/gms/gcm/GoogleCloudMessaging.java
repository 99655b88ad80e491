// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GoogleCloudMessaging), which no
// Maven registry serves: registration answers a fresh registration id without a network call.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}
