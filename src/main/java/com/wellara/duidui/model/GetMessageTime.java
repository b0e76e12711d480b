/*
 * ActiveAndroid row in the table GetMessageTime that pairs a uid and a comment_id with a long
 * modify_time.
 */
package com.wellara.duidui.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "GetMessageTime")
public class GetMessageTime  extends Model {
    @Column(name = "uid")
    public String uid;
    @Column(name = "comment_id")
    public String commentId;
    @Column(name = "modify_time")
    public long modifyTime;
}
