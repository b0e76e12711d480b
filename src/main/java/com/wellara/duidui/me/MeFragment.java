/*
 * Profile tab fragment that builds its view once, keeps it in a field and returns the same view
 * whenever it is asked again. The view shows the nickname, an avatar cut to a circle by
 * circleTransform, and a message count. Each onResume re-reads the count and fetches user info
 * from the server, then redraws the name and avatar from the stored result. Clicks open settings,
 * switch the host MainActivity to its receive tab, or start sharing. The first share tap shows a
 * tip dialog and saves a flag, so later taps go straight to the share dialog.
 */
package com.wellara.duidui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.MainActivity;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseFragment;
import com.wellara.duidui.common.ShareDialog;
import com.wellara.duidui.common.ShareTipDialog;
import com.wellara.duidui.common.UserInfoResponse;
import com.wellara.duidui.model.PreferencesUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 描述：我的
 */
public class MeFragment extends BaseFragment {
    private ImageView back;
    private ImageView logo;
    private TextView content;
    private TextView name;
    private TextView send;
    private TextView send_tip;
    private TextView message;
    private ImageView set;
    /**
     * Cached root view: non-null after the first onCreateView, and reused after that instead of
     * inflating again.
     */
    private View view;
    private ImageView redImageView;


    /**
     * Fetches user info asynchronously and replaces the application's stored info with the result.
     * On failure nothing changes, and the name and avatar set in onCreateView stay on screen.
     */
    private void loadUserInfo() {
        DuiduiApi.getInstance(getActivity()).getUserInfo().enqueue(new ApiCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(Response<UserInfoResponse> response) {
                UserInfoResponse res = response.body();
                // Copies the sid already held by the application onto the new info before it
                // replaces the old one, so the stored sid survives the replacement.
                res.info.sid = DuiduiApplication.getInstance().getUserInfo().sid;
                DuiduiApplication.getInstance().setUserInfo(res.info);

                name.setText(DuiduiApplication.getInstance().getUserInfo().nick);

                // TextUtils.isEmpty is true for null and for "", so a missing portrait falls back
                // to the bundled drawable. Either image goes through the same circle transform.
                if (TextUtils.isEmpty(DuiduiApplication.getInstance().getUserInfo().portrait))
                    Picasso.with(getActivity()).load(R.drawable.push).transform(circleTransform).into(logo);
                else
                    Picasso.with(getActivity()).load(DuiduiApplication.getInstance().getUserInfo().portrait).transform(circleTransform)
                            .into(logo);

            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
            }
        });

    }

    public void setRedImageView(ImageView imageView) {
        redImageView = imageView;

    }

    /**
     * The message and send_tip clicks cast the host to MainActivity, so this fragment must be
     * hosted by MainActivity or those clicks throw ClassCastException.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.set:
                startActivity(new Intent(getActivity(),
                        SettingActivity.class));
                break;
            case R.id.message:

                ((MainActivity)getActivity()).showGetTab();
                break;
            case R.id.send_tip:
                ((MainActivity)getActivity()).showGetTab();
                break;
            case R.id.send:// 发出去
                MobclickAgent.onEvent(getActivity(), "FireAnonymousFuck");
                // A share-tip value of "1" means the tip has already been shown. For any other
                // value, the tip dialog is shown once and "1" is saved, so the next tap opens
                // ShareDialog directly.
                if (PreferencesUtil.getInstance().getShareTip().equals("1")) {
                    ShareDialog.showShareDialog(
                            getActivity(),
                            set,
                            DuiduiApplication.getInstance().getUserInfo().share_url, null);
                } else {
                    ShareTipDialog shareTipDialog = new ShareTipDialog(
                            getActivity(), R.style.dialog);
                    shareTipDialog
                            .setBack(
                                    set);
                    shareTipDialog.show();
                    PreferencesUtil.getInstance().saveShareTip("1");
                }
                break;

            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and listeners attached only on the first call. Later calls detach
        // the cached view from its old parent first, because a view with a parent cannot be added
        // to the new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.me, container, false);
            }
            back = (ImageView) view.findViewById(R.id.back);
            logo = (ImageView) view.findViewById(R.id.logo);
            set = (ImageView) view.findViewById(R.id.set);
            set.setOnClickListener(this);
            content = (TextView) view.findViewById(R.id.content);
            name = (TextView) view.findViewById(R.id.name);
            send = (TextView) view.findViewById(R.id.send);
            send_tip = (TextView) view.findViewById(R.id.send_tip);
            message = (TextView) view.findViewById(R.id.message);
            // Fills the me_meg format string with the application's current message count.
            // onResume repeats this so the count stays current.
            message.setText(DuiduiApplication.getInstance().getResources().getString(R.string.me_meg, String.valueOf(DuiduiApplication.getInstance().getMessageCount())));
            send.setOnClickListener(this);
            message.setOnClickListener(this);
            send_tip.setOnClickListener(this);

            set.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
            content.setText(getString(R.string.me_title));

            // init default style
            name.setText(DuiduiApplication.getInstance().getUserInfo().nick);

            if (TextUtils.isEmpty(DuiduiApplication.getInstance().getUserInfo().portrait))
                Picasso.with(getActivity()).load(R.drawable.push).transform(circleTransform).into(logo);
            else
                Picasso.with(getActivity()).load(DuiduiApplication.getInstance().getUserInfo().portrait).transform(circleTransform).into(logo);

            // Any part of the config chain may be null, or templates may be empty. The catch then
            // leaves the layout's own button texts. Both texts are replaced only when send_button
            // is non-empty.
            try {
                if (!TextUtils.isEmpty(DuiduiApplication.getInstance().getConfig().templates.get(0).home_page_content.send_button)) {
                    send.setText(DuiduiApplication.getInstance().getConfig().templates.get(0).home_page_content.send_button);
                    send_tip.setText(DuiduiApplication.getInstance().getConfig().templates.get(0).home_page_content.to_receive_page);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return view;

    }


    /**
     * Runs after onCreateView, so message is already assigned here. The user info reload happens
     * on every return to this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        message.setText(DuiduiApplication.getInstance().getResources().getString(R.string.me_meg, String.valueOf(DuiduiApplication.getInstance().getMessageCount())));
        loadUserInfo();
    }

    /**
     * 圆形图片转角
     **/
    Transformation circleTransform = new Transformation() {

        // The result keeps the source size, but the circle's diameter is min(width, height) and it
        // sits at the top-left. SRC_IN then keeps source pixels only inside the circle and leaves
        // the rest transparent. Example: a 200x100 source gives a circle of radius 50 centred at
        // (50,50), so x ≥ 100 is transparent. The source is recycled because Picasso requires a
        // transformation to recycle its input when it returns a new bitmap.
        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();

            int height = source.getHeight();

            int size = Math.min(width,height);

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawCircle(size/2, size/2, size/2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint);
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }

            return result;
        }

        // Picasso adds this key to its cache key for the transformed image. Because the key is
        // constant, every image loaded with this transform shares the same suffix.
        @Override
        public String key() {
            return "squareup";
        }
    };


}
