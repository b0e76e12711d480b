/*
 * Backs a list of received messages, where each row shows a relative time and the message text,
 * plus a delete button and a second button that shields or unshields the sender. Row actions read
 * the row's index from the button tag, send that row's comment_id to DuiduiApi, and, when the
 * reply's dm_error is "0", show a toast and pass the index and an action string to
 * OperationCallback. The list is never changed here, so the owner must update it in that callback.
 * Delete and shield first ask for confirmation through the shared commonDialog field, while
 * unshield is sent at once. Which of the two the second button does is fixed by is_shield at
 * construction.
 */
package com.wellara.duidui.getmessage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.common.ConfirmDialog;
import com.wellara.duidui.common.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetMessageAdapter2 extends BaseAdapter {

    private Context mContext;
    /**
     * List owned by the caller and read by index both at bind time and later when a dialog is
     * confirmed, so an index stored in a tag must still be valid in it when the user confirms.
     */
    private List<GetMessageEnty> homeList;
    private ReportDialog reportDialog;
    /**
     * The most recently built confirmation dialog. Each dialog's listener dismisses through this
     * field rather than through its own dialog argument.
     */
    private ConfirmDialog commonDialog;
    private View view;
    /**
     * Receives the row index and "type_delete", "type_shield" or "type_unshield", and only after
     * the server has answered with dm_error "0".
     */
    private OperationCallback callbackInterface;
    /**
     * True makes the second button shield after confirmation, and false makes it unshield without
     * asking.
     */
    private boolean is_shield;

    public GetMessageAdapter2(View view, Context c, List<GetMessageEnty> homeList, OperationCallback callbackInterface,
                              boolean is_shield) {
        mContext = c;
        this.homeList = homeList;
        this.view = view;
        this.callbackInterface = callbackInterface;
        this.is_shield = is_shield;
        reportDialog = new ReportDialog(mContext, R.style.dialog);
    }

    public int getCount() {
        // Counts every entry, including rows with status "1", which are still bound but collapsed.
        return homeList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView may be a recycled row, so the steps below set the height, divider
        // visibility, tags and listeners again on every bind.
        ViewHolder holder = ViewHolder.obtain(mContext, convertView, parent, R.layout.shield_item, position);
        TextView time = holder.getView(R.id.time);
        TextView content = holder.getView(R.id.content);
        TextView delete = holder.getView(R.id.delete);
        TextView black = holder.getView(R.id.black);

        RelativeLayout rel = holder.getView(R.id.rel);
        View line = holder.getView(R.id.line);
        // A row with status "1" is squeezed to 1 pixel and loses its divider, which hides it
        // without removing it from the count. For example, with 5 entries where one has status
        // "1", getCount is still 5 and one row is nearly invisible.
        if (homeList.get(position).status.equals("1")) {
            rel.getLayoutParams().height = 1;
            line.setVisibility(View.GONE);
        } else {
            // Restores the natural height of a recycled row that was shrunk before.
            rel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            line.setVisibility(View.VISIBLE);
        }
        // The position is kept on the button and read back when a request is sent. The reply
        // reports that position, even when the view has been bound to another row meanwhile.
        delete.setTag(position);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                commonDialog = new ConfirmDialog(mContext, R.style.dialog).setContent("确定删除吗？删除后无法恢复")
                        .setListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, boolean confirm) {
                                // The dialog is dismissed before confirm is checked, so it closes
                                // for both answers.
                                commonDialog.dismiss();
                                if (confirm) {
                                    MobclickAgent.onEvent(mContext, "DeleteComment");
                                    // The index is read from the tag when the user confirms, not
                                    // captured from position.
                                    final int index = (Integer) v.getTag();
                                    DuiduiApi.getInstance(mContext)
                                            .deleteReceive(homeList.get(index).comment_id)
                                            .enqueue(new ApiCallback<EmptyResponse>() {
                                                @Override
                                                public void onSuccess(Response<EmptyResponse> response) {
                                                    EmptyResponse resp = response.body();
                                                    // Only dm_error "0" counts as success. Any other
                                                    // code leaves the list as it is and shows nothing.
                                                    if (resp.dm_error.equals("0")) {
                                                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                                        // The owner is expected to remove or mark the entry
                                                        // at index and refresh the adapter.
                                                        callbackInterface.onOperation(index,
                                                                "type_delete");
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
            }
        });
        black.setTag(position);
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // is_shield is the constructor flag, so every row in one adapter behaves the same
                // way.
                if (is_shield) {
                    commonDialog = new ConfirmDialog(mContext, R.style.dialog)
                            .setContent("确定要屏蔽Ta吗？屏蔽后您将再也无法收到Ta的任何消息，并且无法取消")
                            .setListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog, boolean confirm) {
                                    commonDialog.dismiss();
                                    if (confirm) {
                                        MobclickAgent.onEvent(mContext, "ShieldComment");
                                        final int index = (Integer) v.getTag();
                                        DuiduiApi.getInstance(mContext)
                                                .shieldReceive(homeList.get(index).comment_id)
                                                .enqueue(new ApiCallback<EmptyResponse>() {
                                                    @Override
                                                    public void onSuccess(Response<EmptyResponse> response) {
                                                        EmptyResponse resp = response.body();
                                                        if (resp.dm_error.equals("0")) {
                                                            Toast.makeText(mContext, "屏蔽成功", Toast.LENGTH_SHORT)
                                                                    .show();
                                                            callbackInterface.onOperation(index,
                                                                    "type_shield");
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
                    // Unshielding skips the dialog and sends the request on the first tap.
                    final int index = (Integer) v.getTag();
                    DuiduiApi.getInstance(mContext).unshieldReceive(homeList.get(index).comment_id)
                            .enqueue(new ApiCallback<EmptyResponse>() {
                                @Override
                                public void onSuccess(Response<EmptyResponse> response) {
                                    EmptyResponse resp = response.body();
                                    if (resp.dm_error.equals("0")) {
                                        Toast.makeText(mContext, "取消屏蔽成功", Toast.LENGTH_SHORT).show();
                                        callbackInterface.onOperation(index, "type_unshield");
                                    }
                                }

                                @Override
                                public void onFailure(Call<EmptyResponse> call, Throwable t) {

                                }
                            });
                }
            }
        });
        // modify_time goes through CommonUtils.formatTimeAgo, so the row shows a relative time.
        time.setText(CommonUtils.formatTimeAgo(homeList.get(position).modify_time));
        content.setText(homeList.get(position).content);
        return holder.getConvertView();
    }

    /**
     * Implemented by the list's owner, which applies a finished delete, shield or unshield to its
     * own data.
     */
    public interface OperationCallback {

        void onOperation(int position, String type);
    }
}
