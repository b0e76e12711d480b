/*
 * One page of a comment's replies. The activity stores reply_id and modify_time as the cursor for
 * its next request, and an empty or null replies list ends its paging. dm_error and error_msg are
 * inherited from BaseRes and exposed here with plain getters and setters.
 */
package com.wellara.duidui.message;

import com.wellara.duidui.common.BaseRes;

import java.io.Serializable;
import java.util.List;

public class ResListResponse extends BaseRes {

	public String comment_id;
	public String reply_id;
	public long modify_time;
	public List<Repley> replies;

	public String getComment_id() {
		return comment_id;
	}

	public String getDm_error() {
		return dm_error;
	}

	public String getError_msg() {
		return error_msg;
	}

	public long getModify_time() {
		return modify_time;
	}

	public List<Repley> getReplies() {
		return replies;
	}

	public String getReply_id() {
		return reply_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public void setDm_error(String dm_error) {
		this.dm_error = dm_error;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	/**
	 * The int overload widens to long and sets the same field as the long overload below.
	 */
	public void setModify_time(int modify_time) {
		this.modify_time = modify_time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}

	public void setReplies(List<Repley> replies) {
		this.replies = replies;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	/**
	 * A single reply. The activity treats is_sender "1" as the user's own message. Its modify_time
	 * feeds both the time labels and local storage.
	 */
	public static class Repley implements Serializable {
		public String reply_id;
		public String content;
		public String is_sender;
		public String create_time;
		public long modify_time;

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getIs_sender() {
			return is_sender;
		}

		public long getModify_time() {
			return modify_time;
		}

		public String getReply_id() {
			return reply_id;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setIs_sender(String is_sender) {
			this.is_sender = is_sender;
		}

		public void setModify_time(int modify_time) {
			this.modify_time = modify_time;
		}

		public void setModify_time(long modify_time) {
			this.modify_time = modify_time;
		}

		public void setReply_id(String reply_id) {
			this.reply_id = reply_id;
		}

	}

}
