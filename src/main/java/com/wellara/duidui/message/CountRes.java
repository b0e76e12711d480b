/*
 * Response type that adds one integer count field to what BaseRes carries.
 */
package com.wellara.duidui.message;

import com.wellara.duidui.common.BaseRes;

public class CountRes extends BaseRes {
	public int right_count;

}
