/*
 * Extends BaseRes with two string fields, sid and uid.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseRes;

public class WxBindResponse extends BaseRes {
    public String sid;
    public String uid;
}
