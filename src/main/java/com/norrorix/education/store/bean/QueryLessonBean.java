/*
 * Models a lesson query response as a JavaBean: top-level status, code, message, image prefix and
 * room fields, plus a list of ListBean rows, one per lesson. Each private field has a plain getter
 * and setter that store and return values as given, with no validation or copying. No field has an
 * initializer, so anything never set reads as null for objects, false for success and 0 for
 * numbers. Unlike the Info classes, neither class implements Serializable.
 */
package com.norrorix.education.store.bean;

import java.util.List;

public class QueryLessonBean {

    /**
     * Read through isSuccess rather than getSuccess, the JavaBeans form for boolean properties; a
     * tool following that convention looks for this name.
     */
    private boolean success;
    private int code;
    private String imgprefix;
    private String roomname;
    private int rid;
    private String roomfaceimg;
    private String path;
    private String msg;
    /**
     * Stays null until setList runs, so callers must null-check getList before iterating; an empty
     * list and a never-set list are distinct cases.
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

    public String getImgprefix() {
        return imgprefix;
    }

    public void setImgprefix(String imgprefix) {
        this.imgprefix = imgprefix;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getRoomfaceimg() {
        return roomfaceimg;
    }

    public void setRoomfaceimg(String roomfaceimg) {
        this.roomfaceimg = roomfaceimg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this bean's
     * contents.
     */
    public List<ListBean> getList() {
        return list;
    }

    /**
     * Keeps the caller's list by reference; later edits to that list show through getList.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Declared static, so rows can be built without an outer QueryLessonBean instance; each holds
     * one lesson's fields, with prices and counts typed as int.
     */
    public static class ListBean {

        /**
         * id and rid are primitive ints, so a row whose value was never set reads as 0,
         * indistinguishable from a real 0.
         */
        private int id;
        private int rid;
        private String lessonname;
        private String faceimg;
        private String smallfaceimg;
        private String introduce;
        /**
         * lessonscore and sortnum default to 0 when unset, the same value a real zero score or
         * first sort position would carry.
         */
        private int lessonscore;
        private int sortnum;
        private int lessontype;
        private int maintype;
        private int subtype;
        private int makemoney;
        private int thirdtype;
        private String typename;
        private int enrollcounts;
        private int payusercounts;
        /**
         * viewcounts is int, narrower than the long mViewCounts in LessonInfo; copying into the
         * long widens without loss, the reverse needs a cast.
         */
        private int viewcounts;
        private String teacheruserid;
        private int democlassnums;
        /**
         * All seven price fields are int here, while LessonInfo keeps its prices as strings;
         * moving data between them needs explicit conversion.
         */
        private int democlasstotalprice;
        private int democlassunitprice;
        private int orderclasstotalprice;
        private int orderclassunitprice;
        private int democlassminprice;
        private int orderclassminprice;
        /**
         * Enroll dates and addtime stay as raw strings with no parsing, so their format is
         * whatever the setter was given.
         */
        private String democlassenrolldate;
        private String orderclassenrolldate;
        private String playdemourl;
        private String addtime;

        public int getId() {
            return id;
        }

        /**
         * Setters overwrite unconditionally; there is no range or null check, so negative ids or
         * counts are stored as given.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public String getLessonname() {
            return lessonname;
        }

        public void setLessonname(String lessonname) {
            this.lessonname = lessonname;
        }

        public String getFaceimg() {
            return faceimg;
        }

        public void setFaceimg(String faceimg) {
            this.faceimg = faceimg;
        }

        public String getSmallfaceimg() {
            return smallfaceimg;
        }

        public void setSmallfaceimg(String smallfaceimg) {
            this.smallfaceimg = smallfaceimg;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public int getLessonscore() {
            return lessonscore;
        }

        public void setLessonscore(int lessonscore) {
            this.lessonscore = lessonscore;
        }

        public int getSortnum() {
            return sortnum;
        }

        public void setSortnum(int sortnum) {
            this.sortnum = sortnum;
        }

        public int getLessontype() {
            return lessontype;
        }

        public void setLessontype(int lessontype) {
            this.lessontype = lessontype;
        }

        public int getMaintype() {
            return maintype;
        }

        public void setMaintype(int maintype) {
            this.maintype = maintype;
        }

        public int getSubtype() {
            return subtype;
        }

        public void setSubtype(int subtype) {
            this.subtype = subtype;
        }

        public int getMakemoney() {
            return makemoney;
        }

        public void setMakemoney(int makemoney) {
            this.makemoney = makemoney;
        }

        public int getThirdtype() {
            return thirdtype;
        }

        public void setThirdtype(int thirdtype) {
            this.thirdtype = thirdtype;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public int getEnrollcounts() {
            return enrollcounts;
        }

        public void setEnrollcounts(int enrollcounts) {
            this.enrollcounts = enrollcounts;
        }

        public int getPayusercounts() {
            return payusercounts;
        }

        public void setPayusercounts(int payusercounts) {
            this.payusercounts = payusercounts;
        }

        public int getViewcounts() {
            return viewcounts;
        }

        public void setViewcounts(int viewcounts) {
            this.viewcounts = viewcounts;
        }

        public String getTeacheruserid() {
            return teacheruserid;
        }

        /**
         * teacheruserid is a String here although the ids above are int, matching the type of
         * LessonInfo's mTeacherUserId.
         */
        public void setTeacheruserid(String teacheruserid) {
            this.teacheruserid = teacheruserid;
        }

        public int getDemoclassnums() {
            return democlassnums;
        }

        public void setDemoclassnums(int democlassnums) {
            this.democlassnums = democlassnums;
        }

        public int getDemoclasstotalprice() {
            return democlasstotalprice;
        }

        public void setDemoclasstotalprice(int democlasstotalprice) {
            this.democlasstotalprice = democlasstotalprice;
        }

        public int getDemoclassunitprice() {
            return democlassunitprice;
        }

        public void setDemoclassunitprice(int democlassunitprice) {
            this.democlassunitprice = democlassunitprice;
        }

        public int getOrderclasstotalprice() {
            return orderclasstotalprice;
        }

        public void setOrderclasstotalprice(int orderclasstotalprice) {
            this.orderclasstotalprice = orderclasstotalprice;
        }

        public int getOrderclassunitprice() {
            return orderclassunitprice;
        }

        public void setOrderclassunitprice(int orderclassunitprice) {
            this.orderclassunitprice = orderclassunitprice;
        }

        public int getDemoclassminprice() {
            return democlassminprice;
        }

        public void setDemoclassminprice(int democlassminprice) {
            this.democlassminprice = democlassminprice;
        }

        public int getOrderclassminprice() {
            return orderclassminprice;
        }

        public void setOrderclassminprice(int orderclassminprice) {
            this.orderclassminprice = orderclassminprice;
        }

        public String getDemoclassenrolldate() {
            return democlassenrolldate;
        }

        public void setDemoclassenrolldate(String democlassenrolldate) {
            this.democlassenrolldate = democlassenrolldate;
        }

        public String getOrderclassenrolldate() {
            return orderclassenrolldate;
        }

        public void setOrderclassenrolldate(String orderclassenrolldate) {
            this.orderclassenrolldate = orderclassenrolldate;
        }

        public String getPlaydemourl() {
            return playdemourl;
        }

        public void setPlaydemourl(String playdemourl) {
            this.playdemourl = playdemourl;
        }

        public String getAddtime() {
            return addtime;
        }

        /**
         * Last setter of the row; ListBean has no equals or hashCode, so two rows with identical
         * fields still compare unequal and both stay in a hash set.
         */
        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }
    }
}
