/*
 * Request fields for the paging cursor: comment_id and modify_time.
 */
package com.wellara.duidui.getmessage;

import com.wellara.duidui.common.BaseReq;

public class ReceiveReq extends BaseReq {
    public String comment_id;
    public long modify_time;
}
