/*
 * ActiveAndroid row in the table MessageTime that ties a reply_id and a comment_id to a long
 * modify_time value.
 */
package com.wellara.duidui.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "MessageTime")
public class MessageTime extends Model {
    @Column(name = "reply_id")
    public String replyId;
    @Column(name = "modify_time")
    public long modifyTime;
    @Column(name = "comment_id")
    public String commentId;
}
