/*
 * Every screen is reached the same way: a tap makes the app start an activity, and open takes that
 * intent from the shadow of the activity that started it. It then builds and sets up the target
 * with the same intent, and launch settles and draws it with shot. Users are switched only through
 * logout followed by wechatSignIn with another code. getNextStartedActivity removes what it
 * returns, so each open must come right after the tap that started its screen.
 */
package com.wellara.duidui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wellara.duidui.me.SettingActivity;
import com.wellara.duidui.phone.SearchFriends;
import com.wellara.duidui.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the backend replacement, launches the launcher activity and
 * walks one session through the app's screens (sign in, send a comment to a friend, receive it,
 * reply, see the reply), writing a PNG of each screen to target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity login = launch(Robolectric.buildActivity(LoginActivity.class).setup().get(), "1-login");
        // Bob signs in first only to create his account and note his uid; he is then logged out so
        // Alice can search for him.
        MainActivity main = wechatSignIn(login, "bob");
        String bobUid = DuiduiApplication.getInstance().getUserInfo().uid;
        main = wechatSignIn(logout(main), "alice");

        SearchFriends search = Robolectric.buildActivity(SearchFriends.class).setup().get();
        ((EditText) search.findViewById(R.id.filter_edit)).setText("bob");
        search.findViewById(R.id.search).performClick();
        settle();
        ListView users = (ListView) search.findViewById(R.id.list_view);
        // Taps the first search result, which starts the send screen that open picks up next.
        shadowOf(users).performItemClick(0);
        Activity send = open(search, "2-send");
        ((EditText) send.findViewById(R.id.edit)).setText("你的歌唱得真难听");
        send.findViewById(R.id.send).performClick();
        settle();
        shot(send, "3-sent");

        main = wechatSignIn(logout(main), "bob");
        shot(main, "4-bob-main");
        // Signing in again with the same WeChat code must give back the same account.
        assertEquals(bobUid, DuiduiApplication.getInstance().getUserInfo().uid);
        ListView received = (ListView) main.findViewById(R.id.list);
        shadowOf(received).performItemClick(0);
        // Tapping a received message shows a dialog, and the thread starts only after its submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Activity thread = open(main, "5-thread");
        ((EditText) thread.findViewById(R.id.edit)).setText("关你什么事");
        thread.findViewById(R.id.send).performClick();
        settle();
        shot(thread, "6-replied");

        main = wechatSignIn(logout(main), "alice");
        ((View) main.findViewById(R.id.send_line).getParent()).findViewById(R.id.send).performClick();
        // The Send tab's button is reached through the parent of send_line, and settle lets the
        // sent list load before the screenshot.
        settle();
        shot(main, "7-alice-sent");
        ListView sent = (ListView) main.findViewById(R.id.list);
        // Taps the message of the first visible row of the sent list, which starts the thread
        // showing Bob's reply.
        sent.getChildAt(0).findViewById(R.id.message).performClick();
        open(main, "8-alice-sees-reply");
    }

    /** Logs out from the settings screen; returns the login screen MainActivity opens. */
    private Activity logout(MainActivity main) throws Exception {
        // Settings is built on its own. The login screen, however, is started from main, so it is
        // read from main's shadow below.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation, and nothing happens until its submit is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        settle();
        return open(main, "logged-out");
    }

    /** Plays the WeChat app: taps login and hands the auth answer to WXEntryActivity. */
    private MainActivity wechatSignIn(Activity login, String wechatCode) throws Exception {
        login.findViewById(R.id.login).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = wechatCode;
        // LoginTest.playWechat hands the response to the WeChat entry activity; the code string
        // chooses which account signs in.
        WXEntryActivity entry = LoginTest.playWechat(resp);
        settle();
        return (MainActivity) open(entry, "signed-in-" + wechatCode);
    }

    /** Starts the activity that from started last and shows it. */
    private Activity open(Activity from, String name) throws Exception {
        // The intent is consumed here, and passing it to buildActivity keeps its extras for the
        // new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(Robolectric.buildActivity(type, next).setup().get(), name);
    }

    private Activity launch(Activity activity, String name) throws Exception {
        // Settles before the screenshot, so screens that load data show it.
        settle();
        shot(activity, name);
        return activity;
    }

    private void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at an exact 480 by 800, so every PNG has that
        // size whatever the emulated display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, and that is fine here.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so Android ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
