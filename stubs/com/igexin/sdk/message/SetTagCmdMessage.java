// Stand-in for the Getui push service SDK, written for this app; not the real SDK.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {

    private final int sn;
    private final int code;

    public SetTagCmdMessage(String appid, String clientId, int sn, int code) {
        super(SET_TAG_RESULT, appid, clientId);
        this.sn = sn;
        this.code = code;
    }

    public int getSn() {
        return sn;
    }

    public int getCode() {
        return code;
    }
}
