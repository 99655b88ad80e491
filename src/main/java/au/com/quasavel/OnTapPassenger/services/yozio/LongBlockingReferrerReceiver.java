/*
 * Handles a referrer broadcast by logging it and holding the receiving thread with repeated sleeps
 * before returning.
 */
package au.com.quasavel.OnTapPassenger.services.yozio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LongBlockingReferrerReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("LongBlockingReceiver", "got the referrer broadcast");

        // Block for about 5 seconds, in 10 steps of half a second
        for (int ii=0; ii<10; ii++) {
            Log.e("LongBlockingReceiver", "---- loop ----" + ii);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e("LongBlockingReceiver", "got interrupted");
            }
        }

    }
}
