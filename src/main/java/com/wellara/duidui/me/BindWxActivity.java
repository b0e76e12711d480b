/*
 * Second step of phone sign-in. The data verified in CodeActivity arrives as the "bind" extra, and
 * the user then starts WeChat auth. The code that comes back through WXEntryActivity is sent
 * together with the SMS fields to phoneWeixinLogin. The static waitingForCode field links the two
 * activities: it is set just before the auth request, read by WXEntryActivity, and cleared in bind
 * or when this screen is destroyed.
 */
package com.wellara.duidui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.LoginActivity;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.wxshare.WeChatShareHelper;

import retrofit2.Response;

/**
 * Binds the phone verified in CodeActivity (extra "bind") to a WeChat account and signs in.
 */
public class BindWxActivity extends BaseActivity {
    /**
     * The screen waiting for the WeChat auth code, if any. WXEntryActivity hands the code to it.
     */
    public static BindWxActivity waitingForCode;
    /**
     * Carries sms_id, phone_signature and sms_code, which bind passes on to phoneWeixinLogin.
     */
    private WxBindReq bindReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_wx);
        bindReq = (WxBindReq) getIntent().getSerializableExtra("bind");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.bind_wx).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the link only if it still points here, so a newer BindWxActivity that registered
        // itself is left alone. Clearing it also stops the static field from holding a destroyed
        // screen.
        if (waitingForCode == this) {
            waitingForCode = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bind_wx) {
            WeChatShareHelper helper = WeChatShareHelper.getInstance(this);
            if (helper.isWXAppInstalled()) {
                // Set before the request so the answer, which arrives in WXEntryActivity, goes to
                // bind instead of to the normal WeChat sign-in.
                waitingForCode = this;
                helper.sendAuthRequest();
            } else {
                Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the SMS data with the WeChat auth code; the answer is a new session.
     */
    public void bind(String code) {
        // Cleared first so a later WeChat sign-in is not sent here again.
        waitingForCode = null;
        DuiduiApi.getInstance(this).phoneWeixinLogin(bindReq.sms_id, bindReq.phone_signature, bindReq.sms_code, code)
                .enqueue(new ApiCallback<WxBindResponse>() {
                    @Override
                    public void onSuccess(Response<WxBindResponse> response) {
                        // startSession also closes this screen.
                        LoginActivity.startSession(BindWxActivity.this, response.body().uid, response.body().sid);
                    }
                });
    }
}
