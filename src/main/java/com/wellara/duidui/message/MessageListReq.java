/*
 * Request fields naming a comment and its reply_id/modify_time paging cursor.
 */
package com.wellara.duidui.message;

import com.wellara.duidui.common.BaseReq;

public class MessageListReq extends BaseReq {
    public String comment_id;  // 评论ID
    public String reply_id;   // 评论最后一条对话ID
    public long modify_time;  // 评论最后更新时间
}
