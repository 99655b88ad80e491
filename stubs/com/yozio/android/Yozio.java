// Stand-in for the Yozio SDK (com.yozio.android.Yozio), which no Maven registry serves: the meta data
// of a launching link is its query parameters.
package com.yozio.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Yozio {

    public static boolean YOZIO_ENABLE_LOGGING = true;

    /** Nothing to set up: there is no Yozio server to reach. */
    public static void initialize(Context context) {
    }

    public static HashMap<String, Object> getMetaData(Intent intent) {
        HashMap<String, Object> metaData = new HashMap<String, Object>();
        Uri link = intent.getData();
        if (link != null) {
            for (String name : link.getQueryParameterNames()) {
                metaData.put(name, link.getQueryParameter(name));
            }
        }
        return metaData;
    }

    public static void startActivityWithMetaData(Context context, String targetActivityClassName,
            HashMap<String, Object> metaData) {
        Intent intent = new Intent().setClassName(context, targetActivityClassName);
        for (Map.Entry<String, Object> entry : metaData.entrySet()) {
            intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
        }
        // The context may be the application's, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
