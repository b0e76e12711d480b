/*
 * Shows the comments the user has shielded. They are fetched page by page into homeList and
 * displayed through GetMessageAdapter2. Each onResume and each pull to refresh starts
 * loadComments, which sends the stored comment_id and modify_time cursor, replaces that cursor
 * from the reply, and calls itself again while a page brings comments. When the adapter reports an
 * operation on a row, the activity removes that row and updates the empty view.
 */
package com.wellara.duidui.getmessage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetShieldListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TextView send, tip;
    private RelativeLayout tip_rel;
    private ImageView back;
    private ListView list;
    private GetMessageAdapter2 getMessageAdapter;
    private List<GetMessageEnty> homeList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Together with modify_time this forms the paging cursor. Both start at "0" and 0 and are
     * replaced from every successful reply.
     */
    private String comment_id = "0";
    /**
     * True until the first page with comments arrives. It decides whether new comments are
     * appended or put at the top.
     */
    private boolean is_first = true;
    private TextView content;
    private long modify_time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_list);
        send = (TextView) findViewById(R.id.send);
        tip = (TextView) findViewById(R.id.tip);
        tip.setText(getString(R.string.empty));
        send.setVisibility(View.GONE);
        tip_rel = (RelativeLayout) findViewById(R.id.tip_rel);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_srl);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull to refresh uses this anonymous listener, so the activity's own onRefresh is not the
        // method that runs.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });
        list = (ListView) findViewById(R.id.list);
        back = (ImageView) findViewById(R.id.back);
        content = (TextView) findViewById(R.id.content);
        content.setText(getString(R.string.set_shield));
        getMessageAdapter = new GetMessageAdapter2(getWindow().getDecorView(), GetShieldListActivity.this, homeList, new GetMessageAdapter2.OperationCallback() {
            @Override
            public void onOperation(int position, String operation) {
                // Removes the row at the position the adapter reports, then refreshes the list and
                // the empty view. The list must still hold that position.
                homeList.remove(position);
                getMessageAdapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }, false);
        list.setAdapter(getMessageAdapter);
        // Shows the empty tip right away, since homeList stays empty until the first reply.
        updateEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen continues from the current cursor; the list is not cleared
        // first.
        loadComments();
    }

    @Override
    public void onRefresh() {

    }

    private void loadComments() {
        DuiduiApi.getInstance(this).getReceiveShieldList(comment_id, modify_time).enqueue(new ApiCallback<ReceiveResponse>() {
            @Override
            public void onSuccess(Response<ReceiveResponse> response) {
                ReceiveResponse receiveResponse = response.body();
                // The cursor fields are taken from every successful reply, even one without
                // comments.
                comment_id = receiveResponse.comment_id;

                modify_time = receiveResponse.modify_time;
                if (receiveResponse.comments != null && receiveResponse.comments.size() != 0) {
                    for (int i = 0; i < receiveResponse.comments.size(); i++) {
                        ReceiveResponse.Comment comment = receiveResponse.comments.get(i);
                        GetMessageEnty getMessageEnty = new GetMessageEnty();
                        getMessageEnty.content = comment.content;
                        getMessageEnty.time = comment.create_time;
                        getMessageEnty.modify_time = comment.modify_time;
                        if (comment.getUser_info() != null)
                            getMessageEnty.uid = comment.getUser_info().getUid();
                        getMessageEnty.comment_id = comment.comment_id;
                        getMessageEnty.status = "0";
                        // After the first page, each comment is inserted at index i, so a page
                        // lands at the top in its own order. For example, [A,B] plus page [C,D]
                        // gives [C,A,B] and then [C,D,A,B].
                        if (is_first) homeList.add(getMessageEnty);
                        else homeList.add(i, getMessageEnty);
                    }
                    // keep fetching until the server returns no more comments
                    loadComments();
                    // This is set after the next request is queued. Because enqueue returns at
                    // once, the next reply already sees false.
                    is_first = false;
                }
                // The app-wide message count is set to the current number of rows after every
                // successful reply.
                DuiduiApplication.getInstance().setMessageCount(homeList.size());
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                updateEmptyView();
                getMessageAdapter.notifyDataSetChanged();
            }

            // A failed page ends the chain: the error is shown and the spinner stops.
            @Override
            public void onFailure(Call<ReceiveResponse> call, Throwable t) {
                super.onFailure(call, t);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Swaps the list for the empty tip whenever homeList has no rows. It is called after each load
     * and each removal.
     */
    private void updateEmptyView() {
        if (homeList.size() == 0) {
            tip_rel.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            tip_rel.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
