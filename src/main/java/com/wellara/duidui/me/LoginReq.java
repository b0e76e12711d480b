/*
 * Login request body carrying a single code string.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseReq;

public class LoginReq extends BaseReq {
    public String code;
}
