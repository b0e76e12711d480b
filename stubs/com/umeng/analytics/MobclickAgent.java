// Stand-in for the Umeng analytics SDK, written for this app; not the real SDK.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Only logs events; Umeng would report them.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
