/*
 * ActiveAndroid row in the table ImMessage for one reply, keyed by reply_id and comment_id;
 * modify_time is a long, while create_time and is_sender are kept as strings.
 */
package com.wellara.duidui.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ImMessage")
public class ImMessage extends Model{
    @Column(name = "reply_id")
    public String replyId;
    @Column(name = "comment_id")
    public String commentId;
    @Column(name = "content")
    public String content;
    @Column(name = "create_time")
    public String createTime;
    @Column(name = "modify_time")
    public long modifyTime;
    @Column(name = "is_sender")
    public String isSender;
}
