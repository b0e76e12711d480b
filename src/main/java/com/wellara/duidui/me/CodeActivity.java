/*
 * Handles phone verification for three flows chosen by the intent extra "type": "login" logs in,
 * "login_bind" binds a number, and any other value, including none, changes the bound number. The
 * user types a phone number and taps the time button to request an SMS code. The reply's sms_id
 * and phone_signature are stored in fields and sent later together with the typed code. Text
 * watchers enable the submit and code buttons, and a Timer counts down 60 seconds to block a
 * second request. onDestroy cancels any running countdown.
 */
package com.wellara.duidui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.LoginActivity;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.getmessage.EmptyResponse;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class CodeActivity extends BaseActivity {

    private ImageView back;
    private EditText code;
    private EditText code_phone;
    private TextView content;
    private TextView go;
    /**
     * Set only by the text watchers. is_go is true when both fields are non-blank, and is_code is
     * true when the phone field is non-blank.
     */
    private boolean is_go, is_code;
    private String type;
    private TextView goout;
    private View line;
    /**
     * These keep their initial values until a getSmsCode reply arrives, and each later reply
     * overwrites them.
     */
    private String sms_id = "";
    private String phone_signature = "";
    private TextView time;
    private Timer timer;
    /**
     * Seconds left before another code may be requested. 0 means a request is allowed.
     */
    private int count;

    private void initViews() {
        back = (ImageView) findViewById(R.id.back);
        content = (TextView) findViewById(R.id.content);
        goout = (TextView) findViewById(R.id.goout);
        line = findViewById(R.id.line);
        content.setText(getString(R.string.phone_login));
        code = (EditText) findViewById(R.id.code);
        code_phone = (EditText) findViewById(R.id.code_phone);
        back.setOnClickListener(this);
        time = (TextView) findViewById(R.id.time);
        time.setOnClickListener(this);
        go = (TextView) findViewById(R.id.go);
        go.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go:
                // Submitting also needs a valid mobile number and a code of at least 4 characters
                // after trimming, so "123" is rejected with a toast.
                if (is_go) {
                    if (!CommonUtils.isMobileNumber(code_phone.getText().toString().trim())) {
                        Toast.makeText(CodeActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    } else if (code.getText().toString().trim().length() < 4) {
                        Toast.makeText(CodeActivity.this, "请输入正确的验证号", Toast.LENGTH_SHORT).show();
                    } else {if (!TextUtils.isEmpty(type) && type.equals("login")) {
                        loginWithPhone();
                    } else if(!TextUtils.isEmpty(type) && type.equals("login_bind")) {
                        bindPhoneNumber();
                    }
                    else{
                        changePhoneNumber();
                    }
                    }
                }
                break;
            case R.id.time:
                // The count == 0 check keeps the button inert while a countdown is running.
                if (is_code && count == 0) {
                    if (!CommonUtils.isMobileNumber(code_phone.getText().toString().trim())) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        // The area code "86" and country code "CN" are fixed, so only numbers with
                        // those codes can be requested.
                        requestSmsCode(code_phone.getText().toString().trim(), "86", "CN");
                        // Count is set before scheduling, and the first run comes with no delay.
                        // That run lowers it to 59 at once, so the label reads "59s" right away,
                        // and after 59 more ticks, one per second, it reaches 0.
                        count = 60;
                        timer = new Timer();
                        // A new Timer is created for each request, because CountdownTask cancels
                        // the previous one when the count reaches 0.
                        timer.schedule(new CountdownTask(), 0, 1000);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code);
        initViews();
        setupLoginMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling here stops the task from posting label updates after the activity is
            // gone.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode(String phoneNumber, String areaCode, String countyCode) {
        DuiduiApi.getInstance(this).getSmsCode(phoneNumber, areaCode, countyCode).enqueue(new ApiCallback<CodeResponse>() {
            @Override
            public void onSuccess(Response<CodeResponse> response) {
                CodeResponse resp = response.body();
                sms_id = resp.sms_id;
                phone_signature = resp.phone_signature;
            }

            @Override
            public void onFailure(Call<CodeResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 倒计时任务
     */
    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            count--;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    time.setText(String.valueOf(count) + "s");
                }
            });
            // When the count reaches 0, the timer stops and the label gets its R.string.code text
            // back. A count of 0 also lets the code button send a new request.
            if (count == 0) {
                if (timer != null) {
                    timer.cancel();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time.setText(getString(R.string.code));
                    }
                });
            }
        }
    }

    /**
     * 根据类型设置界面，并监听输入框
     */
    private void setupLoginMode() {
        // The type is read once, and the submit branch in onClick relies on it.
        type = getIntent().getStringExtra("type");
        // Login mode hides goout and its divider line. The other modes keep them and show the
        // bind_phone text instead.
        if (!TextUtils.isEmpty(type) && type.equals("login")) {
            line.setVisibility(View.GONE);
            goout.setVisibility(View.GONE);
            content.setText(getString(R.string.phone_login));
        }
        else{
            content.setText(getString(R.string.bind_phone));
        }
        code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers recompute is_go, because a change to either field can enable or
                // disable submission.
                if (code_phone.getText().toString().trim().length() == 0 || code.getText().toString().trim().length()
                        == 0) {
                    go.setBackgroundResource(R.drawable.bg_btn_unselect_corners);
                    is_go = false;
                } else {
                    go.setBackgroundResource(R.drawable.bg_btn_corners_selector);
                    is_go = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code button depends only on the phone field. The countdown is checked
                // separately in onClick.
                if (code_phone.getText().toString().trim().length() == 0) {
                    time.setBackgroundResource(R.drawable.bg_btn_unselect_corners);
                    is_code = false;
                } else {
                    time.setBackgroundResource(R.drawable.bg_btn_corners_selector);
                    is_code = true;
                }
                if (code_phone.getText().toString().trim().length() == 0 || code.getText().toString().trim().length()
                        == 0) {
                    go.setBackgroundResource(R.drawable.bg_btn_unselect_corners);
                    is_go = false;
                } else {
                    go.setBackgroundResource(R.drawable.bg_btn_corners_selector);
                    is_go = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Packs the pending SMS ids and the typed code so BindWxActivity can go on binding without a
     * new SMS.
     */
    private WxBindReq buildBindRequest() {
        WxBindReq req = new WxBindReq();
        req.sms_id = sms_id;
        req.phone_signature = phone_signature;
        req.sms_code = code.getText().toString().trim();
        return req;
    }

    /**
     * 登录操作
     */
    private void loginWithPhone() {
        DuiduiApi.getInstance(this).loginByPhone(sms_id, phone_signature, code.getText().toString().trim()).enqueue(new
                                                                                                       ApiCallback<WxBindResponse>() {
            @Override
            public void onSuccess(Response<WxBindResponse> response) {
                WxBindResponse resp = response.body();
                // Code "3004" is handled as a number with no linked WeChat account, as the toast
                // says, and the user is passed on to bind one.
                if (resp.dm_error.equals("3004")) {
                    Toast.makeText(CodeActivity.this, "手机号未绑定微信帐号，请绑定", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CodeActivity.this, BindWxActivity.class);
                    intent.putExtra("bind", buildBindRequest());
                    startActivity(intent);
                    // finish removes this screen, so going back from BindWxActivity does not
                    // return here.
                    finish();
                } else {
                    // Any other code is treated as a logged-in reply.
                    LoginActivity.startSession(CodeActivity.this, resp.uid, resp.sid);
                }
            }

            @Override
            public void onFailure(Call<WxBindResponse> call, Throwable t) {

            }
        });

    }

    /**
     * 绑定手机号码
     */
    private void bindPhoneNumber() {
        DuiduiApi.getInstance(this).bindPhone(sms_id, phone_signature, code.getText().toString().trim()).enqueue(new
                                                                                                       ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(Response<EmptyResponse> response) {
                // Success is announced for any reply the callback passes to onSuccess, without
                // reading the body. Finishing returns to BindActivity, whose onResume reloads the
                // bind state.
                Toast.makeText(CodeActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {

            }
        });
    }

    /**
     * 更换绑定手机号
     */
    private void changePhoneNumber() {
        DuiduiApi.getInstance(this).changePhoneBind(sms_id, phone_signature, code.getText().toString().trim()).enqueue(new
                                                                                                       ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(Response<EmptyResponse> response) {
                // Like binding, this toasts and finishes without checking dm_error.
                Toast.makeText(CodeActivity.this, "换绑成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {

            }
        });
    }
}
