/*
 * Response type of the registerPush call, adding nothing to BaseRes.
 */
package com.wellara.duidui.push;

import com.wellara.duidui.common.BaseRes;

public class PushMessageRes extends BaseRes {
}
