/*
 * Request fields for a receiver and message content, added to BaseReq's.
 */
package com.wellara.duidui.sendmessage;

import com.wellara.duidui.common.BaseReq;

public class SendMessageReq extends BaseReq {
    public String receiver;
    public String content;
}
