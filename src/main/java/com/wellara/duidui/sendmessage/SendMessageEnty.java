/*
 * A Serializable row model shared by the list, the adapter and Intent extras. It is copied field
 * by field to and from stored SendMessage rows.
 */
package com.wellara.duidui.sendmessage;

import java.io.Serializable;

public class SendMessageEnty implements Serializable {

    private static final long serialVersionUID = 1L;
    public String uuid;
    public String content;
    public String name;
    public String imageUrl;
    public String time;
    public String uid;
    public String phone_number;
    public int is_phone_number;
    public int reply_count;
    public int has_reply;
    public String comment_id;
    public long modify_time;
    public int first_index;
}
