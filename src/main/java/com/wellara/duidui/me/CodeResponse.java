/*
 * SMS-code reply, carrying ids sent back later with the code.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseRes;

public class CodeResponse extends BaseRes {
    public String sms_id;
    public String phone_signature;
}
