// Stand-in for the Getui push service SDK, written for this app; not the real SDK.
package com.igexin.sdk.message;

public class GTCmdMessage extends BaseMessage {

    public static final int THIRDPART_FEEDBACK = 10006;
    public static final int SET_TAG_RESULT = 10009;

    private final int action;

    public GTCmdMessage(int action, String appid, String clientId) {
        super(appid, clientId);
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
