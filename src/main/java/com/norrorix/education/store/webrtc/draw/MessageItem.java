package com.norrorix.education.store.webrtc.draw;

/**
 * 聊天列表里的一条消息
 */
public class MessageItem {
    private String tou1;      //序号
    private String userName;
    private String message;
    private String datetime;

    public void setTou1(String tou1) {
        this.tou1 = tou1;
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
