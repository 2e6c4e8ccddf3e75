/*
 * Bean for the rename reply, filled by fastjson through its setters. It carries the usual success,
 * code and msg fields and the renamed file's id and server-side name in obj.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.bean;

/**
 * FileManager/UpdateUserFile 的返回（fastjson 解析）：success、code、msg 和改名后的文件 obj。
 */
public class UpdateUserFileData {

    private boolean success;
    private int code;
    private String msg;
    /**
     * null when the reply has no obj field, for example when a failed reply leaves it out.
     */
    private ObjBean obj;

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

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * The renamed file as the server stored it; filename can differ from the name the user typed.
     */
    public static class ObjBean {
        /** 文件 id */
        private String id;
        /** 服务器保存的新文件名 */
        private String filename;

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
    }
}
