/*
 * Shows one recipient and sends them a message of up to 300 characters through one of three
 * DuiduiApi endpoints. onCreate binds the views first. showRecipient then reads the "user"
 * SendMessageEnty and the "type" string from the launching intent, fills in the name and avatar,
 * and attaches a live remaining-character counter. The stored type later picks the route in
 * onClick: "type_message" uses sendMessage, "type_sms" uses sendPhoneSms with a cleaned phone
 * number, and any other value uses sendUserPhoneSms.
 */
package com.wellara.duidui.sendmessage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.getmessage.EmptyResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

public class SendActivity extends BaseActivity implements View.OnClickListener {
    private TextView logo_bt;
    private TextView go_tip;
    private EditText edit;
    private ImageView logo;
    private TextView send;
    private TextView name;
    private TextView content;
    private TextView textCount;
    private ImageView back;
    /**
     * A null or unrecognised type falls to the image avatar in showRecipient and to the
     * sendUserPhoneSms route in onClick.
     */
    private String type;
    /**
     * Every branch dereferences this, so the launching intent must supply a "user" extra.
     */
    private SendMessageEnty sendMessageEnty;
    private Random random = new Random();
    /**
     * Backgrounds for the letter avatar; random.nextInt(imgId.length) picks an index from 0 to 4,
     * so the colour can change each time the screen opens.
     */
    private int[] imgId = {R.drawable.oval_blue, R.drawable.oval_gray, R.drawable.oval_bg_3, R.drawable.oval_bg_4, R.drawable.oval_bg_5};

    private void initViews() {
        logo_bt = (TextView) findViewById(R.id.logo_bt);
        go_tip = (TextView) findViewById(R.id.go_tip);
        edit = (EditText) findViewById(R.id.edit);
        logo = (ImageView) findViewById(R.id.logo);
        send = (TextView) findViewById(R.id.send);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);
        textCount = (TextView) findViewById(R.id.textCount);
        back = (ImageView) findViewById(R.id.back);
        send.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space in the layout while the other one
     * is shown.
     */
    private void setLogoVisible(boolean isLetter) {
        logo_bt.setVisibility(isLetter ? View.VISIBLE : View.INVISIBLE);
        logo.setVisibility(isLetter ? View.INVISIBLE : View.VISIBLE);
    }

