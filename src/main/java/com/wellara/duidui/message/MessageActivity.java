/*
 * Shows the reply thread of one comment, passed in the "message" intent extra, and lets the user
 * post replies with text or emoji. initMessages fills homeList with the original comment and the
 * replies stored locally through ActiveAndroid, and restores the reply_id/modify_time paging
 * cursor from MessageTime. fetchReplies then pages newer replies from the server whenever the
 * activity resumes, a local "tag_get" broadcast of type "type_update" arrives, or a send succeeds.
 * Each fetched reply goes both to homeList, which is shown, and to newList, which saveMessages
 * writes with the cursor when paging ends. The adapter holds homeList by reference, so
 * notifyDataSetChanged shows every append.
 */
package com.wellara.duidui.message;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseActivity;
import com.wellara.duidui.common.ConfirmDialog;
import com.wellara.duidui.model.ImMessage;
import com.wellara.duidui.model.MessageTime;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		EmojiconView.OnEmojiconBackspaceClickedListener, EmojiconView.OnEmojiconClickedListener {

	private TextView send;
	private ImageView back;
	private TextView content;
	private ListView list;
	private AllMessageEnty messageEnty;
	/**
	 * Every row on screen, in display order. The same instance is handed to MessageAdapter, so it
	 * must be mutated, never replaced.
	 */
	private List<MessageEnty> homeList = new ArrayList<>();
	/**
	 * Replies fetched in the current paging chain that are not yet stored. saveMessages writes
	 * them and the callers then clear the list, so no row is saved twice.
	 */
	private List<MessageEnty> newList = new ArrayList<>();

	/**
	 * Paging cursor sent to getReplyList. It starts at "0" until initMessages restores it from
	 * MessageTime or a response replaces it.
	 */
	private String reply_id = "0";

	/**
	 * Second half of the cursor. It starts at 0 and is updated together with reply_id.
	 */
	private long modify_time = 0;
	private InputMethodManager inputManager;
	private ConfirmDialog commonDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		emoji_view = (EmojiconView) findViewById(R.id.emoji_view);
		editText = (EditText) findViewById(R.id.edit);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);

		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		list = (ListView) findViewById(R.id.list);
		back = (ImageView) findViewById(R.id.back);
		content = (TextView) findViewById(R.id.content);
		content.setText(getString(R.string.msg_title));
		img_emoji = (CheckBox) findViewById(R.id.img_emoji);

		// Its comment_id keys every query and request here, and its is_send and imageUrl decide
		// how the adapter draws the other side's avatar.
		messageEnty = (AllMessageEnty) getIntent().getSerializableExtra("message");

		messageAdapter = new MessageAdapter(MessageActivity.this, homeList, messageEnty.is_send, messageEnty.imageUrl);
		list.setAdapter(messageAdapter);

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-press copies that row's text to the clipboard and shows a confirmation
				// toast.
				ClipboardManager clipboard = (ClipboardManager) DuiduiApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(homeList.get(position).content);
				Toast.makeText(MessageActivity.this, "复制成功", Toast.LENGTH_LONG).show();
				return false;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Listens on the local "tag_get" action. onDestroy unregisters it with the same manager.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("tag_get");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
		inputManager = (InputMethodManager) DuiduiApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Runs before onResume's fetchReplies, so the first request already uses the restored
		// cursor instead of "0"/0.
		initMessages();
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * True while a getReplyList page is pending. A fetch asked for meanwhile sets fetch_again and
	 * runs when the pending chain ends, so two chains never page from the same cursor.
	 */
	private boolean is_fetching, fetch_again;

	// Loads replies newer than the stored reply_id/modify_time, paging until none are left, then persists them
	private void fetchReplies() {
		if (is_fetching) {
			fetch_again = true;
			return;
		}
		is_fetching = true;
		// The request carries the current cursor. Each page's response moves the cursor forward
		// before the next request.
		DuiduiApi.getInstance(this).getReplyList(messageEnty.comment_id, reply_id, modify_time)
				.enqueue(new ApiCallback<ResListResponse>() {
					@Override
					public void onSuccess(Response<ResListResponse> response) {
						ResListResponse res = response.body();
						// Cleared before the recursive call below, so that call starts a new
						// request instead of only setting fetch_again.
						is_fetching = false;
						// The cursor is taken from every response, including the empty one that
						// ends paging, so saveMessages stores the latest values.
						modify_time = res.modify_time;
						reply_id = res.reply_id;
						if (res.replies != null && res.replies.size() != 0) {
							for (int i = 0; i < res.replies.size(); i++) {
								ResListResponse.Repley reply = res.replies.get(i);
								MessageEnty enty = new MessageEnty();
								enty.content = reply.content;
								enty.time = reply.create_time;
								enty.reply_id = reply.reply_id;
								enty.modify_time = reply.modify_time;
								// is_sender "1" marks the user's own reply (right bubble). Any
								// other value is drawn on the left.
								if (reply.is_sender.equals("1")) {
									enty.type = "type_me";
								} else {
									enty.type = "type_other";
								}
								homeList.add(enty);
								newList.add(enty);
							}
							// A non-empty page triggers another request with the new cursor. Only
							// an empty (or a failed) page ends the loop and saves, so newList
							// collects every page of this fetch.
							fetchReplies();
						} else {
							saveMessages();
							// Example: page one brings 3 replies and fetches again, and page two
							// is empty. The 3 rows and the cursor are stored and newList empties.
							// A fetch requested in the meantime then runs from that cursor.
							newList.clear();
							if (fetch_again) {
								fetch_again = false;
								fetchReplies();
							}
						}
						messageAdapter.notifyDataSetChanged();
						// homeList always holds at least the original comment, so the position is
						// never negative.
						list.smoothScrollToPosition(homeList.size() - 1);
					}

					// A failed page ends paging as an empty one does: what was fetched so far is
					// stored with its cursor.
					@Override
					public void onFailure(Call<ResListResponse> call, Throwable e) {
						is_fetching = false;
						saveMessages();
						newList.clear();
					}
				});
	}

	/**
	 * True while no send request is pending. This stops a second tap from posting the same text
	 * twice.
	 */
	private boolean is_over = true;
	private CheckBox img_emoji;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.send:
				// Sends only when the trimmed text is non-empty and no earlier send is in flight.
				if (editText.getText().toString().trim().length() != 0&&is_over) {
					is_over = false;
					DuiduiApi.getInstance(this).replyComment(messageEnty.comment_id, editText.getText().toString().trim())
							.enqueue(new ApiCallback<ResMessageResponse>() {
								@Override
								public void onSuccess(Response<ResMessageResponse> response) {
									is_over = true;
									editText.setText("");
									// The sent text is not added locally. It comes back as a
									// fetched reply with the server's id and time.
									fetchReplies();
								}

								@Override
								public void onFailure(Call<ResMessageResponse> call, Throwable e) {
									is_over = true;
								}
							});
				}
				break;
		}
	}

	private void initMessages() {
		// Touching the input switches to keyboard mode. It returns false so the EditText still
		// handles the touch itself.
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emoji_view.setVisibility(View.GONE);
				inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				img_emoji.setChecked(true);
				return false;
			}
		});

		emoji_view.setOnEmojiconBackspaceClickedListener(this);
		emoji_view.setOnEmojiconClickedListener(this);

		// Checked means keyboard mode. Unchecked shows the emoji panel and hides the keyboard.
		img_emoji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					emoji_view.setVisibility(View.GONE);
					inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				} else {
					emoji_view.setVisibility(View.VISIBLE);
					if (inputManager.isActive()) {
						inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
				}
			}
		});
		// The original comment is always row 0, ahead of the stored replies.
		addOriginalMessage();
		// Loads all stored replies for this comment in the order the query returns them.
		List<ImMessage> msgs = new Select().from(ImMessage.class).where("comment_id = ?", messageEnty.comment_id).execute();
		MessageTime messageTime = new Select().from(MessageTime.class).where("comment_id = ?", messageEnty.comment_id).executeSingle();
		// With no stored cursor, reply_id/modify_time stay "0"/0 and the first fetch starts from
		// the beginning.
		if (messageTime != null) {
			reply_id = messageTime.replyId;
			modify_time = messageTime.modifyTime;
		}
		if (msgs.size() != 0) {
			for (ImMessage imMessage : msgs) {
				MessageEnty enty = new MessageEnty();
				enty.content = imMessage.content;
				enty.time = imMessage.createTime;
				enty.reply_id = imMessage.replyId;
				enty.modify_time = imMessage.modifyTime;
				if (imMessage.isSender.equals("1")) {
					enty.type = "type_me";
				} else {
					enty.type = "type_other";
				}
				homeList.add(enty);
			}
			messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds row 0 from the intent entity. It gets reply_id "0" because it is the comment itself,
	 * not a reply.
	 */
	private void addOriginalMessage() {

		MessageEnty enty = new MessageEnty();
		enty.content = messageEnty.content;
		enty.time = messageEnty.time;
		enty.reply_id = "0";
		enty.modify_time = messageEnty.modify_time;
		if (messageEnty.is_sender.equals("1")) {
			enty.type = "type_me";
		} else {
			enty.type = "type_other";
		}
		homeList.add(enty);
	}

	/**
	 * Creates or updates the single MessageTime row for this comment, then inserts newList as
	 * ImMessage rows inside one transaction. If a save throws, endTransaction in the finally block
	 * runs without setTransactionSuccessful, so none of the inserted rows are kept.
	 */
	private void saveMessages() {

		MessageTime messageTime = new Select().from(MessageTime.class).where("comment_id = ?", messageEnty.comment_id).executeSingle();
		if (messageTime == null) {
			messageTime = new MessageTime();
			messageTime.commentId = messageEnty.comment_id;
			messageTime.modifyTime = modify_time;
			messageTime.replyId = reply_id;
			messageTime.save();
		} else {
			// Updates both cursor columns at once for the existing row.
			new Update(MessageTime.class).set("modify_time=?,reply_id=?", modify_time, reply_id).where("comment_id = ?", messageEnty.comment_id).execute();
		}

		ActiveAndroid.beginTransaction();
		try {
			for (int i = 0; i < newList.size(); i++) {
				ImMessage imMessage = new ImMessage();
				imMessage.content = newList.get(i).content;
				imMessage.createTime = newList.get(i).time;
				imMessage.modifyTime = newList.get(i).modify_time;
				imMessage.commentId = messageEnty.comment_id;
				imMessage.replyId = newList.get(i).reply_id;
				// Maps the row type back to the isSender "1"/"0" that initMessages reads.
				if (newList.get(i).type.equals("type_me")) {
					imMessage.isSender = "1";
				} else {
					imMessage.isSender = "0";
				}
				imMessage.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

	}

	private EditText editText;
	private EmojiconView emoji_view;
	private MyReceiver myReceiver;
	private MessageAdapter messageAdapter;

	@Override
	public void onBackspaceClicked() {
		EmojiconView.sendBackspace(editText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconView.insertEmojicon(editText, emojicon);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
	}

	/**
	 * Only an intent whose "type" extra is "type_update" starts a fetch. Other types and null
	 * intents are ignored, and a fetch already running turns the request into fetch_again.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String type = intent.getStringExtra("type");
				if ("type_update".equals(type)) {
					fetchReplies();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard when the screen is left.
		if (inputManager.isActive())
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate.
		fetchReplies();
	}
}
