/*
 * Plain mutable holder whose string fields start empty rather than null; the flags default to
 * voice and video allowed and to writing and full-screen off.
 */
package com.norrorix.education.store.webrtc.draw;

/**
 * 课堂里一个成员的信息和权限。mIdentity: "1" 老师，"2" 助教，其他为学生，"4" 观摩。
 */
public class UserSetting {
    public String mUserId = "";
    public String mUserName = "";
    public String mIdentity = "";
    public String mFaceImg = "";
    public boolean mControlVoice = true;     //允许发言
    public boolean mControlWrite = false;    //允许使用画笔
    public boolean mControlVideo = true;     //显示视频
    public boolean mFullScreenVideo = false; //全屏演示视频

    /**
     * 老师和助教可以上课、翻页和画线
     */
    public boolean isTeacher() {
        // Putting the constant first makes a null mIdentity return false instead of throwing.
        return "1".equals(mIdentity) || "2".equals(mIdentity);
    }
}
