/*
 * Lets the user report one comment by picking a reason from a fixed list. setCommentId stores the
 * target comment. Tapping a reason closes the dialog and sends that reason's text with the stored
 * id through DuiduiApi.reportComment. A toast appears only when the reply has dm_error "0", and
 * the cancel button just closes the dialog.
 */
package com.wellara.duidui.getmessage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ReportDialog extends Dialog implements View.OnClickListener {
    private boolean is_cancle = true;
    private String negativeName;
    private String positiveName;
    private Button btn_cancel;
    private String title;
    private String content;
    /**
     * Set through setCommentId before the dialog is shown. A pick sends whatever id is stored at
     * the moment of the tap.
     */
    private String comment_id;
    private List<String> reasonList = new ArrayList<>();
    private Context mContext;
    private ListView list_view;

    /**
     * The chosen text itself is sent as the reason, so editing these strings changes what the
     * server receives.
     */
    private static final String[] USER_REASONS = {"骚扰我", "政治敏感", "垃圾广告信息", "色情、暴力、血腥等违法内容", "辱骂、歧视、挑衅（不友善）"};
    private ReportAdapter reportAdapter;

    public ReportDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commom_bottom_list);
        setCanceledOnTouchOutside(false);
        initViews();
    }


    private void initViews() {
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        list_view = (ListView) findViewById(R.id.list_view);
        btn_cancel.setOnClickListener(this);
        // Arrays.asList gives a fixed-size list backed by USER_REASONS and replaces the empty
        // ArrayList. Row i of the list maps to USER_REASONS[i].
        reasonList = Arrays.asList(USER_REASONS);
        reportAdapter = new ReportAdapter(mContext, reasonList);
        list_view.setAdapter(reportAdapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes before sending, so the dialog is gone whatever the reply. A failure shows
                // nothing, because onFailure is empty and does not call super.
                ReportDialog.this.dismiss();
                DuiduiApi.getInstance(mContext).reportComment(reasonList.get(position), comment_id).enqueue(new ApiCallback<ReportRes>() {
                    @Override
                    public void onSuccess(Response<ReportRes> response) {
                        if (response.body().dm_error.equals("0")) {
                            Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ReportRes> call, Throwable t) {

                    }
                });
            }
        });
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                ReportDialog.this.dismiss();
                break;
        }
    }
}
