/*
 * Holds the four text fields of one chat entry, filled through setters; getters exist only for the
 * user name and the message.
 */
package com.norrorix.education.store.webrtc.draw;

/**
 * 聊天列表里的一条消息
 */
public class MessageItem {
    private String sequenceNumber;      //序号
    private String userName;
    private String message;
    /**
     * Kept as plain text; no date format is applied here.
     */
    private String datetime;

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
