/*
 * Bean for the folder-list reply, filled by fastjson through its setters. Each ListBean holds an
 * id and an encoded name for one folder.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.bean;

import java.util.List;

/**
 * FileManager/QueryUserFolder 的返回（fastjson 解析）：success、code、msg 和文件夹列表 list。
 * 文件夹名 foldername 是 URL 编码的，显示前解码。
 */
public class FolderData {

    private boolean success;
    private int code;
    private String msg;
    private List<ListBean> list;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One folder in the list. foldername stays URL-encoded as received; decoding happens where it
     * is shown.
     */
    public static class ListBean {
        /** 文件夹 id */
        private String id;
        /** 文件夹名称 */
        private String foldername;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFoldername() {
            return foldername;
        }

        public void setFoldername(String foldername) {
            this.foldername = foldername;
        }
    }
}
