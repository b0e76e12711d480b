/*
 * Request body with no fields beyond those inherited from BaseReq.
 */
package com.wellara.duidui.common;

public class UserInfoReq extends BaseReq {
}
