/*
 * Request fields for a modify time and a comment id, added to BaseReq's.
 */
package com.wellara.duidui.sendmessage;

import com.wellara.duidui.common.BaseReq;

public class SendReq extends BaseReq {
    public long modify_time;
    public String comment_id;
}
