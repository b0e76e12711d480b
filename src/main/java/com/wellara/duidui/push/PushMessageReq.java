/*
 * Request model carrying a push client id (cid) and an integer reg value.
 */
package com.wellara.duidui.push;

import com.wellara.duidui.common.BaseReq;

public class PushMessageReq extends BaseReq {
    public String cid;
    public int reg;
}
