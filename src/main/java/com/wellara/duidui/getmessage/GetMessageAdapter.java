/*
 * Renders received comments in a ListView and wires each row's report, forward, delete and shield
 * buttons to DuiduiApi. getView binds one row from homeList, collapsing rows whose status is "1".
 * Clicks go through a shared ReportDialog or a ConfirmDialog before any request is sent. The list
 * reference from the constructor is read directly, so changes the owner makes appear after
 * notifyDataSetChanged.
 */
package com.wellara.duidui.getmessage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.common.ConfirmDialog;
import com.wellara.duidui.common.ShareDialog;
import com.wellara.duidui.common.SwipeItemLayout;
import com.wellara.duidui.common.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Binds GetMessageEnty rows with report, forward, delete and shield or unshield actions. It never
 * changes homeList itself. A successful action reports the row position and an operation string to
 * ItemActionListener, which must update the list.
 */
public class GetMessageAdapter extends BaseAdapter {
    private Context mContext;
    // 适配器用于存放数据源的集合
    private List<GetMessageEnty> homeList;
    private View view;
    /**
     * One report dialog, built in the constructor and reused for every row. Its comment id is
     * overwritten before each show.
     */
    private ReportDialog reportDialog;
    /**
     * Chooses what the black button does. True asks for confirmation and then shields; false
     * unshields at once without asking.
     */
    private boolean is_shield;

    public GetMessageAdapter(View v, Context mContext, List<GetMessageEnty> homeList, ItemActionListener callbackInterface, boolean is_shield) {
        this.mContext = mContext;
        this.homeList = homeList;
        this.view = v;
        this.callbackInterface = callbackInterface;
        this.is_shield = is_shield;
        reportDialog = new ReportDialog(mContext, R.style.dialog);
    }

