/*
 * Serializable session and profile data; LoginActivity fills only uid and sid.
 */
package com.wellara.duidui.common;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String uid;
    public String sid;
    public String nick;
    public String portrait;
    public String share_url;
}
