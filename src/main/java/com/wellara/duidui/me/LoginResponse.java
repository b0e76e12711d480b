/*
 * Login reply carrying the user ID and the sid string.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseRes;

public class LoginResponse extends BaseRes {
    public String uid; //用户 ID
    public String sid;
}
