/*
 * Binds each entry of the fragment's homeList to a send_item row: the name or phone number, time
 * since modify_time, content, a circular avatar, an unread dot and a reply icon. It holds the same
 * list object the fragment edits and reads positions straight from it. Row actions go back through
 * ActionCallback. Opening replies reports type_update. A delete that the user confirms and the
 * server accepts reports type_delete, leaving table and list changes to the callback's owner.
 */
package com.wellara.duidui.sendmessage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.common.ConfirmDialog;
import com.wellara.duidui.common.ViewHolder;
import com.wellara.duidui.getmessage.EmptyResponse;
import com.wellara.duidui.message.AllMessageEnty;
import com.wellara.duidui.message.MessageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SendMessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * getCount and getView read this shared list directly, so the fragment must call
     * notifyDataSetChanged after changing it.
     */
    private List<SendMessageEnty> homeList;
    /**
     * Reassigned on each delete click; the confirm listener dismisses the dialog through this
     * field.
     */
    private ConfirmDialog commonDialog;
    private ActionCallback callbackInterface;

    public SendMessageAdapter(Context context, List<SendMessageEnty> homeList, ActionCallback callbackInterface) {
        this.mContext = context;
        this.homeList = homeList;
        this.callbackInterface = callbackInterface;
    }

    @Override
    public int getCount() {
        return homeList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Crops an avatar to a circle. A disk of diameter min(width, height) is painted at the
     * top-left, then the source is drawn with SRC_IN so only pixels inside the disk remain. A
     * 100x80 source gives a 100x80 output with a radius-40 disk centred at (40,40), and the rest
     * is transparent. The source is recycled because a new bitmap is returned, as Picasso expects
     * of transformations.
     */
    Transformation circleTransform = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();
            int size = Math.min(width, height);

            Bitmap output = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图

            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            canvas.drawCircle(size / 2, size / 2, size / 2, paint);

            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint);
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key, together with the request, to cache transformed images.
            return "squareup";
        }
    };

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = ViewHolder.obtain(mContext, view, viewGroup, R.layout.send_item, i);
        TextView time = holder.getView(R.id.time);
        TextView name = holder.getView(R.id.name);
        ImageView logo = holder.getView(R.id.logo);
        ImageView message = holder.getView(R.id.message);
        ImageView red_message = holder.getView(R.id.red_message);
        TextView delete = holder.getView(R.id.delete);
        TextView content = holder.getView(R.id.content);
        // The unread dot shows for any nonzero reply_count; a type_update resets the count to 0.
        if (homeList.get(i).reply_count == 0) {
            red_message.setVisibility(View.GONE);
        } else {
            red_message.setVisibility(View.VISIBLE);
        }
        // Phone-number entries show the number; all others show the nick.
        if (homeList.get(i).is_phone_number == 1) {
            name.setText(homeList.get(i).phone_number);
        } else {
            name.setText(homeList.get(i).name);
        }

        time.setText(CommonUtils.formatTimeAgo(homeList.get(i).modify_time));
        content.setText(homeList.get(i).content);
        Picasso.with(mContext).load(homeList.get(i).imageUrl).transform(circleTransform).into(logo);

        if (homeList.get(i).has_reply == 0) {
            message.setVisibility(View.GONE);
        } else {
            message.setVisibility(View.VISIBLE);
        }
        // The position is stored in the tag and read at click time, so a recycled row acts on the
        // position it was last bound to.
        message.setTag(i);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "sendFuck_item");
                Intent intent = new Intent(mContext, MessageActivity.class);
                AllMessageEnty allMessageEnty = new AllMessageEnty();
                allMessageEnty.comment_id = homeList.get((Integer) (v.getTag())).comment_id;
                allMessageEnty.content = homeList.get((Integer) (v.getTag())).content;
                allMessageEnty.time = homeList.get((Integer) (v.getTag())).time;
                allMessageEnty.modify_time = homeList.get((Integer) (v.getTag())).modify_time;
                allMessageEnty.imageUrl = homeList.get((Integer) (v.getTag())).imageUrl;
                allMessageEnty.is_sender = "1";
                allMessageEnty.is_send = true;
                intent.putExtra("message", allMessageEnty);
                mContext.startActivity(intent);
                // Reported after MessageActivity starts, so the fragment zeroes reply_count. This
                // clears the row's dot and can clear the red dot too.
                callbackInterface.onAction((Integer) (v.getTag()), "type_update");
            }
        });
        delete.setTag(i);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Removal waits for the server. The local row and DB entry go only when dm_error
                // is "0". The entry deleted is found again when the response arrives, as the view
                // or the list may have changed meanwhile.
                commonDialog = new ConfirmDialog(mContext, R.style.dialog).setContent("确定删除吗？删除后无法恢复").setListener(new ConfirmDialog.ConfirmListener(){

                    @Override
                    public void onConfirm(Dialog dialog, boolean confirm) {
                        commonDialog.dismiss();
                        if (confirm) {
                            // indexOf later uses Object.equals, which SendMessageEnty does not
                            // override, so the lookup matches this exact object.
                            final SendMessageEnty entry = homeList.get((Integer) v.getTag());
                            Call<EmptyResponse> call = DuiduiApi.getInstance(mContext).deleteSentComment(entry.comment_id);
                            call.enqueue(new ApiCallback<EmptyResponse>() {
                                @Override
                                public void onSuccess(Response<EmptyResponse> response) {
                                    EmptyResponse emptyResponse = response.body();
                                    // Any other dm_error leaves the row in place and shows
                                    // nothing.
                                    if (emptyResponse.dm_error.equals("0")) {
                                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                        callbackInterface.onAction(homeList.indexOf(entry), "type_delete");
                                    }
                                }

                                @Override
                                public void onFailure(Call<EmptyResponse> call, Throwable t) {
                                    super.onFailure(call, t);
                                }
                            });
                        }
                    }
                });
                commonDialog.show();

            }
        });
        return holder.getConvertView();
    }

    /**
     * type is type_delete or type_update; position indexes homeList as it stands when the call is
     * made.
     */
    public static interface ActionCallback {
        public void onAction(int position, String type);
    }
}
