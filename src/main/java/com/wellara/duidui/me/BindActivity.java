/*
 * Shows whether the account has a phone number bound and starts CodeActivity to bind one or to
 * change it. Every onResume fetches the bind state again, so returning from CodeActivity refreshes
 * the label and button. The fetched status and phone_number are stored in fields, and onClick
 * reads them to choose the flow: status 0 opens CodeActivity with type "login_bind", and any other
 * status first asks for confirmation and then opens it with "login_change_bind".
 */
package com.wellara.duidui.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.common.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Response;

public class BindActivity extends BaseActivity {

    private RelativeLayout li, li_wx;
    private ImageView back;
    private TextView content;
    private TextView phone;
    private TextView bind_phone;
    /**
     * Holds 0 until the first loadBindStatus reply arrives. By BindResponse's field note, 0 means
     * no phone is bound.
     */
    private int status;
    private ConfirmDialog commonDialog;
    /**
     * The bound number from the last reply, shown in the label and in the change-binding dialog.
     */
    private String phone_number;

    private void initViews() {
        phone = (TextView) findViewById(R.id.phone);
        li = (RelativeLayout) findViewById(R.id.li);
        back = (ImageView) findViewById(R.id.back);
        bind_phone = (TextView) findViewById(R.id.bind_phone);
        content = (TextView) findViewById(R.id.content);
        content.setText(getString(R.string.bind_phone_wx));
        back.setOnClickListener(this);
        li.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.li:
                MobclickAgent.onEvent(this, "phone_bind");
                // Before the first reply arrives, status is still 0, so a tap here starts the bind
                // flow.
                if (status == 0) {
                    startActivity(new Intent(BindActivity.this, CodeActivity.class).putExtra("type", "login_bind"));
                } else {
                    // The question names the user's nickname from DuiduiApplication's user info
                    // and the phone_number from the last status reply.
                    commonDialog = new ConfirmDialog(this, R.style.dialog).setContent("你的微信账号" + DuiduiApplication.getInstance().getUserInfo().nick + "已经与手机号码" +
                            phone_number + "绑定\n是否要更换手机号码为新号码？").setConfirmText("是").setCancelText("否").setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean confirm) {
                            commonDialog.dismiss();
                            if (confirm) {
                                startActivity(new Intent(BindActivity.this, CodeActivity.class).putExtra("type",
                                        "login_change_bind"));
                            }
                        }
                    });
                    commonDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume is how a bind or change done in CodeActivity becomes visible
        // here after that activity finishes.
        loadBindStatus();
    }

    private void loadBindStatus() {
        DuiduiApi.getInstance(this).isPhoneBound().enqueue(new ApiCallback<BindResponse>() {
            @Override
            public void onSuccess(Response<BindResponse> response) {
                BindResponse resp = response.body();
                status = resp.status;
                phone_number = resp.phone_number;
                // Both branches set the same background and differ only in the button text and in
                // whether the label includes the number.
                if (resp.status == 0) {
                    bind_phone.setBackgroundResource(R.drawable.bg_btn_corners_selector);
                    bind_phone.setText("绑定");
                    phone.setText("手机号");
                } else {
                    bind_phone.setBackgroundResource(R.drawable.bg_btn_corners_selector);
                    bind_phone.setText("更换绑定");
                    phone.setText("手机号(" + phone_number + ")");
                }
            }

            @Override
            public void onFailure(Call<BindResponse> call, Throwable t) {

            }
        });
    }
}
