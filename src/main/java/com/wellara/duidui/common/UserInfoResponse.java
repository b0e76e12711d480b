/*
 * Reply carrying one UserInfo in info besides BaseRes's fields.
 */
package com.wellara.duidui.common;

public class UserInfoResponse extends BaseRes {
    public UserInfo info;
}
