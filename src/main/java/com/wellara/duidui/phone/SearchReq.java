/*
 * Request data that adds one keyword string to the fields it inherits from BaseReq.
 */
package com.wellara.duidui.phone;

import com.wellara.duidui.common.BaseReq;

public class SearchReq extends BaseReq {
    public String keyword;
}
