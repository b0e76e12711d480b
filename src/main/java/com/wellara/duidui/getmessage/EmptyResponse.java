/*
 * A response type that carries only what it inherits from BaseRes.
 */
package com.wellara.duidui.getmessage;

import com.wellara.duidui.common.BaseRes;

public class EmptyResponse extends BaseRes {
}
