/*
 * Serializable record for one message entry, with public fields for id, text, time, sender flag,
 * send state, modify time and an optional image URL.
 */
package com.wellara.duidui.message;

import java.io.Serializable;

public class AllMessageEnty implements Serializable {
	private static final long serialVersionUID = 1L;
	public String comment_id;
	public String time;
	public String content;
	public String is_sender;
	public long modify_time;
	public boolean is_send;
	public String imageUrl;

}
