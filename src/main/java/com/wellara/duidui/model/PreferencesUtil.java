/*
 * Stores and reads the signed-in user's fields and a share tip in the private SharedPreferences
 * file named duidui. getInstance keeps one shared object but reloads the static preferences handle
 * on every call. The two save methods write through that handle, so getInstance must have run
 * first. The getters open the file themselves, and any missing key reads back as an empty string.
 */
package com.wellara.duidui.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.common.UserInfo;

public class PreferencesUtil {
    private static final String DB_NAME = "duidui";
    private static SharedPreferences preferences;
    private static PreferencesUtil preferencesUtil;

    public static PreferencesUtil getInstance() {
        if (preferencesUtil == null) {
            preferencesUtil = new PreferencesUtil();
        }
        preferences = DuiduiApplication.getInstance().getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        return preferencesUtil;
    }

    public void saveUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sid", userInfo.sid);
        editor.putString("uid", userInfo.uid);
        editor.putString("nick", userInfo.nick);
        editor.putString("portrait", userInfo.portrait);
        editor.putString("share_url", userInfo.share_url);
        // commit writes to disk before it returns, on the calling thread, so a read right after
        // the save sees all five keys.
        editor.commit();
    }

    public void saveShareTip(String tip){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("share_tip",tip);
        editor.commit();
    }
    /**
     * Never returns null; a user that was never saved comes back with every field set to an empty
     * string.
     */
    public UserInfo getUserInfo() {
        SharedPreferences preferences = DuiduiApplication.getInstance().getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        userInfo.sid = preferences.getString("sid", "");
        userInfo.uid = preferences.getString("uid", "");
        userInfo.nick = preferences.getString("nick", "");
        userInfo.portrait = preferences.getString("portrait", "");
        userInfo.share_url = preferences.getString("share_url", "");
        return userInfo;
    }


    public String getShareTip() {
        SharedPreferences preferences = DuiduiApplication.getInstance().getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        String tip = preferences.getString("share_tip", "");
        return tip;
    }
}
