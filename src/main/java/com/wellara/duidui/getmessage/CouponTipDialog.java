/*
 * Shows a tip dialog with two lines on how coupons are earned, each with its digit enlarged, plus
 * a close button and a send button. Dialog runs onCreate when the dialog is first shown, and that
 * builds the views. Send dismisses the dialog and opens the share dialog, anchored on the view
 * given to setBackView, so that setter should be called before the user can tap send.
 */
package com.wellara.duidui.getmessage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ShareDialog;

public class CouponTipDialog extends Dialog implements View.OnClickListener {
    private boolean is_cancle = true;
    private String negativeName;
    private String positiveName;
    private Button send;
    private String title;
    private String content;
    private String comment_id;
    private TextView tip_1, tip_2;
    private Context mContext;
    /**
     * Anchor view for the share dialog. It stays null unless setBackView is called, and in that
     * case null is what gets passed on.
     */
    private View back;
    private ImageView close;

    public CouponTipDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        // Touches outside the window do not dismiss it; the close and send buttons dismiss it, and
        // cancelable is left at the Dialog default.
        setCanceledOnTouchOutside(false);
        initViews();

    }

    private void initViews() {
        send = (Button) findViewById(R.id.send);
        close = (ImageView) findViewById(R.id.close);
        tip_1 = (TextView) findViewById(R.id.tip_1);
        tip_2 = (TextView) findViewById(R.id.tip_2);
        SpannableString ss1 = new SpannableString("每天登陆，送1张回怼券");
        // The span from 6 to 7 covers only the character at index 6, the digit '1', and sets it to
        // 70 pixels. Editing this text means recounting the indices.
        ss1.setSpan(new AbsoluteSizeSpan(70), 6, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tip_1.setText(ss1, TextView.BufferType.SPANNABLE);
        SpannableString ss2 = new SpannableString("每收到5个怼，送1张回怼券");
        // In this text the digit '1' sits at index 8, so the span from 8 to 9 enlarges only that
        // character.
        ss2.setSpan(new AbsoluteSizeSpan(70), 8, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tip_2.setText(ss2, TextView.BufferType.SPANNABLE);
        send.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    public void setBackView(View v) {
        this.back = v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                CouponTipDialog.this.dismiss();
                break;
            case R.id.send:
                dismiss();
                // Dismisses first, then shares the user's share_url with null as the content text.
                ShareDialog.showShareDialog(mContext, back, DuiduiApplication.getInstance().getUserInfo().share_url, null);
                break;
            default:
                break;
        }
    }
}
