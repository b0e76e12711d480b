/*
 * Shows the current user's sent messages, kept in a local ActiveAndroid table and brought up to
 * date from the server. On first view creation, the rows and paging cursor stored for the
 * logged-in uid are loaded into homeList. Each resume or pull-to-refresh then runs fetchMessages,
 * which pages through the server list, merges each comment into homeList and gathers unseen ones
 * in newList. When paging ends, saveMessages writes the cursor and the newList rows. homeList is
 * the same object the adapter shows; the adapter's callbacks delete entries or clear reply counts
 * in both table and list, and the list drives the empty tip and an external red dot.
 */
package com.wellara.duidui.sendmessage;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseFragment;
import com.wellara.duidui.model.SendMessage;
import com.wellara.duidui.model.SendMessageTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SendFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView back, redImageView;
    private RelativeLayout tip_rel;
    private TextView content, send, tip;
    private View view, action_bar;
    private ListView list;
    private SendMessageAdapter sendMessageAdapter;
    /**
     * Same list object the adapter reads; re-sorted newest modify_time first after every merged
     * page.
     */
    private List<SendMessageEnty> homeList = new ArrayList<>();
    /**
     * Entries first seen during the current paging run. It is cleared before each run and after
     * saving, so only these become new table rows.
     */
    private List<SendMessageEnty> newList = new ArrayList<>();
    /**
     * Paging cursor sent with each list request. Both values are replaced by the server's on every
     * successful page and stored per user in SendMessageTime.
     */
    private String comment_id = "0";
    private long modify_time = 0;
    /**
     * Orders entries newest modify_time first.
     */
    private Comparator<SendMessageEnty> newestFirst = new Comparator<SendMessageEnty>() {
                @Override
                public int compare(SendMessageEnty o1, SendMessageEnty o2) {
                    return compareDescending(o1.modify_time, o2.modify_time);
                }

                // The arguments are swapped so larger times sort first. For times 5 and 9,
                // compare(5, 9) returns 9.compareTo(5) > 0, which places 9 before 5.
                public int compareDescending(Long k1, Long k2) {
                    return k2.compareTo(k1);
                }

            };

    /**
     * Restores the logged-in user's stored cursor, if any, and every stored row, copied field by
     * field into new entries. It appends to homeList, so it relies on being called once, from the
     * first onCreateView, while the list is empty. The adapter must already exist, since it is
     * notified here.
     */
    private void loadLocalMessages() {
        List<SendMessage> sendMessageList = new Select().from(SendMessage.class).where("uuid = ?", DuiduiApplication.getInstance().getUserInfo().uid).execute();
        SendMessageTime sendMessageTime = new Select().from(SendMessageTime.class).where("uuid = ?", DuiduiApplication.getInstance().getUserInfo().uid).executeSingle();
        if (sendMessageTime != null) {
            comment_id = sendMessageTime.commentId;
            modify_time = sendMessageTime.modifyTime;
        }
        // With no stored rows, the tip, list and adapter stay as onCreateView left them.
        if (sendMessageList.size() != 0) {
            for (SendMessage sendMessage : sendMessageList) {
                SendMessageEnty sendMessageEnty = new SendMessageEnty();
                sendMessageEnty.content = sendMessage.content;
                sendMessageEnty.name = sendMessage.name;
                sendMessageEnty.imageUrl = sendMessage.imageUrl;
                sendMessageEnty.uid = sendMessage.uid;
                sendMessageEnty.uuid = sendMessage.uuid;
                sendMessageEnty.is_phone_number = sendMessage.isPhone;
                sendMessageEnty.time = sendMessage.createTime;
                sendMessageEnty.has_reply = sendMessage.has;
                sendMessageEnty.phone_number = sendMessage.phoneNumber;
                sendMessageEnty.reply_count = sendMessage.replyCount;
                sendMessageEnty.comment_id = sendMessage.commentId;
                sendMessageEnty.modify_time = sendMessage.modifyTime;
                homeList.add(sendMessageEnty);
            }

            // This puts homeList in descending order, newest first.
            sortHomeList();
            updateListVisibility();
            sendMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Persists what a paging run produced. The cursor row for this uid is inserted the first time
     * and updated afterwards. Each newList entry is then inserted as a new SendMessage row.
     * Entries that were already known were updated in place during the merge, so they are not
     * written here.
     */
    private void saveMessages() {
        SendMessageTime sendMessageTime = new Select().from(SendMessageTime.class).where("uuid = ?", DuiduiApplication.getInstance().getUserInfo().uid).executeSingle();
        if (sendMessageTime == null) {
            sendMessageTime = new SendMessageTime();
            sendMessageTime.commentId = comment_id;
            sendMessageTime.modifyTime = modify_time;
            sendMessageTime.uuid = DuiduiApplication.getInstance().getUserInfo().uid;
            sendMessageTime.save();
        } else {
            new Update(SendMessageTime.class).set("modify_time=?,comment_id=?", modify_time, comment_id).where("uuid = ?", DuiduiApplication.getInstance().getUserInfo().uid).execute();
        }
        // All inserts share one transaction. endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so an exception in the loop rolls back the whole
        // batch.
        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < newList.size(); i++) {
                SendMessage sendMessage = new SendMessage();
                sendMessage.content = newList.get(i).content;
                sendMessage.createTime = newList.get(i).time;
                sendMessage.phoneNumber = newList.get(i).phone_number;
                sendMessage.isPhone = newList.get(i).is_phone_number;
                sendMessage.uid = newList.get(i).uid;
                sendMessage.uuid = newList.get(i).uuid;
                sendMessage.commentId = newList.get(i).comment_id;
                sendMessage.name = newList.get(i).name;
                sendMessage.has = newList.get(i).has_reply;
                sendMessage.replyCount = newList.get(i).reply_count;
                sendMessage.imageUrl = newList.get(i).imageUrl;
                sendMessage.modifyTime = newList.get(i).modify_time;
                sendMessage.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Merged pages can change modify_time values and prepend new entries, so the list is re-sorted
     * newest first. The sort is stable: entries with equal times all stay, in their order.
     */
    private void sortHomeList() {
        Collections.sort(homeList, newestFirst);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls. A reused view is detached from its old parent
        // first, because a view that already has a parent cannot be added to another one. Its
        // listeners and adapter survive, so the setup below runs only once.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.get_list, container, false);
            }
            action_bar = view.findViewById(R.id.action_bar);
            tip = (TextView) view.findViewById(R.id.tip);
            tip.setText("你还没怼过别人，快去搜索好友开忒吧");
            send = (TextView) view.findViewById(R.id.send);
            send.setVisibility(View.GONE);
            tip_rel = (RelativeLayout) view.findViewById(R.id.tip_rel);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_srl);
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // A refresh sends the stored cursor, as onResume does. newList is emptied first so the
            // coming save inserts only this run's new entries.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    newList.clear();
                    fetchMessages();
                }
            });
            list = (ListView) view.findViewById(R.id.list);
            // The long press copies the row's content to the clipboard. Returning true consumes
            // the long press, so no item click follows on release.
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    ClipboardManager clipboard = (ClipboardManager) DuiduiApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(homeList.get(i).content);
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            back = (ImageView) view.findViewById(R.id.back);
            content = (TextView) view.findViewById(R.id.content);
            back.setVisibility(View.GONE);
            content.setText(getString(R.string.send));
            // Keeps the table and homeList in step for adapter actions. type_delete removes the
            // rows with that comment_id and the entry at position; type_update zeroes reply_count
            // in both. Any other type only refreshes. The visibility check afterwards shows the
            // tip once the last entry is deleted and re-evaluates the red dot.
            sendMessageAdapter = new SendMessageAdapter(getActivity(), homeList, new SendMessageAdapter.ActionCallback() {
                @Override
                public void onAction(int position, String type) {
                    if (type.equals("type_delete")) {
                        new Delete().from(SendMessage.class).where("comment_id = ?", homeList.get(position).comment_id).execute();
                        homeList.remove(position);
                    } else if (type.equals("type_update")) {
                        new Update(SendMessage.class).set("reply_count=?", 0).where("comment_id = ?", homeList.get(position).comment_id).execute();
                        homeList.get(position).reply_count = 0;
                    }
                    sendMessageAdapter.notifyDataSetChanged();
                    updateListVisibility();
                }
            });

            list.setAdapter(sendMessageAdapter);
            // Opens SendActivity with the entry as a Serializable extra. An is_phone_number of 0
            // selects type_message; any other value selects type_sms.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), SendActivity.class);
                    intent.putExtra("user", homeList.get(i));
                    if (homeList.get(i).is_phone_number == 0) {
                        intent.putExtra("type", "type_message");
                    } else {
                        intent.putExtra("type", "type_sms");
                    }
                    getActivity().startActivity(intent);
                }
            });
            // Shows the tip before local rows load; loadLocalMessages checks again once rows
            // exist. The adapter is created above because loading notifies it.
            updateListVisibility();
            loadLocalMessages();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so each visit starts a
        // paging run from the stored cursor.
        newList.clear();
        fetchMessages();
    }

    /**
     * An empty homeList shows the tip in place of the list. In either case the red dot is
     * re-evaluated.
     */
    private void updateListVisibility() {
        if (homeList.size() == 0) {
            tip_rel.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);

        } else {
            tip_rel.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        updateRedDot();
    }

    /**
     * The dot shows when any entry has a nonzero reply_count. Counts 0, 3, 0 show it and stop the
     * scan at the second entry; all zeros hide it.
     */
    private void updateRedDot() {
        boolean isRed = false;
        for (SendMessageEnty sendMessageEnty : homeList) {
            if (sendMessageEnty.reply_count != 0) {
                isRed = true;
                redImageView.setVisibility(View.VISIBLE);
                break;
            }
        }
        if (!isRed && redImageView != null) {
            redImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the page after the cursor. On success the cursor moves to the response's values and
     * the comments are merged. The method then calls itself until a page has null or empty
     * comments. Only that final empty page (or a failed one) triggers saveMessages, so the cursor
     * and new rows are written once, when paging ends.
     */
    public void fetchMessages() {
        // The cursor is read at call time, so each recursive call sends the values the previous
        // page set.
        Call<SendRespone> call = DuiduiApi.getInstance(getActivity()).getSendList(comment_id, modify_time);
        call.enqueue(new ApiCallback<SendRespone>() {
            @Override
            public void onSuccess(Response<SendRespone> response) {
                SendRespone sendListRespone = response.body();
                // The cursor advances before the merge, so the next page, or the final save, uses
                // the server's values.
                comment_id = sendListRespone.comment_id;
                modify_time = sendListRespone.modify_time;
                // Counts this page's comments that are already in homeList, so each new comment is
                // placed by its rank among the page's new comments only.
                int match = 0;
                if (sendListRespone.comments != null && sendListRespone.comments.size() != 0) {
                    for (int j = 0; j < sendListRespone.comments.size(); j++) {
                        SendRespone.Comment comment = sendListRespone.comments.get(j);
                        boolean is_known = false;
                        // A linear search by comment_id. A known comment is updated field by field
                        // in the table and in its entry, and it keeps its place until the sort
                        // below.
                        for (int i = 0; i < homeList.size(); i++) {
                            if (homeList.get(i).comment_id.equals(comment.comment_id)) {
                                is_known = true;
                                match++;
                                // Each field is a separate UPDATE keyed by comment_id, so every
                                // stored row with that id changes.
                                new Update(SendMessage.class).set("reply_count = ?", comment.reply_count).where("comment_id = ?", comment.comment_id).execute();
                                new Update(SendMessage.class).set("has=?", comment.has_reply).where("comment_id = ?", comment.comment_id).execute();
                                new Update(SendMessage.class).set("modify_time=?", comment.modify_time).where("comment_id = ?", comment.comment_id).execute();
                                new Update(SendMessage.class).set("imageUrl=?", comment.getUser_info().getPortrait()).where("comment_id = ?", comment.comment_id).execute();
                                new Update(SendMessage.class).set("is_phone=?", comment.is_phone).where("comment_id = ?", comment.comment_id).execute();
                                new Update(SendMessage.class).set("name=?", comment.getUser_info().getNick()).where("comment_id = ?", comment.comment_id).execute();
                                new Update(SendMessage.class).set("uid=?", comment.getUser_info().getUid()).where("comment_id = ?", comment.comment_id).execute();

                                homeList.get(i).modify_time = comment.modify_time;
                                homeList.get(i).reply_count = comment.reply_count;
                                homeList.get(i).has_reply = comment.has_reply;
                                homeList.get(i).is_phone_number = comment.is_phone;
                                homeList.get(i).imageUrl = comment.getUser_info().getPortrait();
                                homeList.get(i).name = comment.getUser_info().getNick();
                                homeList.get(i).uid = comment.getUser_info().getUid();
                                break;
                            }
                        }
                        if (!is_known) {
                            SendMessageEnty sendMessageEnty = new SendMessageEnty();
                            sendMessageEnty.content = comment.content;
                            sendMessageEnty.name = comment.getUser_info().getNick();
                            sendMessageEnty.imageUrl = comment.getUser_info().getPortrait();
                            sendMessageEnty.uid = comment.getUser_info().uid;
                            sendMessageEnty.phone_number = comment.getUser_info().phone_number;
                            sendMessageEnty.uuid = DuiduiApplication.getInstance().getUserInfo().uid;
                            sendMessageEnty.time = comment.create_time;
                            sendMessageEnty.is_phone_number = comment.is_phone;
                            sendMessageEnty.reply_count = comment.reply_count;
                            sendMessageEnty.has_reply = comment.has_reply;
                            sendMessageEnty.comment_id = comment.comment_id;
                            sendMessageEnty.modify_time = comment.modify_time;

                            // The index j - match puts the page's new comments at the front, in
                            // page order. For a page [known A, new B, new C], match is 1 when B is
                            // reached, so B goes to 0 and C to 1. newList receives the same
                            // indices.
                            homeList.add(j - match, sendMessageEnty);
                            newList.add(j - match, sendMessageEnty);
                        }
                    }
                    // keep paging until the server returns no more comments
                    fetchMessages();
                } else {
                    // An empty or null page ends the run. The cursor and new rows are saved, then
                    // newList is emptied so a later run does not insert them again.
                    saveMessages();
                    newList.clear();
                }
                // This runs for every page, so the spinner stops when the first page returns even
                // though paging continues. The tip, the dot and the order are also refreshed page
                // by page.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                updateListVisibility();
                sortHomeList();
                sendMessageAdapter.notifyDataSetChanged();
            }

            // A failed page ends paging as an empty one does: the error is shown, what was fetched
            // so far is stored with its cursor, and the spinner stops.
            @Override
            public void onFailure(Call<SendRespone> call, Throwable t) {
                super.onFailure(call, t);
                saveMessages();
                newList.clear();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Supplies the indicator that updateRedDot toggles; it does not come from this fragment's
     * layout.
     */
    public void setRedImageView(ImageView imageView) {
        this.redImageView = imageView;
    }
}