    private void showRecipient() {
        try {
            // Any failure while reading templates.get(1) is caught and printed, leaving the
            // layout's own tip and hint; the hint is only replaced when the title is non-empty.
            if (!TextUtils.isEmpty(DuiduiApplication.getInstance().getConfig().templates.get(1).send_page_content.title)) {
                go_tip.setText(DuiduiApplication.getInstance().getConfig().templates.get(1).send_page_content.title);
                edit.setHint(DuiduiApplication.getInstance().getConfig().templates.get(1).send_page_content.hint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessageEnty = (SendMessageEnty) getIntent().getSerializableExtra("user");
        type = getIntent().getStringExtra("type");
        content.setText(getString(R.string.send_title));
        // Only "type_sms" gets a letter avatar; other types load the recipient's imageUrl.
        if (!TextUtils.isEmpty(type) && type.equals("type_sms")) {
            if (!TextUtils.isEmpty(sendMessageEnty.name)) {
                name.setText(sendMessageEnty.name);
                // A name starting with an accepted letter shows that letter, so "Tom" shows "T";
                // otherwise the last character is tried, so "小Z" shows "Z".
                if (CommonUtils.isEnglishLetter(sendMessageEnty.name.charAt(0))) {
                    setLogoVisible(true);
                    logo_bt.setBackgroundResource(imgId[random.nextInt(imgId.length)]);
                    logo_bt.setText(String.valueOf(sendMessageEnty.name.charAt(0)));
                } else if (CommonUtils.isEnglishLetter(sendMessageEnty.name.charAt(sendMessageEnty.name.length() - 1))) {
                    logo_bt.setBackgroundResource(imgId[random.nextInt(imgId.length)]);
                    logo_bt.setText(sendMessageEnty.name.substring(sendMessageEnty.name.length() - 1, sendMessageEnty.name.length()));
                    setLogoVisible(true);
                } else {
                    setLogoVisible(false);
                    Picasso.with(this).load(R.drawable.push).transform(circleTransform).into(logo);
                }
            } else {
                // With no name, the phone number is shown with the default push drawable as the
                // avatar.
                name.setText(sendMessageEnty.phone_number);
                setLogoVisible(false);
                Picasso.with(this).load(R.drawable.push).transform(circleTransform).into(logo);
            }
        } else {
            name.setText(sendMessageEnty.name);
            Picasso.with(this).load(sendMessageEnty.imageUrl).transform(circleTransform).into(logo);
            setLogoVisible(false);
        }

        // The counter is only written on text changes, including the edit.setText("") after a
        // successful send, which resets it to 300.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining count is 300 minus the length as sent, spaces included, so "abc  "
                // shows 295, the same count the 300 check on send uses.
                textCount.setText(String.valueOf(300 - edit.getText().toString().length()));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends the text to the recipient's uid; only dm_error "0" shows the toast and clears the box,
     * while other codes and network failures show nothing.
     */
    private void sendDirectMessage() {
        DuiduiApi.getInstance(this).sendUserPhoneSms(edit.getText().toString(), sendMessageEnty.uid).enqueue(new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(Response<EmptyResponse> response) {
                if (response.body().dm_error.equals("0")) {
                    Toast.makeText(SendActivity.this, "怼成功", Toast.LENGTH_SHORT).show();
                    edit.setText("");
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {

            }
        });
    }

    private void sendSmsMessage() {
        // Spaces and hyphens are removed first, so "+86 123-4567" becomes "+861234567", which the
        // "+86" check below turns into "1234567".
        String phone = sendMessageEnty.phone_number.replaceAll(" ", "").replaceAll("-", "");
        // strip the leading country code only
        if (phone.startsWith("86")) {
            phone = phone.substring(2).trim();
        }
        if (phone.startsWith("+86")) {
            phone = phone.replace("+86", "").trim();
        }
        // The message text goes out untrimmed, exactly as counted by the 300 check.
        DuiduiApi.getInstance(this).sendPhoneSms(phone, edit.getText().toString()).enqueue(new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(Response<EmptyResponse> response) {
                if (response.body().dm_error.equals("0")) {
                    Toast.makeText(SendActivity.this, "怼成功", Toast.LENGTH_SHORT).show();
                    edit.setText("");
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send:
                // Whitespace-only text is rejected here, but the limit below uses the untrimmed
                // length, so 301 characters are rejected even when some are spaces.
                if (edit.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "不允许怼空内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit.getText().toString().length() > 300) {
                    Toast.makeText(this, "内容超过限制", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The analytics event is recorded only after both checks pass, before the request
                // is sent.
                MobclickAgent.onEvent(this, "Send_SendFuck");
                if (!TextUtils.isEmpty(type) && type.equals("type_message")) {
                    DuiduiApi.getInstance(this).sendMessage(edit.getText().toString(), sendMessageEnty.uid).enqueue(new ApiCallback<EmptyResponse>() {
                        @Override
                        public void onSuccess(Response<EmptyResponse> response) {
                            if (response.body().dm_error.equals("0")) {
                                Toast.makeText(SendActivity.this, "怼成功", Toast.LENGTH_SHORT).show();
                                edit.setText("");
                            }

                        }

                        @Override
                        public void onFailure(Call<EmptyResponse> call, Throwable t) {

                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("type_sms")) {
                    sendSmsMessage();
                } else {
                    sendDirectMessage();
                }

                break;
        }
    }
    /**
     * Picasso transformation that masks the image to a disc sized by its shorter side.
     */
    Transformation circleTransform = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            // For a 200x100 source, size is 100, so the disc is centred at (50,50) with radius 50
            // on a 200x100 canvas; an odd size such as 101 gives 50 through integer division.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squaredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(squaredBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
            // SRC_IN keeps source pixels only where the disc was drawn; everything else stays
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(source, 0, 0, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            return squaredBitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key for caching, and it is the same for every image this
            // transformation is applied to.
            return "squareup";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send);
        // The views must be bound before showRecipient, which writes to them at once.
        initViews();
        showRecipient();
    }
}
