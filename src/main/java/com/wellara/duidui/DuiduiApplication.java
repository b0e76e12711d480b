/*
 * Process-wide state holder reached through the static getInstance. onCreate records the instance,
 * reloads the saved user, and starts the ActiveAndroid database and the push client, with
 * PushIntentService as its handler. Screens read and replace the session user, counters and
 * message templates here. Device ids and the Retrofit client are built on first request and then
 * reused. sendUpdateBroadcast lets any code wake listening screens through a local broadcast.
 */
package com.wellara.duidui;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.igexin.sdk.PushManager;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.common.MessageResponse;
import com.wellara.duidui.common.RetrofitClient;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.model.PreferencesUtil;
import com.wellara.duidui.push.PushIntentService;

import retrofit2.Retrofit;

/**
 * Holds the signed-in user and the state the screens share. The user is restored from
 * PreferencesUtil at start.
 */
public class DuiduiApplication extends Application {
    private static final String PROTO = "1";
    /**
     * Null until onCreate runs.
     */
    private static DuiduiApplication instance;

    private UserInfo userInfo;
    private String[] deviceIds;
    private Retrofit retrofit;
    private MessageResponse messageResponse;
    /**
     * Received comments, shown on the me tab.
     */
    private int messageCount;
    /**
     * Comments in the shield list, as GetShieldListActivity last counted them.
     */
    private int shieldCount;
    /**
     * Reply rights left (the coupons of the settings screen).
     */
    private int rightCount;
    private int bindStatus;

    public static DuiduiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that the steps below, and anything they start, already
        // find the instance through getInstance.
        instance = this;
        // The stored session. LoginActivity.startSession replaces both the saved copy and this
        // field together.
        userInfo = PreferencesUtil.getInstance().getUserInfo();
        ActiveAndroid.initialize(this);
        PushManager.getInstance().initialize(this);
        // Registered after initialize, so push messages are delivered to PushIntentService.
        PushManager.getInstance().registerPushIntentService(this, PushIntentService.class);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String[] getDeviceIds() {
        // Computed once on the first call and cached for the life of the process.
        if (deviceIds == null) {
            deviceIds = CommonUtils.getDeviceIds();
        }
        return deviceIds;
    }

    public String getProto() {
        return PROTO;
    }

    public String getVersion() {
        return CommonUtils.getVersionName();
    }

    public Retrofit getRetrofit() {
        // Built once on first use. Later callers share the same client, so its configuration stays
        // fixed until the process restarts.
        if (retrofit == null) {
            retrofit = RetrofitClient.getInstance().buildRetrofit();
        }
        return retrofit;
    }

    public MessageResponse getConfig() {
        // Returns the templates last passed to setMessageResponse, or null if none have been set
        // yet.
        return messageResponse;
    }

    public void setMessageResponse(MessageResponse messageResponse) {
        this.messageResponse = messageResponse;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int shieldCount) {
        this.shieldCount = shieldCount;
    }

    public void setReceivedCount(int receivedCount) {
        this.messageCount = receivedCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    /**
     * Same value as getCardCount: both read the count stored by setRightCount.
     */
    public int getReplyChance() {
        return rightCount;
    }

    public int getCardCount() {
        return rightCount;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    /**
     * Tells the open screens that new comments or replies came in.
     */
    public void sendUpdateBroadcast() {
        // The broadcast stays inside the app. Receivers must register for action "tag_get", and
        // they can tell an update by the "type" extra "type_update".
        Intent intent = new Intent();
        intent.putExtra("type", "type_update");
        intent.setAction("tag_get");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
