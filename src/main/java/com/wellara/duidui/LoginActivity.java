/*
 * Entry screen and session starter. onCreate checks the saved session id: if one exists it goes
 * straight to MainActivity and never inflates the layout or registers the receiver. Otherwise it
 * offers WeChat sign-in, which continues in the WeChat app and returns through WXEntryActivity, or
 * phone sign-in via CodeActivity. Whichever path succeeds calls startSession, whose "finish"
 * broadcast closes this screen.
 */
package com.wellara.duidui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.me.CodeActivity;
import com.wellara.duidui.model.PreferencesUtil;
import com.wellara.duidui.push.PushMessageRes;
import com.wellara.duidui.wxshare.WeChatShareHelper;

import retrofit2.Response;

/**
 * The launcher. A stored session goes straight on to MainActivity; otherwise the user signs in
 * with WeChat or a phone number. Closes itself on the "finish" broadcast a completed login sends.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Only set when the login layout is shown, hence the null check in onDestroy.
     */
    private BroadcastReceiver finishReceiver;

    /**
     * Saves a new session, registers the push client id for it, opens MainActivity and closes the
     * login screens.
     */
    public static void startSession(Activity activity, String uid, String sid) {
        UserInfo info = new UserInfo();
        info.sid = sid;
        info.uid = uid;
        // Saved to preferences and to the in-memory Application copy, so both the next launch and
        // the running process see the new session.
        PreferencesUtil.getInstance().saveUserInfo(info);
        DuiduiApplication.getInstance().setUserInfo(info);
        // Registers this device's push client id with the server. The reply is ignored, and the
        // flow goes on without waiting for it.
        DuiduiApi.getInstance(activity).registerPush(PushManager.getInstance().getClientid(activity), 1).enqueue(new ApiCallback<PushMessageRes>() {
            @Override
            public void onSuccess(Response<PushMessageRes> response) {
            }
        });
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Reaches any screen that registered a receiver for "finish", such as a LoginActivity
        // lower in the stack.
        Intent intent = new Intent();
        intent.setAction("finish");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // The calling activity also closes itself, whether or not it listens for the broadcast.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty sid counts as signed in; it is not checked with the server here.
        if (!TextUtils.isEmpty(PreferencesUtil.getInstance().getUserInfo().sid)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.login);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_phone).setOnClickListener(this);
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle the back button first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login:
                WeChatShareHelper helper = WeChatShareHelper.getInstance(this);
                if (helper.isWXAppInstalled()) {
                    // The answer arrives later in WXEntryActivity, which signs in with the
                    // returned code.
                    helper.sendAuthRequest();
                } else {
                    // Without the WeChat app only a short toast is shown and the screen stays as
                    // it is.
                    Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_phone:
                // Phone sign-in continues in CodeActivity. This screen stays open under it until
                // the finish broadcast arrives.
                Intent intent = new Intent(this, CodeActivity.class);
                intent.putExtra("type", "login");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
