/*
 * ActiveAndroid model for the table SendMessage. It has the same comment columns as CommentMessage
 * plus uuid, phone_number, name, imageUrl and the int column is_phone. create_time is stored as
 * text while modify_time is a long, so only modify_time sorts numerically.
 */
package com.wellara.duidui.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "SendMessage")
public class SendMessage extends Model {
    @Column(name = "comment_id")
    public String commentId;
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "uid")
    public String uid;
    @Column(name = "phone_number")
    public String phoneNumber;
    @Column(name = "is_phone")
    public int isPhone;
    @Column(name = "name")
    public String name;
    @Column(name = "imageUrl")
    public String imageUrl;
    @Column(name = "content")
    public String content;
    @Column(name = "create_time")
    public String createTime;
    @Column(name = "modify_time")
    public long modifyTime;
    @Column(name = "reply_count")
    public int replyCount;
    @Column(name = "has")
    public int has;
}
