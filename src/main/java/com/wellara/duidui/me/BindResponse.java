/*
 * Reply to the bind-state query, where status 0 means unbound.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseRes;

public class BindResponse extends BaseRes {
    public int status; //0: 未绑定
    public String phone_number;
}
