/*
 * Robolectric tests cover the sending side: composing in SendActivity, whose intent carries a
 * "type" and a "user" SendMessageEnty, the send tab of MainActivity with its SendMessage and
 * SendMessageTime tables, contact search behind the READ_CONTACTS permission, and user search in
 * SearchFriends. As in the receiving tests, signIn switches which user the API and activities act
 * as, and results are checked through toasts, views, stored rows and the server's own lists.
 * Contacts is a fixed ContentProvider registered under the contacts authority, so the contacts tab
 * always lists the same two entries. Helpers build compose screens, type and press send, open the
 * send tab and check which activity was started.
 */
package com.wellara.duidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.getmessage.ReceiveResponse;
import com.wellara.duidui.message.AllMessageEnty;
import com.wellara.duidui.message.MessageActivity;
import com.wellara.duidui.model.SendMessage;
import com.wellara.duidui.model.SendMessageTime;
import com.wellara.duidui.phone.SearchFriends;
import com.wellara.duidui.sendmessage.SendActivity;
import com.wellara.duidui.sendmessage.SendMessageEnty;
import com.wellara.duidui.sendmessage.SendRespone;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SendTest extends AppTest {

    /** A message reaches the uid, SMS numbers are cleaned, letter avatar and template texts show. */
    @Test
    public void sendsToUserAndToPhone() throws Exception {
        // bob signs in only to get a uid; alice is the sender for the rest of the test.
        UserInfo bob = signIn("SendTest-bob");
        signIn("SendTest-alice");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The tip and hint texts are asserted only after the config has loaded.
        waitFor(() -> DuiduiApplication.getInstance().getConfig() != null);
        settle();

        // A type_message entry has a uid and no phone, so no letter avatar is shown.
        SendActivity toBob = compose("type_message", entry(bob.uid, "SendTest-bob", null));
        assertEquals("匿名怼TA一下", text(toBob, R.id.go_tip));
        assertEquals("想说什么就说吧，TA不会知道是你~", edit(toBob).getHint().toString());
        assertEquals(View.INVISIBLE, toBob.findViewById(R.id.logo_bt).getVisibility());
        send(toBob, "SendTest hello bob");
        assertEquals("怼成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", edit(toBob).getText().toString());

        // SMS entries show a letter avatar: "张A" gives "A" and "Bob李" gives "B".
        SendActivity last = compose("type_sms", entry(null, "张A", "+86 170-0101-2345"));
        assertEquals("A", text(last, R.id.logo_bt));
        assertEquals(View.VISIBLE, last.findViewById(R.id.logo_bt).getVisibility());
        send(last, "SendTest plus");
        SendActivity first = compose("type_sms", entry(null, "Bob李", "86 170 0101 2346"));
        assertEquals("B", text(first, R.id.logo_bt));
        send(first, "SendTest bare");
        // "张三" gets no letter, so the logo image is shown instead.
        assertEquals(View.VISIBLE, compose("type_sms", entry(null, "张三", "1")).findViewById(R.id.logo).getVisibility());

        // The send list is in sending order: bob's message, then "+86 170-0101-2345" stored as
        // 17001012345, then "86 170 0101 2346" stored as 17001012346, with prefix and separators
        // removed.
        List<SendRespone.Comment> sent = api().getSendList("0", 0).execute().body().comments;
        assertEquals(3, sent.size());
        assertEquals("17001012345", sent.get(1).user_info.phone_number);
        assertEquals(1, sent.get(1).is_phone);
        assertEquals("17001012346", sent.get(2).user_info.phone_number);
        signIn("SendTest-bob");
        assertEquals("SendTest hello bob", received().get(0).content);
    }

    /** Blank and over-300 input refused, 300 sent through sendUserPhoneSms, the eleventh of a day gets 3008. */
    @Test
    public void refusesBlankLongAndEleventh() throws Exception {
        // carol receives and dave sends.
        UserInfo carol = signIn("SendTest-carol");
        signIn("SendTest-dave");
        SendActivity send = compose("type_other", entry(carol.uid, "SendTest-carol", null));
        // Whitespace-only input and 301 chars are refused with toasts; exactly 300 goes through.
        send(send, "  \n ");
        assertEquals("不允许怼空内容", ShadowToast.getTextOfLatestToast());
        send(send, repeat(301));
        assertEquals("内容超过限制", ShadowToast.getTextOfLatestToast());
        send(send, repeat(300));
        assertEquals("怼成功", ShadowToast.getTextOfLatestToast());
        // One send through the screen plus nine through the API make ten for the day.
        for (int i = 0; i < 9; i++) {
            api().sendMessage("SendTest " + i, carol.uid).execute();
        }
        send(send, "SendTest eleventh");
        // The eleventh is refused and its text stays in the input for the user.
        assertEquals("每天只能匿名怼10次哦~~~", ShadowToast.getTextOfLatestToast());
        assertEquals("SendTest eleventh", edit(send).getText().toString());
        signIn("SendTest-carol");
        List<ReceiveResponse.Comment> got = received();
        assertEquals(10, got.size());
        // carol has exactly ten, and index 0 holds the 300-char text, the first one sent.
        assertEquals(repeat(300), got.get(0).content);
    }

    /** The send tab lists and stores sent comments, restores them, opens the thread as sender, copies, taps and deletes; a failed refresh stores what came; equal times all show. */
    @Test
    public void sentList() throws Exception {
        // frank sends to erin and to a phone number; erin replies, so erin's comment has an unread
        // reply.
        UserInfo erin = signIn("SendTest-erin");
        UserInfo frank = signIn("SendTest-frank");
        api().sendMessage("SendTest to erin", erin.uid).execute();
        api().sendPhoneSms("17001019999", "SendTest to phone").execute();
        signIn("SendTest-erin");
        String erinComment = received().get(0).comment_id;
        api().replyComment(erinComment, "SendTest back").execute();
        signIn("SendTest-frank");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = sendTab(main);
        assertEquals(2, list.getAdapter().getCount());
        // erin's comment was sent first, but after the reply it is row 0.
        View replied = list.getChildAt(0);
        assertEquals("SendTest-erin", text(replied, R.id.name));
        assertEquals(View.VISIBLE, replied.findViewById(R.id.red_message).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_send).getVisibility());
        // A phone row shows the number as its name and hides the thread button.
        assertEquals("17001019999", text(list.getChildAt(1), R.id.name));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.message).getVisibility());
        assertEquals(2, new Select().from(SendMessage.class).where("uuid = ?", frank.uid).execute().size());

        // The long press is consumed, returning true, and copies the row's content.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SendTest to phone", clip.getText().toString());
        // Tapping a row composes again: the phone row with type_sms and its number, erin's row
        // with type_message and her uid.
        shadowOf(list).performItemClick(1);
        Intent sms = next(main, SendActivity.class);
        assertEquals("type_sms", sms.getStringExtra("type"));
        assertEquals("17001019999", ((SendMessageEnty) sms.getSerializableExtra("user")).phone_number);
        shadowOf(list).performItemClick(0);
        Intent message = next(main, SendActivity.class);
        assertEquals("type_message", message.getStringExtra("type"));
        assertEquals(erin.uid, ((SendMessageEnty) message.getSerializableExtra("user")).uid);

        // The thread button opens MessageActivity as sender ("1"), and after settling both the row
        // dot and the tab dot clear.
        replied.findViewById(R.id.message).performClick();
        AllMessageEnty thread = (AllMessageEnty) next(main, MessageActivity.class).getSerializableExtra("message");
        assertEquals("1", thread.is_sender);
        assertEquals(erinComment, thread.comment_id);
        settle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.red_message).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.red_send).getVisibility());

        // Only the stored copy is changed; after the next start settles it still shows "SendTest
        // cached", so rows are read from the table and the refresh does not rewrite this one.
        new Update(SendMessage.class).set("content=?", "SendTest cached").where("comment_id = ?", erinComment).execute();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = sendTab(again);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("SendTest cached", text(list.getChildAt(0), R.id.content));

        View phoneRow = list.getChildAt(1);
        phoneRow.findViewById(R.id.delete).performClick();
        // The asserts require that the phone row, whose delete was pressed, is removed, while
        // erin's row stays in the adapter, the table and on the server.
        reuseBeforeAnswer(list, phoneRow, 0, () -> ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("SendTest cached", text(list.getAdapter().getView(0, null, list), R.id.content));
        assertEquals(1, new Select().from(SendMessage.class).where("uuid = ?", frank.uid).execute().size());
        assertEquals(1, api().getSendList("0", 0).execute().body().comments.size());

        // The late message arrives before a pull that runs with requests failing.
        api().sendMessage("SendTest late", erin.uid).execute();
        SwipeRefreshLayout pulled = pull(again);
        failRequests(() -> shadowOf(Looper.getMainLooper()).idle());
        assertFalse(pulled.isRefreshing());
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        SendMessage late = new Select().from(SendMessage.class).where("content = ?", "SendTest late").executeSingle();
        // The spinner stopped and an error was shown, yet the cursor already holds the late
        // message's modify time.
        assertEquals(late.modifyTime, new Select().from(SendMessageTime.class).where("uuid = ?", frank.uid).executeSingle().modifyTime);
        // A row with the cursor's exact modify time must still be listed: erin's, the late one and
        // the twin make 3.
        SendMessage twin = new SendMessage();
        twin.uuid = frank.uid;
        twin.commentId = "twin";
        twin.content = "SendTest twin";
        twin.modifyTime = late.modifyTime;
        twin.save();
        assertEquals(3, sendTab(Robolectric.buildActivity(MainActivity.class).setup().get()).getAdapter().getCount());
    }

    /** The search tab asks for READ_CONTACTS; denied toasts, granted lists contacts and a tap composes an SMS. */
    @Test
    public void contacts() throws Exception {
        signIn("SendTest-gina");
        // Registers Contacts under ContactsContract.AUTHORITY so the app's contact query resolves
        // to it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((View) main.findViewById(R.id.search_line).getParent()).findViewById(R.id.search).performClick();
        settle();
        // Opening the contacts tab asks for READ_CONTACTS, and a denial answers with a toast.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取联系人的权限申请失败", ShadowToast.getTextOfLatestToast());

        shadowOf((Application) DuiduiApplication.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is made on the application first, then the result is delivered with the same
        // request code 1.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.no_result).getVisibility());
        shadowOf(list).performItemClick(1);
        Intent intent = next(main, SendActivity.class);
        assertEquals("type_sms", intent.getStringExtra("type"));
        SendMessageEnty user = (SendMessageEnty) intent.getSerializableExtra("user");
        assertEquals("张三", user.name);
        // The number reaches the compose intent exactly as the provider returned it.
        assertEquals("+86 138-0000-0000", user.phone_number);
    }

    /** A keyword lists matching users and a tap composes a message to that uid; no match shows the tip. */
    @Test
    public void findFriends() throws Exception {
        UserInfo hank = signIn("SendTest-hank");
        signIn("SendTest-ivy");
        SearchFriends search = Robolectric.buildActivity(SearchFriends.class).setup().get();
        ((EditText) search.findViewById(R.id.filter_edit)).setText("SendTest-han");
        search.findViewById(R.id.search).performClick();
        settle();
        ListView list = (ListView) search.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent intent = next(search, SendActivity.class);
        assertEquals("type_message", intent.getStringExtra("type"));
        assertEquals(hank.uid, ((SendMessageEnty) intent.getSerializableExtra("user")).uid);

        ((EditText) search.findViewById(R.id.filter_edit)).setText("SendTest-nobody");
        search.findViewById(R.id.search).performClick();
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result).getVisibility());
    }

    /** Fake contacts provider. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Alice", "13900000000"});
            cursor.addRow(new Object[]{"张三", "+86 138-0000-0000"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored; the tests only read.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static DuiduiApi api() {
        return DuiduiApi.getInstance(DuiduiApplication.getInstance());
    }

    /**
     * The first page of the signed-in user's received list.
     */
    private static List<ReceiveResponse.Comment> received() throws Exception {
        return api().getReceiveList("0", 0).execute().body().comments;
    }

    /**
     * Phone entries pass a null uid, user entries a null phone.
     */
    private static SendMessageEnty entry(String uid, String name, String phone) {
        SendMessageEnty enty = new SendMessageEnty();
        enty.uid = uid;
        enty.name = name;
        enty.phone_number = phone;
        return enty;
    }

    private static SendActivity compose(String type, SendMessageEnty user) {
        Intent intent = new Intent(DuiduiApplication.getInstance(), SendActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("type", type);
        // The extras under "user" and "type" are what SendActivity reads to choose its mode.
        return Robolectric.buildActivity(SendActivity.class, intent).setup().get();
    }

    private static void send(SendActivity activity, String content) {
        edit(activity).setText(content);
        activity.findViewById(R.id.send).performClick();
        // Settles so the toast and the cleared input are in place before asserting.
        settle();
    }

    private static EditText edit(Activity activity) {
        return (EditText) activity.findViewById(R.id.edit);
    }

    /**
     * Accepts either an Activity or a View as the parent to search.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String repeat(int n) {
        // new char[n] is all '\0', and replacing it gives n x's; repeat(3) is "xxx".
        return new String(new char[n]).replace('\0', 'x');
    }

    private static ListView sendTab(MainActivity main) {
        // The first settle lets MainActivity finish loading before the tab button, found through
        // send_line's parent, is clicked.
        settle();
        ((View) main.findViewById(R.id.send_line).getParent()).findViewById(R.id.send).performClick();
        settle();
        return (ListView) main.findViewById(R.id.list);
    }

    private static Intent next(Activity from, Class<?> type) {
        // Each call takes the next started intent, so consecutive calls see intents in the order
        // they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
