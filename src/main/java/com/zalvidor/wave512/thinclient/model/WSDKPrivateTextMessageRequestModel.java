/*
 * Carries a person id and message text for a private text-message request, the same shape as the
 * group request with a person id in place of the group id.
 */
package com.zalvidor.wave512.thinclient.model;

public class WSDKPrivateTextMessageRequestModel {
    private String personID;
    private String textMessage;

    public WSDKPrivateTextMessageRequestModel(String pPersonID, String pTextMessage) {
        personID = pPersonID;
        textMessage = pTextMessage;
    }

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String pPersonID) {
        personID = pPersonID;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String pTextMessage) {
        textMessage = pTextMessage;
    }
}
