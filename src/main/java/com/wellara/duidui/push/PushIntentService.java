/*
 * Receives callbacks from the igexin push SDK through GTIntentService: a newly issued client id is
 * registered with the server through DuiduiApi, command results are routed by action code, and
 * pass-through messages become a local notification. Each message payload is parsed as JSON into a
 * PushBean, whose title and msg fill a notification that opens MainActivity with type "0". The
 * application is then told to refresh through sendUpdateBroadcast. Registration depends on the
 * signed-in user's sid, so it does nothing until a session exists.
 */
package com.wellara.duidui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.MainActivity;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.PushBean;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Response;

public class PushIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";

    private static int cnt;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * Registers the client id with the server for the signed-in user.
     */
    private void recordClientId(String clientId, int actionId) {
        // Without a session id the call is skipped, and nothing here retries it, so a client id
        // delivered before sign-in is not sent from this method.
        if (TextUtils.isEmpty(DuiduiApplication.getInstance().getUserInfo().sid)) {
            return;
        }
        // The request runs asynchronously; the success callback only logs the client id.
        DuiduiApi.getInstance(this).registerPush(clientId, actionId).enqueue(new ApiCallback<PushMessageRes>() {
            @Override
            public void onSuccess(Response<PushMessageRes> response) {
                Log.d(TAG, "registerPush -> " + clientId);
            }
        });
    }

    private void logFeedback(FeedbackCmdMessage message) {
        String appid = message.getAppid();
        String taskId = message.getTaskId();
        String actionId = message.getActionId();
        String result = message.getResult();
        long times = message.getTimeStamp();
        String printer = "onReceiveCommandResult -> " + "appid = " + appid + "\n"
                + "taskid = " + taskId + "\n" + "actionid = " + actionId + "\n" + "result = "
                + result + "\n" + "cid = " + message.getClientId() + "\n" + "timestamp = "
                + times;
        Log.d(TAG, printer);
    }

    private void handleSetTagResult(SetTagCmdMessage message) {
        int sn = message.getSn();
        int code = message.getCode();
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Every client id the SDK reports is registered with action id 1.
        recordClientId(clientid, 1);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        // The action code decides the cast: 10009 is handled as a SetTagCmdMessage, 10006 as a
        // FeedbackCmdMessage, and any other action is ignored.
        int action = cmdMessage.getAction();
        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            logFeedback((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        String appid = message.getAppid();
        String taskid = message.getTaskId();
        String messageid = message.getMessageId();
        byte[] payload = message.getPayload();
        String pkg = message.getPkgName();
        String cid = message.getClientId();
        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // A message with no payload produces no analytics event, notification or broadcast, though
        // the feedback call above has already been sent.
        if (payload != null) {
            // The bytes are decoded with the platform default charset before Gson maps the JSON
            // onto PushBean.
            String json = new String(payload);
            MobclickAgent.onEvent(context, "push");
            PushBean pushBean = new Gson().fromJson(json, PushBean.class);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("type", "0");
            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
            // PendingIntent, and its extras are updated in place.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) DuiduiApplication.getInstance()
                    .getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.push);
            builder.setContentTitle(pushBean.title);
            builder.setContentText(pushBean.msg);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
            builder.setAutoCancel(true);
            builder.setContentIntent(pi);
            // The notification is only built on API 16 and above; on older devices nothing is
            // shown, but the broadcast below still goes out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification notify = builder.build();
                // The fixed id 1 makes each new push replace the previous notification instead of
                // stacking another one.
                manager.notify(1, notify);
            }
            DuiduiApplication.getInstance().sendUpdateBroadcast();
        }
    }
}
