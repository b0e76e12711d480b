/*
 * Fields returned after posting a reply. The activity reads none of them and fetches again
 * instead.
 */
package com.wellara.duidui.message;

import com.wellara.duidui.common.BaseRes;

public class ResMessageResponse extends BaseRes {
    public String reply_id ;
    public String comment_id;
    public String content;
    public long modify_time;
    public long create_time;
}
