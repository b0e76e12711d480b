/*
 * Binds the shared list of chat rows to message_item views. Each row first hides both bubbles and
 * the time label. It then shows the right bubble with the user's portrait for "type_me" or the
 * left bubble with the other side's avatar for "type_other", so a row of any other type shows no
 * bubble. showTimeLabel then decides whether the time appears, comparing each row with the one
 * before it. Avatars are loaded by Picasso through circleTransform.
 */
package com.wellara.duidui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.common.ViewHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Same list instance the activity fills, so getCount follows its size after
	 * notifyDataSetChanged.
	 */
	private List<MessageEnty> homeList;
	private boolean is_send;
	private String imageUrl;

	public MessageAdapter(Context mContext, List<MessageEnty> list, boolean is_send,String imageUrl) {
		this.mContext = mContext;
		homeList = list;
		this.is_send = is_send;
		this.imageUrl=imageUrl;
	}

	@Override
	public int getCount() {
		return homeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Crops avatars to a circle
	Transformation circleTransform = new Transformation() {
		// The result keeps the source's full size. A circle of diameter min(width, height) is
		// drawn at the top-left, and SRC_IN keeps source pixels only inside it. Example: for a
		// 200x100 source the circle has radius 50 at (50,50), and everything else is transparent.
		// The source is recycled because a new bitmap is returned.
		@Override
		public Bitmap transform(Bitmap source) {
			int width = source.getWidth();
			int height = source.getHeight();
			int size = Math.min(width, height);
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawCircle(size / 2, size / 2, size / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, 0, 0, paint);
			if (source != null && !source.isRecycled()) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			return "squareup";
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(mContext, convertView, parent, R.layout.message_item, position);
		RelativeLayout rel_left = holder.getView(R.id.rel_left);
		TextView time = holder.getView(R.id.time);
		RelativeLayout rel_right = holder.getView(R.id.rel_right);
		ImageView logo_right = holder.getView(R.id.logo_right);
		ImageView logo = holder.getView(R.id.logo);
		TextView txt_left = holder.getView(R.id.txt_left);
		TextView txt_right = holder.getView(R.id.txt_right);
		// Views are reused through ViewHolder. Without this reset, a recycled row would keep the
		// previous row's visible bubble and label.
		rel_left.setVisibility(View.GONE);
		rel_right.setVisibility(View.GONE);
		time.setVisibility(View.GONE);
		MessageEnty enty = homeList.get(position);
		switch (enty.type) {
			case "type_me":
				rel_right.setVisibility(View.VISIBLE);
				txt_right.setText(enty.content);
				// The right-side avatar always comes from the logged-in user's portrait.
				Picasso.with(mContext).load(DuiduiApplication.getInstance().getUserInfo().portrait).transform(circleTransform).into(logo_right);
				break;
			case "type_other":
				rel_left.setVisibility(View.VISIBLE);
				txt_left.setText(enty.content);
				// The other side's avatar is loaded from imageUrl only when is_send is true and the
				// URL is non-empty; otherwise the bundled default is used.
				if (is_send&&!TextUtils.isEmpty(imageUrl)) {
					Picasso.with(mContext).load(imageUrl).transform(circleTransform).into(logo);
				} else {
					Picasso.with(mContext).load(R.drawable.tou).transform(circleTransform).into(logo);
				}
				break;
		}

		showTimeLabel(time, position);
		return holder.getConvertView();
	}

	// Shows the time for the first message and whenever more than five minutes passed since the previous one
	private void showTimeLabel(TextView vTimeLabel, int position) {
		// The first row has no predecessor, so preMsg is null there.
		MessageEnty preMsg = (position <= 0) ? null : homeList.get(position - 1);
		final MessageEnty msg = homeList.get(position);
		if (msg != null && position == 0) {
			vTimeLabel.setVisibility(View.VISIBLE);
			// The first row always shows its time, formatted against the current clock.
			vTimeLabel.setText(CommonUtils.formatChatTime(System.currentTimeMillis(), msg.modify_time));
		} else if (preMsg != null && msg != null) {
			// The threshold is 300000 in modify_time units, and the comparison is strict. Example:
			// previous 1000000 and current 1400000 gives a gap of 400000, so the label shows. A
			// gap of exactly 300000 hides it.
			if (msg.modify_time - preMsg.modify_time > 5 * 60 * 1000) {
				vTimeLabel.setVisibility(View.VISIBLE);
				vTimeLabel.setText(CommonUtils.formatChatTime(System.currentTimeMillis(), msg.modify_time));
			} else {
				vTimeLabel.setVisibility(View.GONE);
			}
		} else {
			vTimeLabel.setVisibility(View.GONE);
		}
	}

}
