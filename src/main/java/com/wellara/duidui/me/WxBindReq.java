/*
 * Extends BaseReq with four string fields: code, sms_id, sms_code and phone_signature.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseReq;

public class WxBindReq extends BaseReq {
    public String code;
    public String sms_id;
    public String sms_code;
    public String phone_signature;

}
