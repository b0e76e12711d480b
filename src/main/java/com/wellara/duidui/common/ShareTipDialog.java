/*
 * Shows a tip dialog that explains an anonymous message can be shared, with a send button and a
 * close icon. onCreate sets the layout and then wires the views, and a touch outside the window
 * does not dismiss it. setBack and setIsDui only store values that are read when send is tapped,
 * so they must be called before that tap. Send always dismisses the dialog and, while is_dui is
 * true, opens the share dialog with the current user's share URL, anchored to the stored back
 * view.
 */
package com.wellara.duidui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;

public class ShareTipDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private String negativeName;
	private String positiveName;
	private String title;
	private String content;
	private TextView send;
	private ImageView close;
	private String comment_id;
	private TextView tip;
private boolean is_cancle = true;
/**
 * Defaults to true; when it is false the send button only closes the dialog, like the close icon.
 */
private boolean is_dui = true;

	public ShareTipDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	private void initViews() {

		send = (TextView) findViewById(R.id.send);
		close = (ImageView) findViewById(R.id.close);
		tip = (TextView) findViewById(R.id.tip);
		SpannableString tip1 = new SpannableString("发起匿名怼怼，可转发至微信好友或者朋友圈");
		// Ends are exclusive, so the two orange spans cover characters 11 to 14 and 17 to 19,
		// which are the two share targets named in the tip.
		tip1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5D19")), 11, 15,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tip1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5D19")), 17, 20,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tip.setText(tip1, TextView.BufferType.SPANNABLE);
		send.setOnClickListener(this);
		close.setOnClickListener(this);
	
	}
private View back;
	public void setBack(View back) {
		this.back = back;
	}
	public void setIsDui(boolean is_dui) {
		this.is_dui = is_dui;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			dismiss();
			if(is_dui) {
				
				// back is whatever setBack stored, or null if it was never called; getUserInfo()
				// is dereferenced, so user info must already be loaded.
				ShareDialog.showShareDialog(mContext, back, DuiduiApplication.getInstance().getUserInfo().share_url, null);
			}
			break;
		case R.id.close:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_tip_dialog);
		setCanceledOnTouchOutside(false);
		initViews();
	
	}

}
