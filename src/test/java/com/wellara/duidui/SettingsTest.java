/*
 * Drives the settings, Me tab, bind-phone and feedback screens under Robolectric against the
 * server object inherited from AppTest, checking both what the screens show and what the server
 * holds afterwards. Each test signs in one or more accounts with signIn, builds the screens it
 * needs directly, taps views, and calls settle before reading anything a server reply changes.
 * Started activities are read back from the shadows' queues instead of being launched. Toasts,
 * dialogs and popups are read from Robolectric's latest-shown records, so each assertion sees the
 * most recent one. The code helper runs the whole SMS code flow and is used only by the bind test.
 */
package com.wellara.duidui;

import static com.wellara.duidui.MainScreenTest.api;
import static com.wellara.duidui.MainScreenTest.main;
import static com.wellara.duidui.MainScreenTest.use;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellara.duidui.common.ShareTipDialog;
import com.wellara.duidui.common.SwitchButton;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.getmessage.GetFragment;
import com.wellara.duidui.getmessage.GetShieldListActivity;
import com.wellara.duidui.me.BindActivity;
import com.wellara.duidui.me.CodeActivity;
import com.wellara.duidui.me.NewAboutActivity;
import com.wellara.duidui.me.SettingAboutActivity;
import com.wellara.duidui.me.SettingActivity;
import com.wellara.duidui.phone.SearchFriends;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTest {

    /**
     * Casts the view to TextView, so id must name a TextView or a subclass of it in the activity's
     * layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asked again on every call, so after a dismiss and a new tap it returns whichever popup the
     * application showed last, not a cached one.
     */
    private static PopupWindow popup() {
        return shadowOf(DuiduiApplication.getInstance()).getLatestPopupWindow();
    }

    /**
     * Runs CodeActivity from start to end: the type extra chooses bind or change-bind, the code is
     * requested, then read back from the server and submitted. The result is the last toast, which
     * is the screen's success or refusal message.
     */
    private static String code(String type, String phone) {
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, new Intent().putExtra("type", type)).setup().get();
        ((EditText) code.findViewById(R.id.code_phone)).setText(phone);
        code.findViewById(R.id.time).performClick();
        // Without this settle the code request may not have reached the server, and lastSmsCode
        // would have nothing for the phone.
        settle();
        ((EditText) code.findViewById(R.id.code)).setText(server.lastSmsCode(phone));
        code.findViewById(R.id.go).performClick();
        // Lets the submit reply arrive, so that the toast read next is the one it produced and not
        // an older one.
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Settings: coupon count, push switch against the server, and the rows that open screens or the share popup. */
    @Test
    public void settingsCountSwitchAndLinks() throws Exception {
        signIn("SettingsTestSwitch");
        main();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        // The coupon count is read after settle because the screen fills it from a server reply.
        assertEquals("1 张", text(settings, R.id.count));
        SwitchButton sw = settings.findViewById(R.id.switch_button);
        assertTrue(sw.isChecked());
        sw.performClick();
        settle();
        // Reads the switch back from the server through the API, so the check proves the click was
        // sent and not only redrawn.
        assertEquals("0", api().getPushSwitch().execute().body().push_switch);
        // rows and screens are parallel arrays: row i must start screens[i], so their order has to
        // match.
        int[] rows = {R.id.li_dui, R.id.li_shield, R.id.li_bind, R.id.li_about, R.id.li_about2};
        Class<?>[] screens = {SearchFriends.class, GetShieldListActivity.class, BindActivity.class,
                SettingAboutActivity.class, NewAboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        settings.findViewById(R.id.li_add).performClick();
        // The share popup is recognised by its share_wx view.
        assertTrue(popup().isShowing() && popup().getContentView().findViewById(R.id.share_wx) != null);
    }

    /** Me tab: nick, server avatar, received count (kept after the shield list), tip once then share popup (WeChat, chooser, link, tip), links. */
    @Test
    public void meTabAndSharePopup() throws Exception {
        // The second sign-in sends "m" to the first account, and use switches back to it, so the
        // Me tab has exactly one received message.
        UserInfo me = signIn("SettingsTestMe");
        signIn("SettingsTestMeFrom");
        api().sendMessage("m", me.uid).execute();
        use(me);
        DuiduiApplication app = DuiduiApplication.getInstance();
        MainActivity main = main();
        // The shield list screen is opened before the Me tab, so the count checked below must
        // still be 1 after it has loaded.
        Robolectric.buildActivity(GetShieldListActivity.class).setup();
        settle();
        ((View) main.findViewById(R.id.me_line).getParent()).findViewById(R.id.me).performClick();
        settle();
        // The Me tab was opened through the button that shares a parent with me_line. Its view is
        // taken from whatever fragment now sits in id_content.
        View page = main.getSupportFragmentManager().findFragmentById(R.id.id_content).getView();
        assertEquals("SettingsTestMe", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("你收到了 1 条怼", ((TextView) page.findViewById(R.id.message)).getText().toString());
        ImageView logo = page.findViewById(R.id.logo);
        // Each poll moves the clock 100 ms, so delayed image loading can progress. The wait ends
        // once the avatar is a bitmap 16 pixels wide, the width the check expects of the server's
        // image.
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 16;
        });

        page.findViewById(R.id.send).performClick();
        // The first send tap shows the ShareTipDialog and not the popup.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof ShareTipDialog && tip.isShowing());
        // The tip's own send button closes the tip and only then opens the share popup.
        tip.findViewById(R.id.send).performClick();
        assertTrue(!tip.isShowing() && popup().isShowing());
        popup().dismiss();
        page.findViewById(R.id.send).performClick();
        // The latest dialog is still the old tip, so no second tip was shown on the second tap:
        // the tip appears once.
        assertSame(tip, ShadowDialog.getLatestDialog());
        View share = popup().getContentView();
        share.findViewById(R.id.share_msg).performClick();
        // The chooser is started on the application's shadow, not on the activity's.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("怼怼"));
        share.findViewById(R.id.share_link).performClick();
        String link = app.getUserInfo().share_url;
        // The clipboard text is built from the nick and the share_url the application holds for
        // the signed-in user.
        assertEquals("SettingsTestMe 正在被怼，快来围观 " + link + " 告别虚情假意，放肆怼我吧",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        share.findViewById(R.id.share).performClick();
        // The share row opens a dialog other than the tip.
        assertNotSame(tip, ShadowDialog.getLatestDialog());
        share.findViewById(R.id.share_wx).performClick();
        assertFalse(popup().isShowing());
        page.findViewById(R.id.send).performClick();
        popup().getContentView().findViewById(R.id.share_moments).performClick();
        assertFalse(popup().isShowing());
        // The WeChat and Moments taps are checked through the log lines written under the
        // MobclickAgent tag, as both close the popup without starting anything.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("ShareWechat"));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("ShareMoments"));

        page.findViewById(R.id.set).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.message).performClick();
        settle();
        // The message row switches the main screen's content to GetFragment, after settle.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof GetFragment);
    }

    /** Bind phone: state shown, bind then change with SMS codes; refusals 3006 and 3007. */
    @Test
    public void bindAndChangePhone() throws Exception {
        signIn("SettingsTestBind");
        // Change-bind is refused while the account has no phone bound.
        assertEquals("当前帐号未绑定手机号", code("login_change_bind", "13655550601"));
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        settle();
        assertEquals("绑定", text(bind, R.id.bind_phone));
        // With no phone bound, the row starts CodeActivity straight away with type login_bind.
        bind.findViewById(R.id.li).performClick();
        assertEquals("login_bind", shadowOf(bind).getNextStartedActivity().getStringExtra("type"));
        assertEquals("绑定成功", code("login_bind", "13655550602"));
        // Built again, because BindActivity shows the bind state it read when set up.
        bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        settle();
        assertEquals("手机号(13655550602)", text(bind, R.id.phone));
        assertEquals("更换绑定", text(bind, R.id.bind_phone));
        bind.findViewById(R.id.li).performClick();
        // Once a phone is bound, the row first shows a confirmation dialog, and the change-bind
        // screen starts only after its submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("login_change_bind", shadowOf(bind).getNextStartedActivity().getStringExtra("type"));
        assertEquals("换绑成功", code("login_change_bind", "13655550603"));
        // A second plain bind is refused once the account already has a phone.
        assertEquals("当前微信已绑定过手机号", code("login_bind", "13655550604"));
    }

    /** Feedback: empty and over-300 refused; 300 characters reach the helper account 100101. */
    @Test
    public void feedbackChecksAndSends() throws Exception {
        signIn("SettingsTestFeedback");
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        EditText edit = about.findViewById(R.id.edit);
        // The edit box is still empty here, so this checks the empty-content refusal.
        about.findViewById(R.id.send).performClick();
        assertEquals("不允许怼空内容", ShadowToast.getTextOfLatestToast());
        // Builds 300 'f' characters: the char array starts as '\0' and each one is replaced.
        String text = new String(new char[300]).replace('\0', 'f');
        // 301 characters must be refused and exactly 300 accepted, so the limit is inclusive of
        // 300.
        edit.setText(text + "f");
        about.findViewById(R.id.send).performClick();
        assertEquals("内容超过限制", ShadowToast.getTextOfLatestToast());
        edit.setText(text);
        about.findViewById(R.id.send).performClick();
        settle();
        assertEquals("怼成功", ShadowToast.getTextOfLatestToast());
        // A successful send clears the edit box.
        assertEquals("", edit.getText().toString());
        boolean received = false;
        // Reads the server's private comments map by reflection. The check passes if any entry is
        // addressed to 100101 with exactly the sent text.
        for (Object c : ((Map<?, ?>) ReflectionHelpers.getField(server, "comments")).values()) {
            received |= "100101".equals(ReflectionHelpers.getField(c, "to")) && text.equals(ReflectionHelpers.getField(c, "content"));
        }
        assertTrue(received);
    }
}
