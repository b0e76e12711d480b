/*
 * Drives sign-in end to end against the shared server. It covers WeChat auth answers played
 * through the WeChat SDK's own channel, the phone code screen with its countdown and server error
 * codes, and binding an unbound phone to WeChat. It also covers request signing and the logout
 * that follows an expired session. Screens are built with Robolectric, clicked, and checked
 * through toasts, started intents and the saved session, with settle letting each request and its
 * callback finish. CodeActivity controllers are kept so that their countdowns are destroyed after
 * each test.
 */
package com.wellara.duidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.RetrofitClient;
import com.wellara.duidui.common.SignatureUtil;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.common.UserInfoResponse;
import com.wellara.duidui.me.BindWxActivity;
import com.wellara.duidui.me.CodeActivity;
import com.wellara.duidui.me.WxBindReq;
import com.wellara.duidui.model.PreferencesUtil;
import com.wellara.duidui.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import retrofit2.Response;
import server.DuiduiServer;

public class LoginTest extends AppTest {
    /**
     * Hex-encoded certificate bytes, given as the signature of the fake WeChat package in
     * installWechat; only the bind test installs it.
     */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";
    /**
     * Each phone-login screen runs a countdown; keeping their controllers lets stopCountdowns
     * destroy them, so no timer outlives its test.
     */
    private final List<ActivityController<CodeActivity>> codeScreens = new ArrayList<>();

    @After
    public void stopCountdowns() {
        for (ActivityController<CodeActivity> screen : codeScreens) {
            screen.destroy();
        }
    }

