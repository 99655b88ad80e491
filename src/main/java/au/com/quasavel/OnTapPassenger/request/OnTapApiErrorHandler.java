package au.com.quasavel.OnTapPassenger.request;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Turns a 401 into a local broadcast that any registered receiver can act on.
 */
public class OnTapApiErrorHandler {
    // Handles a 401 error from the server
    public static final void Error401Handler(Context context, String errorMessage){
        // Sending notification through local broadcast service
        Intent intent = new Intent("HTTP_401_NOTIFICATION");
        intent.putExtra("message", errorMessage);
        // sendBroadcastSync runs the receivers before returning, so they finish on the calling
        // thread first.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }
}
