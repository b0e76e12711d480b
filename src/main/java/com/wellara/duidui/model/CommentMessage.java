/*
 * ActiveAndroid model stored in the table named GetMessage rather than CommentMessage, so raw
 * queries must use that name; each public field maps to the column named in its annotation.
 */
package com.wellara.duidui.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "GetMessage")
public class CommentMessage extends Model {
    @Column(name = "uid")
    public String uid ;
    @Column(name = "comment_id")
    public String commentId;
    @Column(name = "content")
    public String content;
    @Column(name = "create_time")
    public String createTime;
    @Column(name = "status")
    public String status;
    @Column(name = "modify_time")
    public long modifyTime;
    @Column(name = "reply_count")
    public int replyCount;
    @Column(name = "has")
    public int has;
}
