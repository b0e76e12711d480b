/*
 * Screen where the user types text and sends it to the server. onCreate installs the layout, then
 * wires the back and send buttons. A send click checks the length, then calls sendMessage with the
 * text and a fixed second argument. Only a response whose dm_error is "0" shows a success toast
 * and clears the input. Network failures are ignored.
 */
package com.wellara.duidui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.getmessage.EmptyResponse;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Response;

public class SettingAboutActivity extends BaseActivity {
    private ImageView back;
    private TextView content;
    private EditText edit;
    private TextView send;

    private void initViews() {
        send = (TextView) findViewById(R.id.send);
        edit = (EditText) findViewById(R.id.edit);
        content = (TextView) findViewById(R.id.content);
        content.setText(getString(R.string.set_guan));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        send.setOnClickListener(this);

    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {

            case R.id.send:
                // Empty text is rejected with a toast and no request is made.
                if (edit.getText().toString().length() == 0) {
                    Toast.makeText(this, "不允许怼空内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Length counts UTF-16 chars, so 300 passes and 301 is rejected.
                    if (edit.getText().toString().length() > 300) {
                        Toast.makeText(this, "内容超过限制", Toast.LENGTH_SHORT).show();
                    } else {
                        // 发出去
                        MobclickAgent.onEvent(this, "SendFuck");
                        DuiduiApi.getInstance(this).sendMessage(edit.getText().toString(),
                                "100101").enqueue(new ApiCallback<EmptyResponse>() {
                            @Override
                            public void onSuccess(Response<EmptyResponse> response) {
                                // Any dm_error other than "0" shows nothing and keeps the typed
                                // text, so the user can try again.
                                if (response.body().dm_error.equals("0")) {
                                    Toast.makeText(SettingAboutActivity.this, "怼成功", Toast.LENGTH_SHORT).show();
                                    edit.setText("");
                                }

                            }

                            @Override
                            public void onFailure(Call<EmptyResponse> call, Throwable t) {

                            }
                        });


                    }
                }


                break;

            default:
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        initViews();
        initData();
    }
}
