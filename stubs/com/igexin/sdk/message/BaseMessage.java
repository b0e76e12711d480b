// Stand-in for the Getui push service SDK, written for this app; not the real SDK.
package com.igexin.sdk.message;

import java.io.Serializable;

/** Fields shared by the command and transmit messages. */
public class BaseMessage implements Serializable {

    private final String appid;
    private final String clientId;

    public BaseMessage(String appid, String clientId) {
        this.appid = appid;
        this.clientId = clientId;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }
}
