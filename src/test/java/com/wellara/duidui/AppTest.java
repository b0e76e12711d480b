/*
 * Base for the app's Robolectric tests. Before each test it clears the local broadcast singleton.
 * Once per JVM it starts a DuiduiServer on a free port and points RetrofitClient and
 * MainActivity's template URL at it. The helpers drive the main looper and the app's OkHttp
 * dispatcher together: settle and waitFor poll until work is done, and fail the test after 15 s.
 * failRequests and reuseBeforeAnswer hold the server's monitor so that an answer cannot arrive
 * before the test has taken its step. signIn stores a session the way the app does, so screens
 * built afterwards start logged in.
 */
package com.wellara.duidui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.wellara.duidui.common.RetrofitClient;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.me.LoginResponse;
import com.wellara.duidui.model.PreferencesUtil;

import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import server.DuiduiServer;

/**
 * Runs the app under Robolectric against one backend replacement on 127.0.0.1, shared by all tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DuiduiApplication.class)
public abstract class AppTest {
    /**
     * Static, so it outlives each test's fresh application. It is started at most once and never
     * stopped here, so every test shares its users and SMS records; that is why the tests use
     * distinct names and phone numbers.
     */
    protected static DuiduiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test runs a new application, whose local broadcasts reach none of the screens of
        // earlier tests.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Only the first test starts the server; later tests reuse it along with the URLs set
        // below.
        if (server == null) {
            server = new DuiduiServer(0, 0, null, null);
            // Port 0 lets the system pick a free port, which baseUrl then reports.
            server.start(0);
            // These are static fields, so they stay pointed at this server across tests;
            // MainScreenTest swaps them and restores them when it uses another server.
            RetrofitClient.baseUrl = server.baseUrl();
            MainActivity.templateUrl = server.baseUrl() + "api/oper/template";
        }
    }

    /** Runs the main looper until no request is in flight and nothing is left to run. */
    protected static void settle() {
        // The dispatcher counts calls that are enqueued and still running on OkHttp's threads,
        // which the looper alone cannot see.
        Dispatcher dispatcher = ((OkHttpClient) DuiduiApplication.getInstance().getRetrofit().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs the callbacks already posted. The loop ends only when no HTTP call is
            // running and the looper is empty, because a finished call posts its callback and a
            // callback may start another call.
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            // Fails after 15 s instead of hanging, for example when a request never gets an
            // answer.
            assertTrue("requests still running", System.currentTimeMillis() < end);
            sleep();
        }
    }

    /**
     * Lets the requests in flight answer, runs action with the server held, then fails the
     * requests left running, as a dropped connection does.
     */
    protected static void failRequests(Runnable action) {
        Dispatcher dispatcher = ((OkHttpClient) DuiduiApplication.getInstance().getRetrofit().callFactory()).dispatcher();
        // Waits without idling the looper, so the callbacks of answered requests stay queued until
        // settle below.
        while (dispatcher.runningCallsCount() > 0) {
            sleep();
        }
        // While the monitor is held, requests started by action get no answer, so cancelAll makes
        // them fail the way a dropped connection would.
        synchronized (server) {
            action.run();
            dispatcher.cancelAll();
        }
        // Runs the failure callbacks on the main looper.
        settle();
    }

    /**
     * Runs send with the server held, then scrolls row away and shows the row at position in its
     * view before the answer comes, as a list reusing its views does.
     */
    protected static void reuseBeforeAnswer(ListView list, View row, int position, Runnable send) {
        synchronized (server) {
            send.run();
            // Detaching the row and then binding position into the same view reproduces a recycled
            // row, so the late answer finds the view showing another item.
            list.removeViewInLayout(row);
            list.getAdapter().getView(position, row, list);
        }
        settle();
    }

    /** Pulls the activity's list down, as the user does to refresh it. */
    protected static SwipeRefreshLayout pull(Activity activity) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.main_srl);
        // setRefreshing only shows the spinner and does not notify the listener, so the private
        // listener is fetched and called as a real pull would call it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        return layout;
    }

    /** Runs the main looper until condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each idle, so a condition that is already true returns
        // without running the looper.
        while (!condition.call()) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            // Short pauses let OkHttp's threads and the server make progress between polls; an
            // interrupt becomes an unchecked failure.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs in with a WeChat code through the app's own API and stores the session as the app does. */
    protected static UserInfo signIn(String wechatCode) throws Exception {
        // A synchronous call on the test thread; the body is read without a check, so the login
        // must succeed.
        LoginResponse res = DuiduiApi.getInstance(DuiduiApplication.getInstance()).login(wechatCode).execute().body();
        UserInfo info = new UserInfo();
        info.uid = res.uid;
        info.sid = res.sid;
        // The session is written to preferences and to the application, the two places the tests
        // read it back from.
        PreferencesUtil.getInstance().saveUserInfo(info);
        DuiduiApplication.getInstance().setUserInfo(info);
        return info;
    }
}
