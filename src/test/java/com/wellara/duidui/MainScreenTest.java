/*
 * Checks the main screen and the work that runs beside it. It covers startup refreshes and tab
 * switching, a large template body from a separate local HTTP server, push registration, payloads
 * and logout, and the update download from a second DuiduiServer that offers a newer version. Data
 * is prepared by calling DuiduiApi directly as different users and switching the stored session
 * with use. Screens are then built, and settle lets their requests finish. LoginTest also uses the
 * static helpers here to read the server's user records.
 */
package com.wellara.duidui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpServer;
import com.wellara.duidui.common.DownloadService;
import com.wellara.duidui.common.RetrofitClient;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.getmessage.GetFragment;
import com.wellara.duidui.me.CodeResponse;
import com.wellara.duidui.me.MeFragment;
import com.wellara.duidui.me.SettingActivity;
import com.wellara.duidui.model.PreferencesUtil;
import com.wellara.duidui.phone.SearchFragment;
import com.wellara.duidui.push.PushIntentService;
import com.wellara.duidui.sendmessage.SendFragment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.DuiduiServer;

public class MainScreenTest extends AppTest {

    /**
     * Uses DuiduiApi's shared instance, so requests are signed with whichever session was set
     * last.
     */
    static DuiduiApi api() {
        return DuiduiApi.getInstance(DuiduiApplication.getInstance());
    }

    /**
     * Switches the signed-in user for later API calls and screens, in both places the app keeps
     * it.
     */
    static void use(UserInfo u) {
        PreferencesUtil.getInstance().saveUserInfo(u);
        DuiduiApplication.getInstance().setUserInfo(u);
    }

    /**
     * Builds the screen through onResume and lets its startup requests and their callbacks finish.
     */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    static Object user(String uid) {
        return ((Map<?, ?>) ReflectionHelpers.getField(server, "users")).get(uid);
    }

