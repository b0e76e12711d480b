/*
 * ActiveAndroid row in the table SendMessageTime that links a comment_id and a uuid to a long
 * modify_time.
 */
package com.wellara.duidui.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "SendMessageTime")
public class SendMessageTime extends Model {
    @Column(name = "comment_id")
    public String commentId;
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "modify_time")
    public long modifyTime;
}
