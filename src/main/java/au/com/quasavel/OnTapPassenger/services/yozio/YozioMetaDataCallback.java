/*
 * Receives deep-link metadata from the Yozio SDK, logs it, and opens the named target activity
 * with that metadata.
 */
package au.com.quasavel.OnTapPassenger.services.yozio;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.logger.Logger;

import com.yozio.android.Yozio;
import com.yozio.android.interfaces.YozioMetaDataCallbackable;

import java.util.HashMap;

public class YozioMetaDataCallback implements YozioMetaDataCallbackable {

    @Override
    public void onCallback(Context context, String targetActivityClassName, HashMap<String, Object> metaData) {
        // metaData must not be null here, since toString() is called on it.
        Logger.printMessage("YozioMetaDataCallback", "Got meta data: " + metaData.toString(), Logger.DEBUG);
        Logger.printMessage("YozioMetaDataCallback", targetActivityClassName + "", Logger.DEBUG);

        // With no target class name, nothing is launched.
        if (targetActivityClassName != null)
            Yozio.startActivityWithMetaData(context, targetActivityClassName, metaData);

    }

}
