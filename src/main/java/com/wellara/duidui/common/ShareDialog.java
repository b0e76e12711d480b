/*
 * Builds a popup covering the window with five share actions: WeChat chat, WeChat Moments, a tip
 * dialog, the system send chooser with a fixed invitation text, and copying a share text to the
 * clipboard. The two WeChat actions pass shareUrl and description to WeChatShareHelper, record an
 * analytics event and dismiss the popup. The clipboard copy also records an event and shows a
 * confirmation toast.
 */
package com.wellara.duidui.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.wxshare.WeChatShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the share popup over the screen, anchored to view. shareUrl and description fill the
 * shared text.
 */
public class ShareDialog {
    public static void  showShareDialog(final Context context, View view,final String shareUrl,final String description){
        // Created first so the click listeners below can capture it and dismiss it.
        final SharePopupWindow popupWindow = new SharePopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share, null);
        contentView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // WXSceneSession sends to a single chat. The Moments button below uses
                // WXSceneTimeline with the same url and description.
                WeChatShareHelper mWeChatShareHelper = WeChatShareHelper.getInstance(context);
                mWeChatShareHelper.shareWebpage(context, shareUrl, SendMessageToWX.Req.WXSceneSession, description);
                popupWindow.dismiss();
                MobclickAgent.onEvent(context, "ShareWechat");

            }
        });
        contentView.findViewById(R.id.share_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatShareHelper mWeChatShareHelper = WeChatShareHelper.getInstance(context);
                mWeChatShareHelper.shareWebpage(context, shareUrl, SendMessageToWX.Req.WXSceneTimeline, description);
                MobclickAgent.onEvent(context, "ShareMoments");
                popupWindow.dismiss();
            }
        });
        // This button, the send chooser and the link copy leave the popup open. Only the WeChat
        // buttons and a tap on the background close it.
        contentView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
final ShareTipDialog mDialog = new ShareTipDialog(context, R.style.dialog);
                mDialog.setIsDui(false);
                mDialog.setBack(v);
                mDialog.show();

            }
        });
        contentView.findViewById(R.id.share_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "想不想知道身边朋友对你最真实的评价？想不想看看身边谁在用心dui你？\n一起玩【怼怼】app吧，戳我下载http://a.app.qq.com/o/simple.jsp?pkgname=com.wellara.duidui，仅有2M大小哦~");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // createChooser makes the user pick the target app each time, even when a default
                // handler for text/plain is set.
                context.startActivity(Intent.createChooser(intent, "share"));
            }
        });
        contentView.findViewById(R.id.share_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String share;
                // A null or empty description puts a fixed tagline in its place.
                if(TextUtils.isEmpty(description)) {
                    share = DuiduiApplication.getInstance().getUserInfo().nick + " 正在被怼，快来围观 " + shareUrl + " 告别虚情假意，放肆怼我吧";
                } else {

                    share = DuiduiApplication.getInstance().getUserInfo().nick + " 正在被怼，快来围观 " + shareUrl + " " + description;
                }
                // The copied text starts with the user's nick and shareUrl and goes to the
                // clipboard through the application context.
                ClipboardManager clipboard = (ClipboardManager) DuiduiApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(share);

                MobclickAgent.onEvent(context, "link");
                Toast.makeText(context, "复制成功，快去粘贴发送给好友吧", Toast.LENGTH_LONG).show();

            }
        });
        // Taps that miss the buttons reach contentView itself and dismiss the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // MATCH_PARENT in both directions makes the popup fill the window, so contentView's
        // background acts as the outside area. view supplies only the window to show in.
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.LEFT, 0, 0);
    }

}
