/*
 * Settings screen. Its rows open other activities, share the user's share_url, and toggle push
 * notifications that are kept in sync with the server. initData shows the card count and attaches
 * the switch listener, then loads the server's push state into the switch. Each toggle sends 1 or
 * 0 back. Logout asks for confirmation, broadcasts locally, then closes this screen.
 */
package com.wellara.duidui.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.common.ConfirmDialog;
import com.wellara.duidui.common.ShareDialog;
import com.wellara.duidui.common.SwitchButton;
import com.wellara.duidui.getmessage.GetShieldListActivity;
import com.wellara.duidui.phone.SearchFriends;
import com.wellara.duidui.push.PushMessageRes;

import retrofit2.Call;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private RelativeLayout li_about;
    private RelativeLayout li_about2;
    private RelativeLayout li_shield;
    private RelativeLayout li_bind;
    private RelativeLayout li_add;
    private TextView count;
    private SwitchButton switch_button;
    private RelativeLayout li_dui;
    private TextView logout;

    private void initViews() {
        count = (TextView) findViewById(R.id.count);
        switch_button = (SwitchButton) findViewById(R.id.switch_button);
        li_add = (RelativeLayout) findViewById(R.id.li_add);
        li_dui = (RelativeLayout) findViewById(R.id.li_dui);
        li_about = (RelativeLayout) findViewById(R.id.li_about);
        li_shield = (RelativeLayout) findViewById(R.id.li_shield);
        li_bind = (RelativeLayout) findViewById(R.id.li_bind);
        li_about2 = (RelativeLayout) findViewById(R.id.li_about2);
        logout = (TextView) findViewById(R.id.logout);


        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        li_about.setOnClickListener(this);
        li_bind.setOnClickListener(this);
        li_add.setOnClickListener(this);
        logout.setOnClickListener(this);
        li_shield.setOnClickListener(this);
        li_about2.setOnClickListener(this);
        li_dui.setOnClickListener(this);

    }

    private void initData() {
        // Shows the application's card count followed by the unit suffix " 张".
        count.setText(DuiduiApplication.getInstance().getCardCount() + " 张");

        // The listener is attached before loadPushSwitch runs, so it is already in place when the
        // server's value is applied with setChecked.
        switch_button.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                updatePushSwitch();

            }
        });


        loadPushSwitch();
    }


    private void loadPushSwitch() {
        DuiduiApi.getInstance(this).getPushSwitch().enqueue(new ApiCallback<PushQueryRes>() {
            @Override
            public void onSuccess(Response<PushQueryRes> response) {
                // Only the exact string "1" turns the switch on. "0" or any other value turns it
                // off. On failure the switch keeps its layout default.
                if (response.body().push_switch.equals("1"))
                    switch_button.setChecked(true);
                else
                    switch_button.setChecked(false);
            }

            @Override
            public void onFailure(Call<PushQueryRes> call, Throwable t) {

            }
        });

    }

    private void updatePushSwitch() {
        // Checked sends 1, unchecked sends 0. The response is ignored, so a failed update still
        // leaves the switch showing the new state.
        DuiduiApi.getInstance(this).updatePushSwitch(switch_button.isChecked() ? 1 : 0).enqueue(new ApiCallback<PushMessageRes>() {

            @Override
            public void onSuccess(Response<PushMessageRes> response) {
            }

            @Override
            public void onFailure(Call<PushMessageRes> call, Throwable t) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.li_bind:
                startActivity(new Intent(this, BindActivity.class));
                break;

            case R.id.li_add:
                ShareDialog.showShareDialog(
                        this,
                        logout,
                        DuiduiApplication.getInstance().getUserInfo().share_url, null);

                break;
            case R.id.li_about:

                startActivity(new Intent(this, SettingAboutActivity.class));
                break;
            case R.id.li_about2:

                startActivity(new Intent(this, NewAboutActivity.class));
                break;

            case R.id.li_dui:

                startActivity(new Intent(this, SearchFriends.class));
                break;
            case R.id.li_shield:

                startActivity(new Intent(this, GetShieldListActivity.class));
                break;
            // Logout runs only when the dialog reports confirm as true. Cancelling leaves this
            // screen open.
            case R.id.logout:
                ConfirmDialog dialog = new ConfirmDialog(this, R.style.dialog);
                dialog.setContent("确定退出吗").setListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            Intent intent = new Intent();
                            // Sent through LocalBroadcastManager, so only receivers registered in
                            // this app process for action "tag_get" get the "type_finish" extra.
                            // finish() then closes settings.
                            intent.putExtra("type", "type_finish");
                            intent.setAction("tag_get");
                            LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);
                            finish();

                        }

                    }
                }).show();
                break;

            default:
                break;


        }
    }

    /**
     * The layout must be set first, because initViews looks up its views and initData then uses
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        initViews();
        initData();
    }
}
