/*
 * User search screen. A tap on search sends the trimmed keyword to searchUser, and the reply's
 * user list replaces users. The list is shown through a SimpleAdapter whose image binding loads
 * each portrait with Picasso. Tapping a row turns that user's uid, nick and portrait into a
 * SendMessageEnty and opens SendActivity in message mode.
 */
package com.wellara.duidui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.squareup.picasso.Picasso;
import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.common.UserInfo;
import com.wellara.duidui.sendmessage.SendActivity;
import com.wellara.duidui.sendmessage.SendMessageEnty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Finds users of the app by a keyword. Picking one sends a comment to that user.
 */
public class SearchFriends extends BaseActivity {
    private EditText filter_edit;
    private ListView list_view;
    private View no_result;
    /**
     * Replaced whole on each search. The click handler reads it by row position, so it must match
     * the adapter's rows.
     */
    private List<UserInfo> users = new ArrayList<UserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friends);
        filter_edit = (EditText) findViewById(R.id.filter_edit);
        list_view = (ListView) findViewById(R.id.list_view);
        no_result = findViewById(R.id.no_result);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SendMessageEnty enty = new SendMessageEnty();
                enty.uid = users.get(position).uid;
                enty.name = users.get(position).nick;
                enty.imageUrl = users.get(position).portrait;
                Intent intent = new Intent(SearchFriends.this, SendActivity.class);
                intent.putExtra("user", enty);
                intent.putExtra("type", "type_message");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String keyword = filter_edit.getText().toString().trim();
        // An empty or blank keyword sends no request and leaves the previous results on screen.
        if (v.getId() == R.id.search && !TextUtils.isEmpty(keyword)) {
            DuiduiApi.getInstance(this).searchUser(keyword).enqueue(new ApiCallback<SearchResponse>() {
                @Override
                public void onSuccess(Response<SearchResponse> response) {
                    showUsers(response.body().users);
                }
            });
        }
    }

    private void showUsers(List<UserInfo> found) {
        // A null list counts as no results, so the no_result view is shown.
        users = found == null ? new ArrayList<UserInfo>() : found;
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (UserInfo user : users) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", user.nick);
            row.put("logo", user.portrait);
            rows.add(row);
        }
        list_view.setAdapter(new SimpleAdapter(this, rows, R.layout.activity_group_member_item,
                new String[]{"name", "logo"}, new int[]{R.id.name, R.id.logo}) {
            @Override
            public void setViewImage(ImageView v, String value) {
                Picasso.with(SearchFriends.this).load(value).into(v);
            }
        });
        no_result.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
