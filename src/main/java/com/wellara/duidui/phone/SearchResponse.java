/*
 * Response data that adds a list of UserInfo entries to the fields it inherits from BaseRes.
 */
package com.wellara.duidui.phone;

import com.wellara.duidui.common.BaseRes;
import com.wellara.duidui.common.UserInfo;

import java.util.List;

public class SearchResponse extends BaseRes {
    public List<UserInfo> users;
}
