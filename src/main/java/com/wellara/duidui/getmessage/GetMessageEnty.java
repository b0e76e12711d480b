/*
 * Holds one received message as both the list and the local store use it, including its reply
 * state and last modification time.
 */
package com.wellara.duidui.getmessage;

import java.io.Serializable;

public class GetMessageEnty implements Serializable{
	private static final long serialVersionUID = 1L;
	public String status;  //0正常1屏蔽
	public String content;
	public String time;
	public long modify_time;
	public String uid;
	public String comment_id;
	public int has_reply;
	public int reply_count;
}
