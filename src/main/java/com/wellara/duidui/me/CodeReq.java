/*
 * Request naming a phone number with its area and country codes.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseReq;

public class CodeReq extends BaseReq {
    public String phone_number;
    public String area_code;
    public String county_code;
}