    @Override
    public int getCount() {
        // The count comes straight from homeList, so the list must not shrink without a
        // notifyDataSetChanged before the ListView asks for rows again.
        return homeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null because rows are read from homeList by position, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.obtain may return a recycled row, so the code below sets every height,
        // visibility, listener and text for this position rather than keep values from an earlier
        // bind.
        ViewHolder holder = ViewHolder.obtain(mContext, convertView, parent, R.layout.get_item, position);
        final TextView time = holder.getView(R.id.time);
        final TextView content = holder.getView(R.id.content);
        final TextView forward = holder.getView(R.id.forward);
        final TextView delete = holder.getView(R.id.delete);
        final TextView black = holder.getView(R.id.black);
        final TextView replay = holder.getView(R.id.replay);
        final TextView report = holder.getView(R.id.report);
        ImageView red_message = holder.getView(R.id.red_message);
        ImageView message = holder.getView(R.id.message);//已回复
        final SwipeItemLayout rel = holder.getView(R.id.rel);
        View line = holder.getView(R.id.line);
        // Status "1" shrinks the row to a height of 1 pixel and hides its divider, so the item
        // stays in homeList and later positions do not shift. Status must not be null, or equals
        // throws.
        if (homeList.get(position).status.equals("1")) {
            rel.getLayoutParams().height = 1;
            line.setVisibility(View.GONE);
        } else {
            rel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            line.setVisibility(View.VISIBLE);
        }
        // The replied mark follows has_reply and the red mark follows reply_count; any nonzero
        // value shows the mark.
        if (homeList.get(position).has_reply == 0) message.setVisibility(View.GONE);
        else message.setVisibility(View.VISIBLE);
        if (homeList.get(position).reply_count == 0) red_message.setVisibility(View.GONE);
        else red_message.setVisibility(View.VISIBLE);
        // Each listener reads the row position back from its view's tag instead of capturing
        // position. A request keeps the position it was sent for, so its reply names that row
        // even when the view has been bound to another one meanwhile.
        report.setTag(position);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog sends this comment_id together with the reason the user picks.
                reportDialog.setCommentId(homeList.get((Integer) v.getTag()).comment_id);
                reportDialog.show();
            }
        });
        forward.setTag(position);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the user's share_url with this row's text, anchored on the tapped button.
                ShareDialog.showShareDialog(mContext, v, DuiduiApplication.getInstance().getUserInfo().share_url, homeList.get((Integer) v.getTag()).content);
            }
        });
        delete.setTag(position);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The request is sent only when the listener receives confirm true. Only
                // dm_error "0" shows a toast and reports "type_delete".
                commonDialog = new ConfirmDialog(mContext, R.style.dialog).setContent("确定删除吗？删除后无法恢复").setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog, boolean confirm) {
                        commonDialog.dismiss();
                        if (confirm) {
                            MobclickAgent.onEvent(mContext, "DeleteComment");
                            final int index = (Integer) v.getTag();
                            DuiduiApi.getInstance(mContext).deleteReceive(homeList.get(index).comment_id).enqueue(new ApiCallback<EmptyResponse>() {
                                @Override
                                public void onSuccess(Response<EmptyResponse> response) {
                                    if (response.body().dm_error.equals("0")) {
                                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                        callbackInterface.onItemAction(index, "type_delete");
                                    }
                                }

                                // Overrides without calling super, so ApiCallback's own failure
                                // handling does not run and the row stays unchanged. The shield
                                // and unshield callbacks below do the same.
                                @Override
                                public void onFailure(Call<EmptyResponse> call, Throwable t) {

                                }
                            });
                        }
                    }
                });
                commonDialog.show();

            }
        });
        black.setTag(position);
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Shielding asks for confirmation first, as delete does. Unshielding in the else
                // branch sends its request on the tap itself.
                if (is_shield) {
                    commonDialog = new ConfirmDialog(mContext, R.style.dialog).setContent("确定要屏蔽Ta吗？屏蔽后您将再也无法收到Ta的任何消息，并且无法取消").setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean confirm) {
                            // Dismisses the dialog commonDialog holds at this moment. That is this
                            // one unless another delete or shield tap has replaced the field
                            // meanwhile.
                            commonDialog.dismiss();
                            if (confirm) {
                                MobclickAgent.onEvent(mContext, "ShieldComment");
                                final int index = (Integer) v.getTag();
                                DuiduiApi.getInstance(mContext).shieldReceive(homeList.get(index).comment_id).enqueue(new ApiCallback<EmptyResponse>() {
                                    @Override
                                    public void onSuccess(Response<EmptyResponse> response) {
                                        if (response.body().dm_error.equals("0")) {
                                            Toast.makeText(mContext, "屏蔽成功", Toast.LENGTH_SHORT).show();
                                            // Reports type_shield with the position the request
                                            // was sent for, not with the row the view shows now.
                                            callbackInterface.onItemAction(index, "type_shield");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<EmptyResponse> call, Throwable t) {

                                    }
                                });
                            }
                        }
                    });
                    commonDialog.show();

                } else {
                    final int index = (Integer) v.getTag();
                    DuiduiApi.getInstance(mContext).unshieldReceive(homeList.get(index).comment_id).enqueue(new ApiCallback<EmptyResponse>() {
                        @Override
                        public void onSuccess(Response<EmptyResponse> response) {
                            if (response.body().dm_error.equals("0")) {
                                Toast.makeText(mContext, "取消屏蔽成功", Toast.LENGTH_SHORT).show();
                                callbackInterface.onItemAction(index, "type_unshield");
                            }
                        }

                        @Override
                        public void onFailure(Call<EmptyResponse> call, Throwable t) {

                        }
                    });
                }

            }
        });
        // The displayed age is computed from modify_time, not from the create time.
        time.setText(CommonUtils.formatTimeAgo(homeList.get(position).modify_time));
        content.setText(homeList.get(position).content);
        return holder.getConvertView();

    }

    /**
     * One field shared by the delete and shield confirmations. Each tap replaces it, and the
     * confirm listener dismisses through it.
     */
    private ConfirmDialog commonDialog;

    /**
     * Receives the row position and one of "type_delete", "type_shield" or "type_unshield" once
     * the server replies with dm_error "0".
     */
    public interface ItemActionListener {
        void onItemAction(final int position, String operation);
    }

    /**
     * Set once in the constructor and called only from successful request callbacks.
     */
    private ItemActionListener callbackInterface;
}