    /** A WeChat auth answer signs in, saves uid/sid, registers the push client id and opens MainActivity; a cancelled or refused one, or another intent, closes back to the login screen. */
    @Test
    public void wechatLoginSavesSessionAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        // No WeChat package is installed at this point, so the login button only shows the install
        // prompt.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp cancelled = new SendAuth.Resp();
        // A cancelled answer must finish the entry screen and store no session.
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.code = "LoginTest-cancel";
        WXEntryActivity entry = playWechat(cancelled);
        settle();
        assertTrue(entry.isFinishing());
        assertEquals("", PreferencesUtil.getInstance().getUserInfo().sid);
        // An entry screen started without a WeChat answer closes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        // An empty code makes the server refuse the login. The result is a server-error toast and
        // no started screen, and the login screen stays open for another try.
        entry = playWechat(auth(""));
        settle();
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing() && !login.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());

        // A valid code stores uid and sid in both places and records the push client id on the
        // server's user. It also opens MainActivity and closes the login screen.
        entry = playWechat(auth("LoginTest-wx"));
        settle();
        UserInfo saved = PreferencesUtil.getInstance().getUserInfo();
        assertFalse(saved.uid.isEmpty());
        assertFalse(saved.sid.isEmpty());
        assertEquals(saved.sid, DuiduiApplication.getInstance().getUserInfo().sid);
        // The server's user record comes from MainScreenTest.user, which reads the server's
        // private users map.
        assertEquals(PushManager.getInstance().getClientid(login), ReflectionHelpers.getField(MainScreenTest.user(saved.uid), "cid"));
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** A bad number is refused, the code starts a 60 s countdown, a wrong code gives 3003 and no session. */
    @Test
    public void codeScreenRefusesBadNumberAndWrongCode() throws Exception {
        CodeActivity code = openPhoneLogin();
        // An 11-digit number starting with 123 fails the mobile check, so neither the code button
        // nor the login button sends anything, and the server records no SMS for it.
        fill(code, "12345678901", "123456");
        code.findViewById(R.id.time).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        code.findViewById(R.id.go).performClick();
        settle();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("12345678901"));

        String sms = requestCode(code, "13722220001");
        TextView time = (TextView) code.findViewById(R.id.time);
        // The regex matches 50s through 59s, so the 60 s countdown is running when the button is
        // tapped again.
        waitFor(() -> time.getText().toString().matches("5\\ds"));
        code.findViewById(R.id.time).performClick();
        settle();
        // The tap during the countdown sends nothing: the server still holds the first code and no
        // rate-limit toast appears.
        assertEquals(sms, server.lastSmsCode("13722220001"));
        assertNotEquals("验证码获取频繁，请稍后重试", ShadowToast.getTextOfLatestToast());

        // Picks a six-digit code that is certain to differ from the one sent.
        fill(code, "13722220001", sms.equals("111111") ? "222222" : "111111");
        code.findViewById(R.id.go).performClick();
        settle();
        // A wrong code is refused with the server's message; the screen stays open and nothing is
        // started.
        assertEquals("验证码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferencesUtil.getInstance().getUserInfo().sid);
        assertFalse(code.isFinishing());
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    /** An unbound phone gets 3004 and BindWxActivity; binding WeChat signs in; after a log-out the phone signs straight in and registers the push client id. */
    @Test
    public void unboundPhoneBindsWechatThenPhoneLoginSignsIn() throws Exception {
        // A fresh number, so the shared server has no account or earlier SMS for it.
        String phone = "13722220002";
        CodeActivity code = openPhoneLogin();
        fill(code, phone, requestCode(code, phone));
        code.findViewById(R.id.go).performClick();
        settle();
        // The server reports the phone as unbound. No session is saved, BindWxActivity opens with
        // the sent SMS code in its WxBindReq, and the code screen closes.
        assertEquals("手机号未绑定微信帐号，请绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferencesUtil.getInstance().getUserInfo().sid);
        Intent next = shadowOf(code).getNextStartedActivity();
        assertEquals(BindWxActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.lastSmsCode(phone), ((WxBindReq) next.getSerializableExtra("bind")).sms_code);
        assertTrue(code.isFinishing());

        // Unlike the first test, the bind screen gets WeChat installed so that it can start auth.
        installWechat();
        BindWxActivity bind = Robolectric.buildActivity(BindWxActivity.class, next).setup().get();
        bind.findViewById(R.id.bind_wx).performClick();
        // The WeChat answer completes the bind flow, which stores a session and opens
        // MainActivity.
        playWechat(auth("LoginTest-bind"));
        settle();
        UserInfo bound = PreferencesUtil.getInstance().getUserInfo();
        assertFalse(bound.sid.isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bind.isFinishing());

        // Registers the push client id while still signed in; the log-out then clears both session
        // stores.
        String cid = PushManager.getInstance().getClientid(bind);
        DuiduiApi.getInstance(bind).registerPush(cid, 0).execute();
        DuiduiApplication.getInstance().setUserInfo(new UserInfo());
        PreferencesUtil.getInstance().saveUserInfo(new UserInfo());
        // Removes this phone from the server's private smsSent map, so requestCode below gets a
        // fresh code at once.
        Field sent = DuiduiServer.class.getDeclaredField("smsSent");
        sent.setAccessible(true);
        ((Map<?, ?>) sent.get(server)).remove(phone);
        code = openPhoneLogin();
        fill(code, phone, requestCode(code, phone));
        code.findViewById(R.id.go).performClick();
        settle();
        UserInfo again = PreferencesUtil.getInstance().getUserInfo();
        // The phone now reaches the same account with a new sid, and the push client id is stored
        // for it again.
        assertEquals(bound.uid, again.uid);
        assertNotEquals(bound.sid, again.sid);
        assertEquals(cid, ReflectionHelpers.getField(MainScreenTest.user(again.uid), "cid"));
        assertEquals(MainActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
    }

    /** A signed call with the stored session succeeds, also with no mobile radio, and each client built adds its parameters once; a tampered session gets 604, the toast and a logout to LoginActivity. */
    @Test
    public void signedCallSucceedsAndExpiredSessionLogsOut() throws Exception {
        // Signed in directly through the API, so MainActivity starts with a session.
        UserInfo info = signIn("LoginTest-sign");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        // The profile fetched on start carries the nick, which here equals the code passed to
        // signIn.
        assertEquals("LoginTest-sign", DuiduiApplication.getInstance().getUserInfo().nick);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a device with no mobile radio
        // A signed request still goes out when the mobile network info is null; dm_error "0" marks
        // an accepted call.
        assertEquals("0", DuiduiApi.getInstance(main).getUserInfo().execute().body().dm_error);
        // Building a second client must not add the interceptors again: after two builds, the
        // newest client still has exactly two.
        RetrofitClient.getInstance().buildRetrofit();
        assertEquals(2, ((OkHttpClient) RetrofitClient.getInstance().buildRetrofit().callFactory()).interceptors().size());

        // A changed sid no longer matches the server's session, so the next signed call is
        // answered as an expired session.
        DuiduiApplication.getInstance().getUserInfo().sid = info.sid + "0";
        // An array, so the anonymous callback can set it.
        final boolean[] success = {false};
        DuiduiApi.getInstance(main).getUserInfo().enqueue(new ApiCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(Response<UserInfoResponse> response) {
                success[0] = true;
            }
        });
        // The app reacts by finishing MainActivity; onSuccess is never reached.
        waitFor(main::isFinishing);
        // Destroys the screen before settling, so none of its work leaks into the next test.
        controller.pause().stop().destroy();
        settle();
        assertFalse(success[0]);
        assertEquals("登录信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The logout clears both the saved session and the in-memory one.
        assertEquals("", PreferencesUtil.getInstance().getUserInfo().sid);
        assertEquals("", DuiduiApplication.getInstance().getUserInfo().sid);
    }

    /** The signature is HMAC-SHA1 keyed by the URL-encoded sid plus "&", Base64 without wrapping. */
    @Test
    public void signatureIsHmacSha1KeyedByEncodedSid() throws Exception {
        String base = "POST&%2F&path%3D%252Fapi%252Fduidui%252Fuserinfo%26proto%3D1";
        // The sid holds a space, &, / and +, so the key's URL-encoding is exercised: URLEncoder
        // turns the space into + and the other characters into %XX escapes.
        String sid = "a b&c/d+e";
        Mac mac = Mac.getInstance("HmacSHA1");
        // The expected value is computed separately with the JDK. The key is the encoded sid plus
        // &, the message is the base string, and the output is standard Base64 with no line
        // breaks.
        mac.init(new SecretKeySpec((URLEncoder.encode(sid, "UTF-8") + "&").getBytes("UTF-8"), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
        assertEquals(expected, SignatureUtil.generateSignature(base, sid));
        // A missing sid gives an empty signature.
        assertEquals("", SignatureUtil.generateSignature(base, ""));
    }

    /**
     * errCode keeps its default of 0, the SDK's success code; only the code varies.
     */
    private static SendAuth.Resp auth(String wechatCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = wechatCode;
        return resp;
    }

    /** Answers as the WeChat app does: the SDK's channel hands resp to the app's WXEntryActivity. */
    static WXEntryActivity playWechat(SendAuth.Resp resp) {
        // Fills the Args the WeChat app would send: target package, the response as a bundle, and
        // the SDK's token key. send must report delivery, which the assert checks.
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = DuiduiApplication.getInstance().getPackageName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(DuiduiApplication.getInstance(), answer));
        // Robolectric records the started intent instead of launching it. The intent must name
        // WXEntryActivity, and the activity is then built by hand from it.
        Intent intent = shadowOf(DuiduiApplication.getInstance()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /**
     * Opens the phone screen the way LoginActivity does, checks that it was asked for the login
     * flow, and keeps the controller for cleanup.
     */
    private CodeActivity openPhoneLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_phone).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("login", intent.getStringExtra("type"));
        codeScreens.add(Robolectric.buildActivity(CodeActivity.class, intent).setup());
        return codeScreens.get(codeScreens.size() - 1).get();
    }

    private static void fill(Activity code, String phone, String sms) {
        ((EditText) code.findViewById(R.id.code_phone)).setText(phone);
        ((EditText) code.findViewById(R.id.code)).setText(sms);
    }

    /**
     * Requests a code and returns the one the server recorded; assertNotNull fails the test if the
     * number was refused.
     */
    private static String requestCode(Activity code, String phone) {
        ((EditText) code.findViewById(R.id.code_phone)).setText(phone);
        code.findViewById(R.id.time).performClick();
        settle();
        String sms = server.lastSmsCode(phone);
        assertNotNull(sms);
        return sms;
    }

    /**
     * Registers a fake WeChat package with Robolectric's package manager, so the app finds WeChat
     * installed.
     */
    private static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature(WECHAT_CERT)};
        shadowOf(DuiduiApplication.getInstance().getPackageManager()).installPackage(wechat);
    }
}
