/*
 * Extends BaseReq with a single int push_switch field.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseReq;

public class PushUpdateReq extends BaseReq {

    public int push_switch;
}
