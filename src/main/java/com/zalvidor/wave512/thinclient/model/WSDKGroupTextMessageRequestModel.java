/*
 * Carries a group id and message text for a group text-message request, as plain mutable fields
 * stored without checks.
 */
package com.zalvidor.wave512.thinclient.model;

public class WSDKGroupTextMessageRequestModel {
    private String groupID;
    private String textMessage;

    public WSDKGroupTextMessageRequestModel(String pGroupID, String pTextMessage) {
        groupID = pGroupID;
        textMessage = pTextMessage;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String pGroupID) {
        groupID = pGroupID;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String pTextMessage) {
        textMessage = pTextMessage;
    }
}
