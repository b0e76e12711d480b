/*
 * One chat row. type picks the bubble side ("type_me"/"type_other"), and modify_time drives the
 * time labels.
 */
package com.wellara.duidui.message;

import java.io.Serializable;

public class MessageEnty implements Serializable {
    private static final long serialVersionUID = 1l;
    public String type;
    public String time;
    public String content;
    public String uid;
    public String reply_id;
    public long modify_time;

}
