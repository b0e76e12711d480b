/*
 * Wraps the WeChat OpenSDK for sharing a webpage link and for asking for login authorisation.
 * getInstance builds one helper, whose constructor creates the IWXAPI and registers APP_ID with
 * it; every later call goes through that static api. The first Context passed in is the one used,
 * because later calls return the existing instance.
 */
package com.wellara.duidui.wxshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShareHelper {
    private static WeChatShareHelper instance = null;
    private static IWXAPI api = null;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    final private static int THUMB_SIZE = 150;

    WeChatShareHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context,null);
        api.registerApp(APP_ID);
    }

    public static WeChatShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShareHelper(context);
        }
        return instance;
    }

    /**
     * Tags each request with type followed by the current millisecond count, or with the count
     * alone when type is null, so that each request carries a distinct transaction string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public IWXAPI getApi() {
        return api;
    }


    public void shareWebpage(final Context context, final String webpageUrl, final int scene, final String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title takes the nick from the application's user info, and an empty or null
        // description falls back to a fixed default text.
        msg.title = DuiduiApplication.getInstance().getUserInfo().nick +" 正在被怼，快来围观 ";
        msg.description = TextUtils.isEmpty(description) ? "告别虚情假意，放肆怼我吧" : description;

        Bitmap bmp = BitmapFactory.decodeResource(DuiduiApplication.getInstance().getResources(), R.drawable.push);
        // The push drawable is scaled with filtering to a 150 by 150 thumbnail, and the full-size
        // bitmap is recycled only after the scaled copy exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.bitmapToBytes(thumbBmp,true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // scene is passed through unchanged and chooses where WeChat posts the share.
        req.scene = scene;
        api.sendReq(req);
    }


    /**
     * Asks WeChat for authorisation with scope snsapi_userinfo; nothing is returned here, and the
     * result arrives through the SDK's response handling.
     */
    public void sendAuthRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    public boolean isWXAppInstalled(){
        return api.isWXAppInstalled();
    }

}
