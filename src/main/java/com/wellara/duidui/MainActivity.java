/*
 * Hosts the app's main screen: four tab icons swap a Get, Search, Send or Me fragment into one
 * container, with each fragment created once and then reused. onCreate binds the views, then
 * initFragments shows the Get tab, registers a local broadcast receiver, checks for an app upgrade
 * and downloads message templates on a background thread, while a user-info request refreshes the
 * stored session. The receiver handles logout and data-refresh broadcasts, and onResume refreshes
 * the reply count and phone-bind status. Results are kept in the DuiduiApplication singleton
 * rather than in this activity.
 */
package com.wellara.duidui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.common.ConfirmDialog;
import com.wellara.duidui.common.DownloadService;
import com.wellara.duidui.common.MessageResponse;
import com.wellara.duidui.common.UpdateRes;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.common.UserInfoResponse;
import com.wellara.duidui.getmessage.GetFragment;
import com.wellara.duidui.me.BindResponse;
import com.wellara.duidui.me.MeFragment;
import com.wellara.duidui.message.CountRes;
import com.wellara.duidui.model.PreferencesUtil;
import com.wellara.duidui.phone.SearchFragment;
import com.wellara.duidui.push.PushMessageRes;
import com.wellara.duidui.sendmessage.SendFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    /**
     * Built once when the class loads, from the external storage root plus message.txt.
     */
    public static final String messageFilePath = Environment.getExternalStorageDirectory() + "/message.txt";

    private ImageView get, search, send, me;
    /**
     * Red badge views, each handed to the matching fragment so that fragment can show or hide its
     * own badge.
     */
    private ImageView red_get, red_send, red_me;
    private View get_line, search_line, send_line, me_line;

    private FragmentManager fm;
    /**
     * A committed transaction can't be reused, so each tab switch begins a new one here and
     * commits it at the end.
     */
    private FragmentTransaction transaction;
    private GetFragment getFragment;
    private SearchFragment searchFragment;
    private SendFragment sendFragment;
    private MeFragment meFragment;
    private MyReceiver myReceiver;
    private ConfirmDialog commonDialog;
    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    private static MainActivity mainActivity;
    /**
     * Starts at 0, so the first back press always gives a gap far above one second and only shows
     * the toast.
     */
    private long exitTime;

    /**
     * Replaced by the "type" extra of each new intent, which may be null.
     */
    private String type = "0";
    /**
     * Where the message templates are downloaded from.
     */
    public static String templateUrl = "http://service.example/api/oper/template";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent that first launched the
        // activity.
        setIntent(intent);
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
            // Only the value "0" counts as a push click; null and empty values are skipped by the
            // isEmpty check.
            if (!TextUtils.isEmpty(type) && type.equals("0")) {
                MobclickAgent.onEvent(this, "push_onclick");
            }
        }
    }

    // Back must be pressed twice within one second to exit the app.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Worked example: a press at 5000 ms stores 5000; a press at 5800 gives 800, which is
            // not above 1000, so the app exits; a press at 6200 instead gives 1200, shows the
            // toast again and stores 6200.
            if (System.currentTimeMillis() - this.exitTime > 1000L) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                // finish alone would leave the process alive, so System.exit ends it right after.
                System.exit(0);
            }
            // Back is consumed in both branches, so the default back handling never runs.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mainActivity = this;
        bindViews();
        initFragments();

        // Refreshes the user profile asynchronously; failures are ignored and the cached user
        // stays as it was.
        DuiduiApi.getInstance(this).getUserInfo().enqueue(new ApiCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(Response<UserInfoResponse> response) {
                UserInfoResponse userInfoResponse = response.body();
                // The sid held in memory overwrites whatever sid the response carried, so the
                // session id is kept across the refresh.
                userInfoResponse.info.sid = DuiduiApplication.getInstance().getUserInfo().sid;
                // Saved to preferences first, then set on the application, so both copies hold the
                // same object.
                PreferencesUtil.getInstance().saveUserInfo(userInfoResponse.info);
                DuiduiApplication.getInstance().setUserInfo(userInfoResponse.info);
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initFragments.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
    }

    /**
     * Registered for the "tag_get" action; it branches on the "type" extra, and any other value is
     * ignored.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String type = intent.getStringExtra("type");
                if ("type_finish".equals(type)) {
                    // Blank uid and sid are written to preferences, so the next launch finds no
                    // logged-in user.
                    UserInfo info = new UserInfo();
                    info.uid = "";
                    info.sid = "";
                    PreferencesUtil.getInstance().saveUserInfo(info);
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    // CLEAR_TOP removes activities above an existing LoginActivity in the back
                    // stack instead of stacking another one.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.this.startActivity(loginIntent);
                    MainActivity.this.finish();

                    // Called after finish; its callbacks only touch the application object, so
                    // they still work once this activity is gone.
                    resetUserSession();
                } else if ("type_update".equals(type)) {
                    if (getFragment != null) {
                        getFragment.fetchComments();
                    }

                    // sendFragment stays null until the Send tab is first opened, so its messages
                    // are only refreshed after that.
                    if (sendFragment != null) {
                        sendFragment.fetchMessages();
                    }

                    fetchReplyRightCount();
                }
            }
        }
    }

    // Downloads the message templates and hands them to the application.
    private void fetchMessages(String uri) {
        // Runs on the background thread started in initFragments; network I/O on the main thread
        // would throw NetworkOnMainThreadException.
        try {
            URL url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // A non-success HTTP status makes getInputStream throw IOException, which lands in the
            // outer catch.
            InputStream is = con.getInputStream();
            byte[] bs = new byte[4096];
            int len;
            // Bytes are collected whole and decoded once, so no character is split between reads.
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((len = is.read(bs)) != -1) {
                sb.write(bs, 0, len);
            }

            is.close();
            String json = sb.toString("UTF-8");

            // Parse errors are caught apart from I/O errors; in either case setMessageResponse is
            // not called and the application keeps its previous value.
            try {
                DuiduiApplication.getInstance().setMessageResponse(new Gson().fromJson(json, MessageResponse.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Asks the server for upgrade info and offers a download dialog only when a newer version
     * exists.
     */
    private void checkForUpdate() {
        DuiduiApi.getInstance(this).checkUpgrade().enqueue(new ApiCallback<UpdateRes>() {
            @Override
            public void onSuccess(Response<UpdateRes> response) {
                final UpdateRes update = response.body();
                // Example: upgrade_version 12 against installed version code 11 shows the dialog;
                // equal or lower values show nothing.
                if (update.upgrade_version > CommonUtils.getVersionCode()) {
                    // The two branches differ only in that status 2 makes the dialog
                    // non-cancelable, so it can't be closed with back and must be answered with a
                    // button.
                    if (update.status == 2) {
                        // The server text carries literal backslash-n pairs, which are turned into
                        // real line breaks before display.
                        commonDialog = new ConfirmDialog(MainActivity.this, R.style.dialog)
                                .setContent(update.upgrade_attr.replace("\\n", "\n"))
                                .setListener(new ConfirmDialog.ConfirmListener() {

                                    @Override
                                    public void onConfirm(Dialog dialog, boolean confirm) {
                                        // The dialog closes on either answer; the download starts
                                        // only when the user confirms.
                                        commonDialog.dismiss();
                                        if (confirm) {
                                            DownloadService.startDownload(MainActivity.this, update.upgrade_url);
                                        }
                                    }
                                });
                        commonDialog.setCancelable(false);
                    } else {
                        commonDialog = new ConfirmDialog(MainActivity.this, R.style.dialog)
                                .setContent(update.upgrade_attr.replace("\\n", "\n"))
                                .setListener(new ConfirmDialog.ConfirmListener() {

                                    @Override
                                    public void onConfirm(Dialog dialog, boolean confirm) {
                                        commonDialog.dismiss();
                                        if (confirm) {
                                            DownloadService.startDownload(MainActivity.this, update.upgrade_url);
                                        }
                                    }
                                });
                    }
                    // Shown only inside the version check, so commonDialog is null until a newer
                    // version has been seen.
                    commonDialog.show();
                }
            }

            @Override
            public void onFailure(Call<UpdateRes> call, Throwable t) {

            }
        });
    }

    /**
     * Looks up the tab icons, underlines and badges, and makes this activity the click listener
     * for all four tabs so clicks are routed to onClick by view id.
     */
    private void bindViews() {
        red_get = (ImageView) findViewById(R.id.red_get);
        red_send = (ImageView) findViewById(R.id.red_send);
        red_me = (ImageView) findViewById(R.id.red_me);
        get_line = findViewById(R.id.get_line);
        send_line = findViewById(R.id.send_line);
        me_line = findViewById(R.id.me_line);
        search_line = findViewById(R.id.search_line);

        get = (ImageView) findViewById(R.id.get);
        search = (ImageView) findViewById(R.id.search);
        send = (ImageView) findViewById(R.id.send);
        me = (ImageView) findViewById(R.id.me);

        get.setOnClickListener(this);
        search.setOnClickListener(this);
        send.setOnClickListener(this);
        me.setOnClickListener(this);
    }

    /**
     * The order matters: the Get fragment must exist before the receiver can call fetchComments on
     * it, and the upgrade check and template download start only once the first tab is on screen.
     */
    private void initFragments() {
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        getFragment = new GetFragment();
        getFragment.setRedImageView(red_get);
        // Get is the tab the screen opens on.
        transaction.replace(R.id.id_content, getFragment);
        transaction.commit();

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("tag_get");
        // Only the app's own broadcasts reach it: the receiver is not exported.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);

        checkForUpdate();

        // A plain thread is used because fetchMessages blocks until the whole response is read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchMessages(templateUrl);
            }
        }).start();

    }

    /**
     * Stores the phone-bind status on the application; on failure the previous value stays.
     */
    private void fetchBindStatus() {
        DuiduiApi.getInstance(this).isPhoneBound().enqueue(new ApiCallback<BindResponse>() {

            @Override
            public void onSuccess(Response<BindResponse> response) {
                BindResponse bindResponse = response.body();
                DuiduiApplication.getInstance().setBindStatus(bindResponse.status);
            }

            @Override
            public void onFailure(Call<BindResponse> call, Throwable t) {
            }
        });

    }

    /**
     * Called from onResume and on "type_update" broadcasts; the count goes to the application and
     * failures leave it unchanged.
     */
    private void fetchReplyRightCount() {
        DuiduiApi.getInstance(this).getReplyRightCount().enqueue(new ApiCallback<CountRes>() {
            @Override
            public void onSuccess(Response<CountRes> response) {
                CountRes countRes = response.body();
                DuiduiApplication.getInstance().setRightCount(countRes.right_count);
            }

            @Override
            public void onFailure(Call<CountRes> call, Throwable t) {
            }
        });
    }

    /**
     * Puts every tab back to its unselected icon and hides every underline, so the caller only has
     * to highlight the chosen tab.
     */
    private void resetTabIcons() {
        get.setImageResource(R.drawable.get);
        send.setImageResource(R.drawable.send);
        me.setImageResource(R.drawable.me);
        search.setImageResource(R.drawable.search);

        get_line.setVisibility(View.INVISIBLE);
        search_line.setVisibility(View.INVISIBLE);
        send_line.setVisibility(View.INVISIBLE);
        me_line.setVisibility(View.INVISIBLE);
    }

    /**
     * Registers the push client id with 0 as the second argument; the success and failure paths
     * both clear the in-memory user, so the session is reset whatever the server replies.
     */
    private void resetUserSession() {
        DuiduiApi.getInstance(this).registerPush(PushManager.getInstance().getClientid(this), 0).enqueue(new ApiCallback<PushMessageRes>() {

            @Override
            public void onSuccess(Response<PushMessageRes> response) {
                UserInfo info = new UserInfo();
                info.uid = "";
                info.sid = "";
                DuiduiApplication.getInstance().setUserInfo(info);
            }

            @Override
            public void onFailure(Call<PushMessageRes> call, Throwable e) {
                UserInfo info = new UserInfo();
                info.uid = "";
                info.sid = "";
                DuiduiApplication.getInstance().setUserInfo(info);
            }
        });
    }

    /**
     * Request code 1 here must match the case in onRequestPermissionsResult; below Android M
     * permissions are granted at install, so contacts load at once.
     */
    public void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The check uses the application context, and the request dialog is shown by this
            // activity.
            int hasReadContactsPermission = PermissionChecker.checkSelfPermission(DuiduiApplication.getInstance().getApplicationContext(), Manifest.permission.READ_CONTACTS);
            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_CONTACTS}, 1);
            } else {
                searchFragment.loadContacts();
            }
        } else {
            searchFragment.loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array means the request was interrupted, which is handled
                // the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    searchFragment.loadContacts();
                } else {
                    Toast.makeText(this, "获取联系人的权限申请失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does the same as the Get branch of onClick, for code that needs to switch back to that tab.
     */
    public void showGetTab() {
        transaction = fm.beginTransaction();
        resetTabIcons();
        if (getFragment == null) {
            getFragment = new GetFragment();
            getFragment.setRedImageView(red_get);
        }
        get.setImageResource(R.drawable.get_select);
        get_line.setVisibility(View.VISIBLE);
        transaction.replace(R.id.id_content, getFragment);

        transaction.commit();
    }

    /**
     * Each fragment is created on first use and then kept in its field; replace swaps only what is
     * displayed, so later visits reuse the same instance.
     */
    @Override
    public void onClick(View v) {
        transaction = fm.beginTransaction();
        // Every tab is cleared before the switch, so exactly one icon and underline is highlighted
        // after a known tab is clicked.
        resetTabIcons();
        switch (v.getId()) {
            case R.id.get:
                if (getFragment == null) {
                    getFragment = new GetFragment();
                    getFragment.setRedImageView(red_get);
                }
                get.setImageResource(R.drawable.get_select);
                get_line.setVisibility(View.VISIBLE);
                transaction.replace(R.id.id_content, getFragment);
                break;
            case R.id.search:
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                }
                search.setImageResource(R.drawable.search_select);
                search_line.setVisibility(View.VISIBLE);
                transaction.replace(R.id.id_content, searchFragment);
                break;
            case R.id.send:
                if (sendFragment == null) {
                    sendFragment = new SendFragment();
                    sendFragment.setRedImageView(red_send);
                }
                send.setImageResource(R.drawable.send_select);
                send_line.setVisibility(View.VISIBLE);
                transaction.replace(R.id.id_content, sendFragment);
                break;
            case R.id.me:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    meFragment.setRedImageView(red_me);
                }
                me.setImageResource(R.drawable.me_select);
                me_line.setVisibility(View.VISIBLE);
                transaction.replace(R.id.id_content, meFragment);
                break;
            default:
                break;
        }
        // One commit covers whichever branch ran.
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchReplyRightCount();
        fetchBindStatus();
    }

}
