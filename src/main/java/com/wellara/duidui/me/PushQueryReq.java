/*
 * Subclass of BaseReq that adds no fields of its own.
 */
package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseReq;

public class PushQueryReq  extends BaseReq {
}
