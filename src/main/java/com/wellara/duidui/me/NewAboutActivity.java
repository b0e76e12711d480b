/*
 * Shows an about screen with a fixed title and a back button. Its clicks are passed to
 * BaseActivity's onClick. setContentView must run before initViews, because findViewById searches
 * the layout it installs.
 */
package com.wellara.duidui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.duidui.R;
import com.wellara.duidui.common.BaseActivity;

public class NewAboutActivity extends BaseActivity {
    private ImageView back;
    private TextView content;
    private EditText edit;
    private TextView send;

    private void initViews() {
        send = (TextView) findViewById(R.id.send);
        edit = (EditText) findViewById(R.id.edit);

        content = (TextView) findViewById(R.id.content);
        content.setText("关于我们");
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);


    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_about);
        initViews();
        initData();
    }
}
