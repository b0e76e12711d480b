/*
 * Request fields naming the reported comment and the reason text.
 */
package com.wellara.duidui.getmessage;

import com.wellara.duidui.common.BaseReq;

public class ReportReq extends BaseReq {
    public String comment_id;
    public String reason;
}
