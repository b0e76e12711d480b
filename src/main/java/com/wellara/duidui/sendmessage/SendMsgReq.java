/*
 * Request holding message content and a phone number, exposed both as public fields and through
 * plain getters and setters, on top of BaseReq.
 */
package com.wellara.duidui.sendmessage;

import com.wellara.duidui.common.BaseReq;

public class SendMsgReq extends BaseReq {
    public String content;
    public String phone_number;

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getContent() {
        return content;
    }

    public String getPhone_number() {
        return phone_number;
    }
}
