/*
 * Callback screen for the WeChat SDK. onCreate and onNewIntent pass the intent to the SDK's
 * handleIntent, which calls onReq or onResp on this activity, and the screen closes if the intent
 * cannot be handled. A successful auth answer yields a code. The code goes to a waiting
 * BindWxActivity, or else is exchanged for a session through login.
 */
package com.wellara.duidui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.LoginActivity;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.me.BindWxActivity;
import com.wellara.duidui.me.LoginResponse;
import com.wellara.duidui.wxshare.WeChatShareHelper;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Called back by the WeChat app. An auth answer's code signs in, or goes to BindWxActivity when
 * that screen asked for it. Closes on any other intent or answer, and when the sign-in fails.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatShareHelper.getInstance(this).getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest callback.
        setIntent(intent);
        if (!WeChatShareHelper.getInstance(this).getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests that start in WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled auth, and answers that are not auth answers, only close the screen.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        // A waiting bind screen takes precedence over plain sign-in.
        if (BindWxActivity.waitingForCode != null) {
            BindWxActivity.waitingForCode.bind(code);
            finish();
            return;
        }
        // The screen stays open until the reply arrives: startSession closes it on success, and
        // onFailure closes it otherwise.
        DuiduiApi.getInstance(this).login(code).enqueue(new ApiCallback<LoginResponse>() {
            @Override
            public void onSuccess(Response<LoginResponse> response) {
                LoginActivity.startSession(WXEntryActivity.this, response.body().uid, response.body().sid);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Keeps the base callback's failure handling before closing.
                super.onFailure(call, t);
                finish();
            }
        });
    }
}
