// Stand-in for the Getui push service SDK, written for this app; not the real SDK.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/** Turns the intents the push service sends into callbacks, on the main thread. */
public abstract class GTIntentService extends Service {

    /** int extra: which callback the intent is for. */
    public static final String EXTRA_ACTION = "action";
    public static final int ACTION_CLIENT_ID = 1;
    public static final int ACTION_MESSAGE_DATA = 2;
    public static final int ACTION_COMMAND_RESULT = 3;
    public static final int ACTION_ONLINE_STATE = 4;
    public static final int ACTION_SERVICE_PID = 5;

    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_APPID = "appid";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_PKG_NAME = "pkgname";
    public static final String EXTRA_PAYLOAD = "payload";
    /** Serializable GTCmdMessage (or subclass). */
    public static final String EXTRA_CMD_MESSAGE = "cmdmsg";
    public static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_PID = "pid";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
            case ACTION_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                break;
            case ACTION_MESSAGE_DATA:
                onReceiveMessageData(this, new GTTransmitMessage(
                        intent.getStringExtra(EXTRA_APPID),
                        intent.getStringExtra(EXTRA_CLIENT_ID),
                        intent.getStringExtra(EXTRA_TASK_ID),
                        intent.getStringExtra(EXTRA_MESSAGE_ID),
                        intent.getStringExtra(EXTRA_PKG_NAME),
                        intent.getByteArrayExtra(EXTRA_PAYLOAD)));
                break;
            case ACTION_COMMAND_RESULT:
                onReceiveCommandResult(this,
                        (GTCmdMessage) intent.getSerializableExtra(EXTRA_CMD_MESSAGE));
                break;
            case ACTION_ONLINE_STATE:
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
                break;
            case ACTION_SERVICE_PID:
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
                break;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
