/*
 * Shows the messages the current user has received and keeps a local ActiveAndroid copy in step
 * with the server. When the view is first created, it loads this uid's stored messages and its
 * paging cursor (comment_id, modify_time). onResume and pull-to-refresh then clear newList and
 * call fetchComments, which asks for the next page and calls itself again after every non-empty
 * page. Entries already known are updated in memory and in the database, and unknown ones are
 * collected in homeList and newList. An empty page or a failure stores the cursor and newList.
 * Taps open the conversation and adapter actions delete or shield entries, after which the
 * empty-state tip and the red dot are recomputed.
 */
package com.wellara.duidui.getmessage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.wellara.duidui.DuiduiApi;
import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;
import com.wellara.duidui.common.ApiCallback;
import com.wellara.duidui.common.BaseFragment;
import com.wellara.duidui.common.ConfirmDialog;
import com.wellara.duidui.common.ShareDialog;
import com.wellara.duidui.common.SwipeListView;
import com.wellara.duidui.message.AllMessageEnty;
import com.wellara.duidui.message.MessageActivity;
import com.wellara.duidui.model.CommentMessage;
import com.wellara.duidui.model.GetMessageTime;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeRefreshLayout;
	private SwipeListView list;
	private ImageView back;
	private TextView content;
	private GetMessageAdapter getMessageAdapter;
	private View view;
	private List<GetMessageEnty> homeList = new ArrayList<GetMessageEnty>();
	private RelativeLayout tip_rel;

	/**
	 * Entries fetched in the current paging run that are not stored yet; saveToDatabase inserts
	 * them and the caller then clears the list.
	 */
	private List<GetMessageEnty> newList = new ArrayList<GetMessageEnty>();

	// newest modify_time first
	private Comparator<GetMessageEnty> newestFirst = new Comparator<GetMessageEnty>() {

				@Override
				public int compare(GetMessageEnty o1, GetMessageEnty o2) {
					// Comparing o2 against o1 reverses the natural order: modify_time values 5 and
					// 9 come out as 9, then 5.
					return Long.valueOf(o2.modify_time).compareTo(o1.modify_time);
				}
			};
	/**
	 * Server paging cursor. It starts at "0" and 0, loadFromDatabase replaces it with the stored
	 * cursor, each successful response replaces it again, and saveToDatabase persists it.
	 */
	private String comment_id = "0";
	private long modify_time = 0;
	private ConfirmDialog commonDialog = null;
	/**
	 * Sorts homeList newest first. The sort is stable, so entries sharing a modify_time all stay,
	 * in their order.
	 */
	private void sortHomeList() {
		Collections.sort(homeList, newestFirst);
	}

	/**
	 * Requests the page after the current cursor. Because every non-empty page triggers another
	 * request, the database write happens only once the server returns no comments or a request
	 * fails.
	 */
	public void fetchComments() {
		DuiduiApi.getInstance(getActivity()).getReceiveList(comment_id, modify_time).enqueue(new ApiCallback<ReceiveResponse>() {

			@Override
			public void onSuccess(Response<ReceiveResponse> response) {
				ReceiveResponse res = response.body();
				// The cursor moves forward before the page is examined, so the next request
				// continues past this page even when every comment in it was already known.
				comment_id = res.comment_id;
				modify_time = res.modify_time;
				if (res.comments != null && res.comments.size() != 0) {
					// count is the number of comments in this page that matched existing entries.
					// New entries are inserted at i - count, which keeps them in server order at
					// the front. Example: for the page [known A, new B, new C], count becomes 1, B
					// goes in at index 0 and C at index 1.
					int count = 0;
					for (int i = 0; i < res.comments.size(); i++) {
						boolean is_known = false;
						for (int j = 0; j < homeList.size(); j++) {
							// A match by comment_id marks a known entry. The three Updates set
							// status back to "0", store the new reply_count, has_reply and
							// modify_time, and then the same values are copied onto the in-memory
							// entry.
							if (homeList.get(j).comment_id
									.equals(res.comments.get(i).comment_id)) {
								// update;
								new Update(
										CommentMessage.class)
										.set("status=?,reply_count=?",
												"0",
												res.comments.get(i).reply_count)
										.where("comment_id = ?",
												res.comments.get(i).comment_id)
										.execute();
								
								new Update(
										CommentMessage.class)
										.set("has=?",res.comments.get(i).has_reply)
										.where("comment_id = ?",
												res.comments.get(i).comment_id)
										.execute();
								new Update(
										CommentMessage.class)
										.set("modify_time=?", res.comments.get(i).modify_time).where("comment_id = ?",
												res.comments.get(i).comment_id).execute();
								homeList.get(j).status = "0";
								homeList.get(j).modify_time = res.comments.get(i).modify_time;
								homeList.get(j).reply_count = res.comments
										.get(i).reply_count;
								homeList.get(j).has_reply = res.comments.get(i).has_reply;
								is_known = true;
								count++;
								break;
							} 

						}
						if (!is_known) {
							GetMessageEnty message = new GetMessageEnty();
							message.content = res.comments.get(i).content;
							message.time = res.comments.get(i).create_time;
							// uid comes from the logged-in user, not from the response.
							message.uid = DuiduiApplication.getInstance().getUserInfo().uid;
							message.comment_id = res.comments.get(i).comment_id;
							message.status = "0";

							message.modify_time = res.comments.get(i).modify_time;
							message.has_reply = res.comments.get(i).has_reply;
							message.reply_count = res.comments.get(i).reply_count;
							// i - count equals the number of new entries already added from this
							// page, so the index always fits within both lists.
							homeList.add(i - count, message);
							newList.add(i - count, message);
						}
					}
					// The next page is requested right away, while the UI updates below still run
					// for the current page before that response arrives.
					fetchComments();
				} else {
					// An empty page ends the run: the cursor and the new entries are stored, and
					// newList is then cleared so those rows are not inserted a second time.
					saveToDatabase();
					newList.clear();
				}
				// The count is taken from homeList.size(), so it includes shielded entries.
				DuiduiApplication.getInstance().setReceivedCount(homeList.size());
				if(swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				updateTipVisibility();
				// The adapter is notified only after the sort, so rows are drawn in modify_time
				// order.
				sortHomeList();
				getMessageAdapter.notifyDataSetChanged();
			}

			// A failed page ends paging as an empty one does: what was fetched so far is stored
			// with its cursor, and the spinner stops.
			@Override
			public void onFailure(Call<ReceiveResponse> call, Throwable t) {
				saveToDatabase();
				newList.clear();
				swipeRefreshLayout.setRefreshing(false);
			}
		});

	}

	/**
	 * Restores this user's stored messages and cursor. It runs once, when the view is first
	 * inflated, so that fetched comments are matched against stored entries instead of being added
	 * as new ones.
	 */
	private void loadFromDatabase() {
		List<CommentMessage> list = new Select().from(CommentMessage.class).where("uid = ?", DuiduiApplication.getInstance().getUserInfo().uid)
				.execute();
		GetMessageTime getMessageTime = new Select().from(GetMessageTime.class).where("uid = ?", DuiduiApplication.getInstance().getUserInfo().uid)
				.executeSingle();
		// With no stored cursor row, the starting values "0" and 0 remain, so the first request
		// asks from the start.
		if(getMessageTime != null) {
			comment_id = getMessageTime.commentId;
			modify_time = getMessageTime.modifyTime;
		}
		// With no stored rows, the list and the views are left as they are.
		if (list.size() != 0) {
			for (CommentMessage commentMessage : list) {
				GetMessageEnty message = new GetMessageEnty();
				message.reply_count = commentMessage.replyCount;
				message.content = commentMessage.content;
				message.time = commentMessage.createTime;
				message.uid = commentMessage.uid;
				message.has_reply = commentMessage.has;
				message.comment_id = commentMessage.commentId;
				message.modify_time = commentMessage.modifyTime;
				message.status = commentMessage.status;
				homeList.add(message);
			}
			sortHomeList();
			updateTipVisibility();
			getMessageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates or updates the single cursor row for this uid, then inserts every newList entry as a
	 * new CommentMessage within one transaction. The transaction commits only if every save
	 * completes. Known entries are not handled here, because onSuccess updates them directly.
	 */
	private void saveToDatabase() {
		GetMessageTime getMessageTime = new Select().from(GetMessageTime.class).where("uid = ?", DuiduiApplication.getInstance().getUserInfo().uid)
				.executeSingle();
		if(getMessageTime == null) {
			GetMessageTime newMessageTime = new GetMessageTime();
			newMessageTime.commentId = comment_id;
			newMessageTime.modifyTime = modify_time;
			newMessageTime.uid = DuiduiApplication.getInstance().getUserInfo().uid;
			newMessageTime.save();
		} else {
			new Update(
					GetMessageTime.class).set("modify_time=?,comment_id=?",  modify_time,comment_id).where("uid = ?", DuiduiApplication.getInstance().getUserInfo().uid).execute();
		}
		
		ActiveAndroid.beginTransaction();
		try {
			for (int i = 0; i < newList.size(); i++) {
				CommentMessage message = new CommentMessage();
				message.content = newList.get(i).content;
				message.createTime = newList.get(i).time;
				message.uid = newList.get(i).uid;
				message.commentId = newList.get(i).comment_id;
				message.has = newList.get(i).has_reply;
				message.replyCount = newList.get(i).reply_count;
				message.modifyTime = newList.get(i).modify_time;
				// Every entry in newList was created with status "0", so storing "0" matches what
				// is in memory.
				message.status = "0";
				message.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	private ImageView redImageView;
	public void setRedImageView(ImageView redImageView) {
		this.redImageView = redImageView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The inflated view is kept across calls. A later call detaches it from its old parent and
	 * returns it, so listeners, the adapter and the loaded data are set up only on the first call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			if (view == null) {
				view = inflater.inflate(R.layout.get_list, container, false);
			}
			tip_rel = (RelativeLayout) view.findViewById(R.id.tip_rel);
			tip_rel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareDialog.showShareDialog(getActivity(), tip_rel, DuiduiApplication.getInstance().getUserInfo().share_url, null);
				}
			});
			swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_srl);
			swipeRefreshLayout.setColorSchemeResources(
					android.R.color.holo_orange_light,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					// A pull starts a new paging run from the current cursor with an empty
					// newList.
					newList.clear();
					fetchComments();
				}
			});
			list = (SwipeListView) view.findViewById(R.id.list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// If has_reply is 0, opening the conversation costs a reply chance. With no
					// chances left the coupon dialog appears; otherwise the user must confirm
					// first.
					if (homeList.get(position).has_reply == 0) {
						if (DuiduiApplication.getInstance().getReplyChance() == 0) {
							couponDialog = new CouponTipDialog(getActivity(),
									R.style.dialog);
							couponDialog.setBackView(back);
							couponDialog.show();
						} else {
							final GetMessageEnty entry = homeList.get(position);
							commonDialog = new ConfirmDialog(getActivity(), R.style.dialog)
							.setContent("确定要回怼TA吗？回怼将消耗你一次回怼机会哦~")
							.setListener(new ConfirmDialog.ConfirmListener() {

								@Override
								public void onConfirm(Dialog dialog,boolean confirm) {
									commonDialog.dismiss();
									// The tapped entry is opened, whatever homeList holds by the
									// time of the confirm.
									if (confirm) {
										Intent intent = new Intent(getActivity(),
												MessageActivity.class);
										AllMessageEnty enty = new AllMessageEnty();
										enty.comment_id = entry.comment_id;
										enty.content = entry.content;
										enty.time = entry.time;
										enty.modify_time = entry.modify_time;
										enty.is_sender = "0"; // 我是被发送者
										intent.putExtra("message", enty);
										getActivity().startActivity(intent);
										// Opening the conversation clears the unread reply_count
										// both in the database and on the entry; the red dot is
										// recomputed only at the next updateTipVisibility.
										new Update(
												CommentMessage.class)
												.set("reply_count=?", 0)
												.where("comment_id = ?",
														entry.comment_id)
												.execute();
										entry.reply_count = 0;
										getMessageAdapter.notifyDataSetChanged();
									}
								}
							});
							commonDialog.show();
						}
					} else {
						// This analytics event is logged only on this branch, where the message
						// already has a reply.
						MobclickAgent.onEvent(getActivity(), "getFuck");
						Intent intent = new Intent(getActivity(),
								MessageActivity.class);
						AllMessageEnty enty = new AllMessageEnty();
						enty.comment_id = homeList.get(position).comment_id;
						enty.content = homeList.get(position).content;
						enty.time = homeList.get(position).time;
						enty.modify_time = homeList.get(position).modify_time;
						enty.is_sender = "0"; // 我是被发送者
						intent.putExtra("message", enty);
						getActivity().startActivity(intent);
						// The same reset as in the confirm path, but applied to the entry at the
						// tapped position.
						new Update(
								CommentMessage.class)
								.set("reply_count=?", 0)
								.where("comment_id = ?",
										homeList.get(position).comment_id)
								.execute();
						homeList.get(position).reply_count = 0;
						getMessageAdapter.notifyDataSetChanged();
					}
				}
			});
			back = (ImageView) view.findViewById(R.id.back);
			content = (TextView) view.findViewById(R.id.content);
			back.setVisibility(View.GONE);
			content.setText(getString(R.string.get));
			getMessageAdapter = new GetMessageAdapter(view,getActivity(), homeList,
					new GetMessageAdapter.ItemActionListener() {

						@Override
						public void onItemAction(int position, String type) {

							// Delete removes both the database row and the entry. Shield keeps the
							// entry but sets status "1" in both places, so it still counts toward
							// the received count. Any other type removes the entry from memory
							// only and leaves its row in the database.
							if (type.equals("type_delete")) {
								new Delete().from(CommentMessage.class).where("comment_id = ?",
										homeList.get(position).comment_id).execute();
								homeList.remove(position);
								DuiduiApplication.getInstance().setReceivedCount(homeList.size());
							} else if (type.equals("type_shield")) {
								new Update(
										CommentMessage.class).set("status=?", "1").where("comment_id = ?",
												homeList.get(position).comment_id).execute();
								homeList.get(position).status = "1";
								DuiduiApplication.getInstance().setReceivedCount(homeList.size());
							} else {
								homeList.remove(position);
							}
							getMessageAdapter.notifyDataSetChanged();
							
							updateTipVisibility();
						}
					},true);
			list.setAdapter(getMessageAdapter);
			// This follows setAdapter because loadFromDatabase notifies getMessageAdapter.
			// updateTipVisibility uses tip_rel, list and redImageView, so setRedImageView must be
			// called before the view is created.
			loadFromDatabase();

			updateTipVisibility();
		}


		return view;
	}
	
	/**
	 * Shows the share tip instead of the list when homeList is empty or every entry is shielded.
	 * For example, statuses ["1","1"] show the tip and ["1","0"] show the list. Every entry needs
	 * a non-null status.
	 */
	private void updateTipVisibility() {

		if(homeList.size() != 0) {
			boolean any_shown = false;
			for(GetMessageEnty enty : homeList) {
				if(!enty.status.equals("1")) {
					any_shown = true;
					break;
				}
			}
			if(!any_shown) {
				tip_rel.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			} else {
				tip_rel.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
		} else {
			tip_rel.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
		updateRedDot();
	}
	
	private CouponTipDialog couponDialog;
	/**
	 * The dot is visible if any entry, shielded ones included, has a non-zero reply_count.
	 * Otherwise it is set to INVISIBLE, which keeps its layout space.
	 */
	private void updateRedDot() {
		boolean isRed = false;
		for(GetMessageEnty getMessageEnty : homeList) {
			if(getMessageEnty.reply_count != 0) {
				redImageView.setVisibility(View.VISIBLE);
				isRed = true;
				break;
			}
		}
		if(!isRed) {
			redImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment starts a new paging run; on the first resume this comes
		// after loadFromDatabase, so the stored cursor is used.
		newList.clear();
		fetchComments();
	}

	/**
	 * Left empty: pulls are handled by the anonymous listener set in onCreateView.
	 */
	@Override
	public void onRefresh() {

	}
}
