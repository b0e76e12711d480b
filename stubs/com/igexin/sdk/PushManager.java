// Stand-in for the Getui push service SDK, written for this app; not the real SDK.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/** Local push client: a device-stable client id, no network. */
public class PushManager {

    /**
     * Makes a random UUID the client id, kept in private preferences, and hands it to the
     * registered service; the real Getui SDK gets its id from its servers, and feedback here is
     * only logged.
     */
    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private Class<? extends GTIntentService> serviceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        clientId = sp.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        sendClientId(context);
    }

    public void registerPushIntentService(Context context,
            Class<? extends GTIntentService> service) {
        serviceClass = service;
        sendClientId(context);
    }

    /** Once both the id and the service are known, hands the id to the service. */
    private void sendClientId(Context context) {
        if (clientId != null && serviceClass != null) {
            context.startService(new Intent(context, serviceClass)
                    .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_CLIENT_ID)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid,
            int actionid) {
        Log.d(TAG, "feedback taskid=" + taskid + " messageid=" + messageid
                + " actionid=" + actionid);
        return true;
    }
}
