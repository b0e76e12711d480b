/*
 * Request fields carrying the text to post under a comment.
 */
package com.wellara.duidui.message;

import com.wellara.duidui.common.BaseReq;

public class MessageReq extends BaseReq {
    public String comment_id ;  //评论ID
    public String content;  //内容
}
