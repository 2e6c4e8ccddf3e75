/*
 * Delivers a request's outcome: the server's reply text on success, or a description of the
 * failure.
 */
package com.norrorix.education.store;

/**
 * 请求结果回调：成功时带服务器返回内容，失败时带错误信息
 */
public interface LoginCallback {

    void onSuccess(String content);

    void onFailure(String failedInfo);
}
