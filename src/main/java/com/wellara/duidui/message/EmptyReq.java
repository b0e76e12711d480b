/*
 * Subclass of BaseReq that adds no fields; its constructor only calls the BaseReq constructor.
 */
package com.wellara.duidui.message;

import com.wellara.duidui.common.BaseReq;

public class EmptyReq extends BaseReq {

	/*
	 * 说明:用于不含请求参数的请求，仅包含基础参数
	 */
	public EmptyReq() {
		super();
	}
}
