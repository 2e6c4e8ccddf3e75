/*
 * Bean for a paged class-settlement response. The top level carries a success flag, a code and a
 * message. list holds one ListBean per class with its hours, income and students. fastjson fills
 * it through the setters, so setter names must match the JSON keys.
 */
package com.norrorix.education.store.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassHour/QueryRoomClassSettlement 的返回（fastjson 解析）：机构各班的结算情况，每页 10 条。
 */
public class ClassHistoryInfos2 {

    private boolean success;
    private int code;
    /**
     * msg stays null when absent, unlike the ListBean strings, which default to empty.
     */
    private String msg;
    /**
     * No default here, so list is null when the response has no list key; check before iterating.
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
     * Hours and incomes arrive as strings and are kept as strings, so any arithmetic needs parsing
     * by the caller; every field starts empty rather than null.
     */
    public static class ListBean {
        /** 班级 id */
        private String classid = "";
        /** 班级名称（URL 编码） */
        private String classname = "";
        /** 老师名称（URL 编码） */
        private String username = "";
        /** 已上课时 */
        private String finishedclasshour = "";
        /** 总课时 */
        private String classhour = "";
        /** 已得收入 */
        private String gotincome = "";
        /** 预计收入 */
        private String estimateincome = "";
        /** 班里的学生 */
        private List<StudentnameBean> studentname = new ArrayList<StudentnameBean>();

        public String getClassid() {
            return classid;
        }

        public void setClassid(String classid) {
            this.classid = classid;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getFinishedclasshour() {
            return finishedclasshour;
        }

        public void setFinishedclasshour(String finishedclasshour) {
            this.finishedclasshour = finishedclasshour;
        }

        public String getClasshour() {
            return classhour;
        }

        public void setClasshour(String classhour) {
            this.classhour = classhour;
        }

        public String getGotincome() {
            return gotincome;
        }

        public void setGotincome(String gotincome) {
            this.gotincome = gotincome;
        }

        public String getEstimateincome() {
            return estimateincome;
        }

        public void setEstimateincome(String estimateincome) {
            this.estimateincome = estimateincome;
        }

        /**
         * Returns the live list; it is empty, not null, unless setStudentname was given null.
         */
        public List<StudentnameBean> getStudentname() {
            return studentname;
        }

        public void setStudentname(List<StudentnameBean> studentname) {
            this.studentname = studentname;
        }

        /**
         * One student entry; only the name is mapped from each object.
         */
        public static class StudentnameBean {
            /** 学生名称（URL 编码） */
            private String username = "";

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }
    }
}
