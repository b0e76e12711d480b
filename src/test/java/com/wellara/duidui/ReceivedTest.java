/*
 * Robolectric tests drive the receiving side of the app end to end: comments are sent through the
 * API as one user, then the receiver's MainActivity, MessageActivity, SettingActivity and
 * GetShieldListActivity are built, and their lists, dialogs, toasts and the ActiveAndroid tables
 * CommentMessage, GetMessageTime, ImMessage and MessageTime are checked. Every API call and
 * activity acts as whoever called signIn last, so each test signs back in as the receiver before
 * building a screen. The private helpers at the bottom start activities and let pending work
 * settle, look up stored rows by content, force a layout so ListView children exist, and render
 * adapter rows or server responses into comparable strings.
 */
package com.wellara.duidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.wellara.duidui.getmessage.CouponTipDialog;
import com.wellara.duidui.getmessage.GetShieldListActivity;
import com.wellara.duidui.getmessage.ReceiveResponse;
import com.wellara.duidui.me.SettingActivity;
import com.wellara.duidui.message.AllMessageEnty;
import com.wellara.duidui.message.MessageActivity;
import com.wellara.duidui.model.CommentMessage;
import com.wellara.duidui.model.GetMessageTime;
import com.wellara.duidui.model.ImMessage;
import com.wellara.duidui.model.MessageTime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReceivedTest extends AppTest {

    /** Received comments page into the database newest first, come back from it on a second start; empty tip shares; red dot on an unread reply; a failed refresh stores what came; equal times all show. */
    @Test
    public void receivedCommentsPageStoreAndRestore() throws Exception {
        // The receiver signs in before anything is sent, so this first MainActivity has an empty
        // list and must show the tip.
        String me = signIn("Received-r7").uid;
        MainActivity empty = start();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tip_rel).getVisibility());
        empty.findViewById(R.id.tip_rel).performClick();
        assertTrue(shadowOf(DuiduiApplication.getInstance()).getLatestPopupWindow().isShowing());
        // Integer division spreads 21 comments over three senders: c0..c6 come from "-0", c7..c13
        // from "-1" and c14..c20 from "-2".
        for (int i = 0; i < 21; i++) {
            send("Received-s7-" + i / 7, me, "c" + i);
        }
        // send() leaves the last sender signed in, so the receiver signs back in before the screen
        // loads.
        signIn("Received-r7");
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(21, list.getAdapter().getCount());
        // The list is newest first: c20, the last one sent, is at position 0 and c0 is at position
        // 20.
        assertEquals("c20", content(list, 0));
        assertEquals("c0", content(list, 20));
        assertEquals(View.GONE, main.findViewById(R.id.tip_rel).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.red_get).getVisibility());
        assertEquals(21, new Select().from(CommentMessage.class).where("uid = ?", me).execute().size());
        CommentMessage newest = stored("c20");
        // GetMessageTime keeps one cursor row per uid, and after the load it must point at the
        // newest comment by both id and modify time.
        GetMessageTime cursor = new Select().from(GetMessageTime.class).where("uid = ?", me).executeSingle();
        assertEquals(newest.commentId, cursor.commentId);
        assertEquals(newest.modifyTime, cursor.modifyTime);

        // A second start shows the stored rows and refetches, and the table still has 21 rows, so
        // the refetch must not insert duplicates.
        MainActivity again = start();
        list = (ListView) again.findViewById(R.id.list);
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("c20", content(list, 0));
        assertEquals(21, new Select().from(CommentMessage.class).where("uid = ?", me).execute().size());

        signIn("Received-s7-0");
        // The reply raises c0's modify time, so on the next start c0 moves from the bottom to
        // position 0, its stored replyCount becomes 1 and the red dot shows.
        api().replyComment(stored("c0").commentId, "回你").execute();
        signIn("Received-r7");
        main = start();
        list = (ListView) main.findViewById(R.id.list);
        assertEquals("c0", content(list, 0));
        assertEquals(1, stored("c0").replyCount);
        assertEquals(View.VISIBLE, ((View) list.getRootView()).findViewById(R.id.red_get).getVisibility());

        // c21 arrives after the cursor was saved, and the pull that follows runs with requests
        // failing during the idle.
        send("Received-s7-3", me, "c21");
        signIn("Received-r7");
        SwipeRefreshLayout pulled = pull(main);
        failRequests(() -> shadowOf(Looper.getMainLooper()).idle());
        assertFalse(pulled.isRefreshing());
        // Even though the refresh failed, the cursor has moved to c21, so what arrived before the
        // failure was stored.
        cursor = new Select().from(GetMessageTime.class).where("uid = ?", me).executeSingle();
        assertEquals(stored("c21").modifyTime, cursor.modifyTime);
        // The twin row has exactly the cursor's modify time; a fresh start shows 23 rows (c0..c21
        // plus the twin), so rows whose time equals the cursor are kept.
        CommentMessage twin = new CommentMessage();
        twin.uid = me;
        twin.commentId = "twin";
        twin.content = "c21 twin";
        twin.status = "0";
        twin.modifyTime = cursor.modifyTime;
        twin.save();
        assertEquals(23, ((ListView) start().findViewById(R.id.list)).getAdapter().getCount());
    }

    /** An unreplied row confirms and spends the right; with none left the coupon tip shows; a replied row opens directly and clears its unread count. */
    @Test
    public void tappingReceivedRowOpensThread() throws Exception {
        // Two unreplied comments from one sender; b is newer, so b is at position 0.
        String me = signIn("Received-r8").uid;
        send("Received-s8", me, "a");
        send("Received-s8", me, "b");
        signIn("Received-r8");
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Tapping an unreplied row opens a confirm dialog, and only submitting it starts
        // MessageActivity with an AllMessageEnty extra.
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AllMessageEnty b = (AllMessageEnty) intent.getSerializableExtra("message");
        assertEquals("b", b.content);
        // "0" marks the thread as opened by the receiver, not the sender.
        assertEquals("0", b.is_sender);
        MessageActivity thread = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        settle();
        ((EditText) thread.findViewById(R.id.edit)).setText("回怼");
        thread.findViewById(R.id.send).performClick();
        settle();
        // The sender answers again, which gives b an unread reply and moves it to the top.
        signIn("Received-s8");
        api().replyComment(b.comment_id, "再来").execute();

        signIn("Received-r8");
        main = start();
        // The one reply chance was spent on b, so the app has none left.
        assertEquals(0, DuiduiApplication.getInstance().getReplyChance());
        list = (ListView) main.findViewById(R.id.list);
        assertEquals("b", content(list, 0));
        assertEquals(1, stored("b").replyCount);
        // Position 1 is a, which is unreplied; with no chance left it shows CouponTipDialog and
        // starts no activity.
        shadowOf(list).performItemClick(1);
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertTrue(coupon instanceof CouponTipDialog);
        assertNull(shadowOf(main).getNextStartedActivity());
        coupon.findViewById(R.id.send).performClick();
        assertTrue(shadowOf(DuiduiApplication.getInstance()).getLatestPopupWindow().isShowing());
        // b already has a reply, so tapping it opens the thread directly with no dialog and resets
        // its stored replyCount to 0.
        shadowOf(list).performItemClick(0);
        AllMessageEnty opened = (AllMessageEnty) shadowOf(main).getNextStartedActivity().getSerializableExtra("message");
        assertEquals(b.comment_id, opened.comment_id);
        assertEquals(0, stored("b").replyCount);
    }

    /** A row's report, forward, delete and shield buttons reach the server and the stored rows, which a push and a restart keep. */
    @Test
    public void receivedRowActions() throws Exception {
        String me = signIn("Received-r9").uid;
        send("Received-s9", me, "x");
        send("Received-s9", me, "y");
        signIn("Received-r9");
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Picking the first entry in the report dialog's list sends the report, and a success
        // toast follows once settled.
        row(list, 0).findViewById(R.id.report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        shadowOf((ListView) report.findViewById(R.id.list_view)).performItemClick(0);
        settle();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.forward).performClick();
        assertTrue(shadowOf(DuiduiApplication.getInstance()).getLatestPopupWindow().isShowing());

        // x's id is read before the delete because the stored row is gone afterwards.
        String x = stored("x").commentId;
        // Row 1 is x; cancelling the confirm dialog must leave both rows.
        row(list, 1).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        settle();
        assertEquals(2, list.getAdapter().getCount());
        View rowX = row(list, 1);
        rowX.findViewById(R.id.delete).performClick();
        // The confirm runs through reuseBeforeAnswer with the clicked row view and position 0; the
        // asserts require that x, the row whose button was pressed, is the one removed from the
        // adapter, the table and the server.
        reuseBeforeAnswer(list, rowX, 0, () -> ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertNull(new Select().from(CommentMessage.class).where("comment_id = ?", x).executeSingle());
        assertEquals("[y]", contents(api().getReceiveList("0", 0).execute().body()));

        // The black button shields y: the stored status becomes "1", the list empties so the tip
        // shows, and the server moves y from the received list to the shield list.
        row(list, 0).findViewById(R.id.black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        settle();
        assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored("y").status);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tip_rel).getVisibility());
        assertEquals("[]", contents(api().getReceiveList("0", 0).execute().body()));
        assertEquals("[y]", contents(api().getReceiveShieldList("0", 0).execute().body()));

        // A push refetch must neither bring the shielded row back as a second row nor reset its
        // status, and a restart still shows the empty tip.
        DuiduiApplication.getInstance().sendUpdateBroadcast();
        settle();
        assertEquals(1, new Select().from(CommentMessage.class).where("uid = ?", me).execute().size());
        assertEquals("1", stored("y").status);
        assertEquals(View.VISIBLE, start().findViewById(R.id.tip_rel).getVisibility());
    }

    /** The shield list from settings pages shielded comments; unshield returns one to the received list, delete removes the other. */
    @Test
    public void shieldListUnshieldAndDelete() throws Exception {
        String me = signIn("Received-r10").uid;
        send("Received-s10", me, "p");
        send("Received-s10", me, "q");
        signIn("Received-r10");
        // Both comments are shielded through the API, so the shield screen starts with two rows.
        for (ReceiveResponse.Comment c : api().getReceiveList("0", 0).execute().body().comments) {
            api().shieldReceive(c.comment_id).execute();
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        settings.findViewById(R.id.li_shield).performClick();
        // GetShieldListActivity is built from the intent the settings row started, so the extras
        // it gets are the ones the app sends.
        GetShieldListActivity shield = Robolectric.buildActivity(GetShieldListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        ListView list = (ListView) shield.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("p", content(list, 0));
        View rowP = row(list, 0);
        // Unshielding goes through reuseBeforeAnswer with position 1; the asserts require that p,
        // the clicked row, goes back to the received list and q stays.
        reuseBeforeAnswer(list, rowP, 1, () -> rowP.findViewById(R.id.black).performClick());
        assertEquals("取消屏蔽成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("q", content(list, 0));
        assertEquals("[p]", contents(api().getReceiveList("0", 0).execute().body()));

        // Deleting from the shield list removes q from the server's shield list, while p stays in
        // the received list.
        row(list, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, shield.findViewById(R.id.tip_rel).getVisibility());
        assertEquals("[]", contents(api().getReceiveShieldList("0", 0).execute().body()));
        assertEquals("[p]", contents(api().getReceiveList("0", 0).execute().body()));

        // A pull with failing requests must stop the spinner and show the server-error toast.
        failRequests(() -> pull(shield));
        assertFalse(((SwipeRefreshLayout) shield.findViewById(R.id.main_srl)).isRefreshing());
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
    }

    /** The thread shows the comment once however many fetches start, stores and restores replies (a failed page too), sends one, inserts and deletes emojis, copies on long press, refetches on type_update. */
    @Test
    public void commentThread() throws Exception {
        String me = signIn("Received-r11").uid;
        send("Received-s11", me, "原话");
        signIn("Received-r11");
        ReceiveResponse.Comment c = api().getReceiveList("0", 0).execute().body().comments.get(0);
        signIn("Received-s11");
        api().replyComment(c.comment_id, "r1").execute();
        signIn("Received-r11");
        // The entry is built by hand as the received list would pass it, with is_sender "0" for
        // the receiver.
        AllMessageEnty enty = new AllMessageEnty();
        enty.comment_id = c.comment_id;
        enty.content = c.content;
        enty.time = c.create_time;
        enty.modify_time = c.modify_time;
        enty.is_sender = "0";
        Intent intent = new Intent(DuiduiApplication.getInstance(), MessageActivity.class).putExtra("message", enty);
        MessageActivity thread;
        synchronized (server) { // a push comes while the first fetch is pending
            thread = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
            DuiduiApplication.getInstance().sendUpdateBroadcast();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two fetches were started, but the asserted list has the original comment only once.
        settle();
        ListView list = (ListView) thread.findViewById(R.id.list);
        // "<" marks a left-hand bubble from the other party and ">" the user's own; the original
        // and r1 were both written by the sender, so both are on the left.
        assertEquals("[<原话, <r1]", texts(list));
        ImMessage r1 = new Select().from(ImMessage.class).where("comment_id = ?", c.comment_id).executeSingle();
        assertEquals("0", r1.isSender);
        // MessageTime keeps one cursor per comment_id, and it must equal the newest stored reply's
        // modify time.
        MessageTime cursor = new Select().from(MessageTime.class).where("comment_id = ?", c.comment_id).executeSingle();
        assertEquals(r1.modifyTime, cursor.modifyTime);

        EditText edit = (EditText) thread.findViewById(R.id.edit);
        edit.setText("r2");
        thread.findViewById(R.id.send).performClick();
        settle();
        // A successful send clears the input and appends r2 on the right.
        assertEquals("", edit.getText().toString());
        assertEquals("[<原话, <r1, >r2]", texts(list));

        thread.findViewById(R.id.img_emoji).performClick();
        View emoji = thread.findViewById(R.id.emoji_view);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        // The emoji pager gets its GridView children only after a layout pass.
        layout(list);
        ViewPager pager = (ViewPager) emoji.findViewById(R.id.face_viewPager);
        ViewGroup dots = (ViewGroup) emoji.findViewById(R.id.face_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        GridView page = (GridView) pager.getChildAt(0);
        // Items 0 and 1 append U+1F600 and U+1F601, two surrogate pairs or four chars; item 20
        // removes the whole last pair, leaving only U+1F600.
        shadowOf(page).performItemClick(0);
        shadowOf(page).performItemClick(1);
        assertEquals(new String(Character.toChars(0x1f600)) + new String(Character.toChars(0x1f601)), edit.getText().toString());
        shadowOf(page).performItemClick(20);
        assertEquals(new String(Character.toChars(0x1f600)), edit.getText().toString());
        // Selecting page 1 switches dot 1 to the selected drawable and dot 0 back to the normal
        // one.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.indicator_point_select, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_point_nomal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Position 0 is the original comment, so a long press at position 1 copies r1; the
        // listener is called with a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ClipboardManager clip = (ClipboardManager) DuiduiApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("r1", clip.getText().toString());

        signIn("Received-s11");
        api().replyComment(c.comment_id, "r3").execute();
        signIn("Received-r11");
        DuiduiApplication.getInstance().sendUpdateBroadcast();
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle lets the refetch for r3 run normally; the second runs with requests
        // failing, and r3 must still be shown.
        failRequests(() -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("[<原话, <r1, >r2, <r3]", texts(list));
        // Three ImMessage rows for this comment: r1, r2 and r3; the original comment is not
        // counted among them.
        assertEquals(3, new Select().from(ImMessage.class).where("comment_id = ?", c.comment_id).execute().size());

        // A new MessageActivity on the same intent shows the whole thread from storage before
        // settling, and the same four rows after, so the refetch adds no duplicates.
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ListView restored = (ListView) again.findViewById(R.id.list);
        assertEquals("[<原话, <r1, >r2, <r3]", texts(restored));
        settle();
        assertEquals("[<原话, <r1, >r2, <r3]", texts(restored));
    }

    /**
     * Calls are made as whichever user signed in last.
     */
    private static DuiduiApi api() {
        return DuiduiApi.getInstance(DuiduiApplication.getInstance());
    }

    /**
     * Leaves from signed in; dm_error "0" means the server accepted the message.
     */
    private static void send(String from, String to, String text) throws Exception {
        signIn(from);
        assertEquals("0", api().sendMessage(text, to).execute().body().dm_error);
    }

    /**
     * Settles so the first load has finished before the caller asserts.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Matches on content alone across all users and returns one row, so it relies on each test's
     * texts being distinct.
     */
    private static CommentMessage stored(String content) {
        return new Select().from(CommentMessage.class).where("content = ?", content).executeSingle();
    }

    /**
     * ListView children are indexed from the first visible row, so the adapter position is shifted
     * by getFirstVisiblePosition after a layout.
     */
    private static View row(ListView list, int i) {
        layout(list);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /**
     * Measures the whole window at exactly 480 by 800 so lists and pagers create their child
     * views.
     */
    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Binds a fresh row view with getView, so it works for positions that are off screen, unlike
     * row.
     */
    private static String content(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString();
    }

    /**
     * Each row becomes "<" with txt_left when rel_left is visible, else ">" with txt_right, giving
     * for example "[<原话, <r1, >r2]".
     */
    private static String texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            boolean left = v.findViewById(R.id.rel_left).getVisibility() == View.VISIBLE;
            out.add((left ? "<" : ">") + ((TextView) v.findViewById(left ? R.id.txt_left : R.id.txt_right)).getText());
        }
        return out.toString();
    }

    /**
     * Lists only the content fields, in server order, such as "[y]" or "[]".
     */
    private static String contents(ReceiveResponse res) {
        List<String> out = new ArrayList<>();
        for (ReceiveResponse.Comment c : res.comments) {
            out.add(c.content);
        }
        return out.toString();
    }
}
