/*
 * fastjson maps the QueryUserFile reply onto this bean through its getters and setters.
 * FileActivity takes only list from it, having already checked success and code with org.json.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.bean;

import java.util.List;

/**
 * FileManager/QueryUserFile 的返回（fastjson 解析）：success、code、msg 和文件夹里的文件列表 list。
 */
public class FileData {

    private boolean success;
    private int code;
    private String msg;
    /**
     * null when the reply has no list; FileActivity checks for this before copying.
     */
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
     * One row of the file list. The adapter and the item click listener flip checked in place on
     * these objects.
     */
    public static class ListBean {
        /** 文件 id */
        private String id;
        /** 文件名（含扩展名，URL 编码） */
        private String filename;
        /** 修改时间 yyyy-MM-dd HH:mm:ss */
        private String updatetime = "";
        /** 列表里是否勾选，只在本地使用 */
        private boolean checked;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * Not part of the server reply; it starts false on each query, because every query makes
         * new objects.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