    /** Main screen: start refreshes user, rights, bind status and templates; red dots; four tabs; first back press. */
    @Test
    public void mainScreenRefreshesAndSwitchesTabs() throws Exception {
        // A binds a phone, and A and B message each other. B then replies once to the message it
        // received and once to the one it sent, so A has replies waiting on both lists.
        UserInfo b = signIn("MainScreenB");
        UserInfo a = signIn("MainScreenA");
        // Binding uses the code the server recorded, so bindStatus reads 1 when the screen starts.
        CodeResponse sms = api().getSmsCode("13655550501", "86", "CN").execute().body();
        api().bindPhone(sms.sms_id, sms.phone_signature, server.lastSmsCode("13655550501")).execute();
        api().sendMessage("x", b.uid).execute();
        use(b);
        api().sendMessage("y", a.uid).execute();
        api().replyComment(api().getReceiveList(null, 0).execute().body().comments.get(0).comment_id, "r").execute();
        api().replyComment(api().getSendList(null, 0).execute().body().comments.get(0).comment_id, "s").execute();
        use(a);
        DuiduiApplication app = DuiduiApplication.getInstance();
        MainActivity main = main();
        assertEquals("MainScreenA", app.getUserInfo().nick);
        assertEquals("MainScreenA", PreferencesUtil.getInstance().getUserInfo().nick);
        // The reply chance and the private bindStatus field are both refreshed on start.
        assertEquals(1, app.getReplyChance());
        assertEquals(1, (int) ReflectionHelpers.getField(app, "bindStatus"));
        // The templates arrive later than settle waits for, so the test polls for the config.
        waitFor(() -> app.getConfig() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_get).getVisibility());
        // Parallel arrays with one index per tab: its icon, its underline, its selected drawable
        // and its fragment class.
        int[] icons = {R.id.search, R.id.send, R.id.me, R.id.get};
        int[] lines = {R.id.search_line, R.id.send_line, R.id.me_line, R.id.get_line};
        int[] selected = {R.drawable.search_select, R.drawable.send_select, R.drawable.me_select, R.drawable.get_select};
        Class<?>[] pages = {SearchFragment.class, SendFragment.class, MeFragment.class, GetFragment.class};
        for (int i = 0; i < 4; i++) {
            // Each icon is found in the same container as its underline.
            ImageView icon = ((View) main.findViewById(lines[i]).getParent()).findViewById(icons[i]);
            icon.performClick();
            settle();
            // After each click, the matching fragment fills id_content, the icon shows its
            // selected drawable, and only that tab's underline is visible. The others are
            // INVISIBLE, not GONE.
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.id_content)));
            assertEquals(selected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, main.findViewById(lines[j]).getVisibility());
            }
        }
        // The send tab's dot is still visible after every tab has been visited.
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_send).getVisibility());
        // One back press only shows the warning and keeps the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** Templates arrive whole, however their bytes fall between reads. */
    @Test
    public void longTemplatesDecodeWhole() throws Exception {
        // 3000 copies of a three-byte UTF-8 character give 9000 bytes. Reads split the body, and a
        // split may fall inside a character.
        String title = new String(new char[3000]).replace('\0', '怼');
        // The first template is empty; the test reads the second.
        byte[] json = ("{\"templates\":[{},{\"send_page_content\":{\"title\":\"" + title + "\"}}]}").getBytes(StandardCharsets.UTF_8);
        // A bare JDK HTTP server on loopback, on a free port, serves this body for every path.
        HttpServer templates = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        templates.createContext("/", ex -> {
            // The length is the byte count, not the character count.
            ex.sendResponseHeaders(200, json.length);
            ex.getResponseBody().write(json);
            ex.close();
        });
        templates.start();
        // templateUrl is static, so it is saved here and restored in finally, keeping other tests
        // on the shared server.
        String url = MainActivity.templateUrl;
        MainActivity.templateUrl = "http://127.0.0.1:" + templates.getAddress().getPort() + "/";
        try {
            signIn("MainScreenTemplates");
            main();
            DuiduiApplication app = DuiduiApplication.getInstance();
            waitFor(() -> app.getConfig() != null);
            assertEquals(title, app.getConfig().templates.get(1).send_page_content.title);
        } finally {
            MainActivity.templateUrl = url;
            templates.stop(0);
        }
    }

    /** Push: client id registered, a payload notifies, is acknowledged and refreshes the open list; settings logout unregisters and stays logged out while the answer is late. */
    @Test
    public void pushRefreshesListsAndLogoutUnregisters() throws Exception {
        // Two accounts: "from" sends to "me". Signing in as "me" last leaves that account current.
        UserInfo from = signIn("MainScreenPushFrom");
        UserInfo me = signIn("MainScreenPush");
        DuiduiApplication app = DuiduiApplication.getInstance();
        MainActivity main = main();
        // Startup started PushIntentService with the client id; running it by hand delivers the
        // id, which the app registers with the server.
        Intent cid = shadowOf(app).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), cid.getComponent().getClassName());
        Robolectric.buildService(PushIntentService.class, cid).create().startCommand(0, 1);
        settle();
        assertEquals(PushManager.getInstance().getClientid(app), ReflectionHelpers.getField(user(me.uid), "cid"));

        // The message is sent as "from", and the session switches back without touching the open
        // list, which stays empty until the push arrives.
        use(from);
        api().sendMessage("MainScreenPush hi", me.uid).execute();
        use(me);
        ListView list = main.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        // The payload intent the push SDK would deliver: the message-data action, task and message
        // ids, and a JSON payload with title and msg.
        Intent data = new Intent(app, PushIntentService.class)
                .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE_DATA)
                .putExtra(GTIntentService.EXTRA_TASK_ID, "task7").putExtra(GTIntentService.EXTRA_MESSAGE_ID, "msg7")
                .putExtra(GTIntentService.EXTRA_PAYLOAD, "{\"title\":\"duidui\",\"msg\":\"new\"}".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildService(PushIntentService.class, data).create().startCommand(0, 2);
        settle();
        // The payload's title and msg become the notification text, and tapping the notification
        // opens MainActivity.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("duidui", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("new", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The acknowledgement is checked through the log line under the PushManager tag that
        // carries the task id and message id.
        assertTrue(ShadowLog.getLogsForTag("PushManager").get(0).msg.contains("taskid=task7 messageid=msg7"));
        // The open list now holds the new message, refreshed by the push alone.
        assertEquals(1, list.getAdapter().getCount());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        // Cancelling the confirm dialog closes it and leaves both screens open.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel).performClick();
        settle();
        assertFalse(confirm.isShowing() || settings.isFinishing() || main.isFinishing());
        settings.findViewById(R.id.logout).performClick();
        LoginActivity login;
        // While the unregister answer is held, confirming must already finish both screens and
        // start LoginActivity. The login screen is built inside the block so that its start runs
        // before the late answer.
        synchronized (server) { // holds the answer to push/reg
            ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(settings.isFinishing() && main.isFinishing());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        }
        // Once the held answer arrives, the login screen stays open, no session comes back, and
        // the server has dropped the client id.
        settle();
        assertFalse(login.isFinishing());
        assertEquals("", PreferencesUtil.getInstance().getUserInfo().sid);
        assertNull(ReflectionHelpers.getField(user(me.uid), "cid"));
    }

    /** Update: a newer version asks (not cancelable at status 2), downloads the APK into the app's own files with a progress notification, asks to install; a failed download installs nothing. */
    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // A temporary APK and a second server that reports version 99 with status 2, an update
        // message containing an escaped newline, and this file as the download.
        File apk = File.createTempFile("MainScreenTest", ".apk");
        byte[] bytes = "MainScreenTest apk bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(apk.toPath(), bytes);
        DuiduiServer upgrade = new DuiduiServer(99, 2, "新版本\\n更快", apk);
        upgrade.start(0);
        DuiduiApplication app = DuiduiApplication.getInstance();
        // Points the app at the upgrade server. DuiduiApi's singleton and the application's
        // Retrofit are cleared so that they are rebuilt with the new base URL.
        RetrofitClient.baseUrl = upgrade.baseUrl();
        ReflectionHelpers.setStaticField(DuiduiApi.class, "instance", null);
        ReflectionHelpers.setField(app, "retrofit", null);
        try {
            signIn("MainScreenUpdate");
            main();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The two characters \n sent by the server are shown as a line break.
            assertEquals("新版本\n更快", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            // Clears earlier service starts, so the next one read is the download.
            shadowOf(app).clearStartedServices();
            dialog.findViewById(R.id.submit).performClick();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(upgrade.baseUrl() + "apk/duidui.apk", start.getStringExtra("extra.DOWNLOAD_URL"));

            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
            // Pausing the service's worker looper keeps the download from running, so the test
            // sees the progress notification posted when the command starts.
            Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
            shadowOf(worker).pause();
            service.startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            shadowOf(worker).unPause();
            // When the download finishes, the service starts an activity to open the APK.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file lands in the app's own files directory under APK_NAME with exactly the
            // bytes served, and the progress notification is removed.
            File file = new File(app.getFilesDir(), DownloadService.APK_NAME);
            assertEquals(file.getPath(), install.getData().getPath());
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

            // A path the server doesn't serve fails the download: no install is requested and no
            // notification is left.
            service.withIntent(new Intent(start).putExtra("extra.DOWNLOAD_URL", upgrade.baseUrl() + "apk/none.apk")).startCommand(0, 2);
            shadowOf(worker).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        } finally {
            // Restores the shared server and clears the cached clients, so later tests rebuild
            // them against it.
            RetrofitClient.baseUrl = server.baseUrl();
            ReflectionHelpers.setStaticField(DuiduiApi.class, "instance", null);
            ReflectionHelpers.setField(app, "retrofit", null);
            upgrade.stop();
        }
    }
}
