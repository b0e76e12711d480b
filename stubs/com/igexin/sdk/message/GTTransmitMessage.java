// Stand-in for the Getui push service SDK, written for this app; not the real SDK.
package com.igexin.sdk.message;

public class GTTransmitMessage extends BaseMessage {

    private final String taskId;
    private final String messageId;
    private final String pkgName;
    private final byte[] payload;

    public GTTransmitMessage(String appid, String clientId, String taskId, String messageId,
            String pkgName, byte[] payload) {
        super(appid, clientId);
        this.taskId = taskId;
        this.messageId = messageId;
        this.pkgName = pkgName;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public byte[] getPayload() {
        return payload;
    }
}
