/*
 * Response bean for one class's settled lessons: status fields plus a list of ListBean rows, each
 * with a lesson's time span, amount and sign-up date, filled by fastjson through the setters.
 */
package com.norrorix.education.store.bean;

import java.util.List;

/**
 * ClassHour/QueryRoomClassDetailSettlement 的返回（fastjson 解析）：一个班已结算的每节课。
 */
public class QueryRoomClassDetailSettlement {

    private boolean success;
    private int code;
    private String msg;
    /**
     * Left null when the response has no list key.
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
     * All values, including amount, stay strings exactly as sent, and every field starts empty, so
     * a missing key reads as "" rather than null; times need parsing with the yyyy-MM-dd HH:mm
     * pattern before they can be compared.
     */
    public static class ListBean {
        /** 上课开始时间 yyyy-MM-dd HH:mm */
        private String starttime = "";
        /** 上课结束时间 yyyy-MM-dd HH:mm */
        private String endtime = "";
        /** 本节课金额 */
        private String amount = "";
        /** 报名日期 */
        private String addtime = "";

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }
    }
}
