/*
 * Models another lesson list response: a success flag, code, image prefix and a list of ListBean
 * rows. Every row field, including ids, counts, prices and scores, is a String, so numeric use
 * requires parsing by the caller, and a null or non-numeric value makes Integer.parseInt throw.
 * Getters and setters store and return values unchanged with no checks or copies. Unset fields
 * stay null, or false and 0 for the top-level flag and code.
 */
package com.norrorix.education.store.bean;

import java.util.List;

public class QueryStudentSourceLessonBean {

    /**
     * Uses the boolean isSuccess naming; unset, it reads false, which looks the same as an
     * explicit failure.
     */
    private boolean success;
    private String imgprefix;
    private int code;
    /**
     * Null until setList is called; getList hands back this same list object, so callers should
     * check for null and know that edits to it change the bean.
     */
    private List<ListBean> list;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public String getImgprefix() {
        return imgprefix;
    }

    public void setImgprefix(String imgprefix) {
        this.imgprefix = imgprefix;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Stores the passed list by reference without copying, so the caller and this bean share it
     * afterwards.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested row type, constructible without an outer instance; unlike
     * QueryLessonBean.ListBean it types every field as String and adds a rank field.
     */
    public static class ListBean {

        /**
         * id and rid are Strings, so comparing two rows' ids needs equals, not ==, and numeric
         * ordering needs parsing first; as text, "10" sorts before "9".
         */
        private String id;
        private String lessonname;
        private String faceimg;
        private String smallfaceimg;
        private String introduce;
        /**
         * lessonscore and sortnum arrive as text; for example, sortnum "2" must go through
         * Integer.parseInt to compare as the number 2, and null throws NumberFormatException.
         */
        private String lessonscore;
        private String sortnum;
        private String lessontype;
        private String maintype;
        private String subtype;
        private String thirdtype;
        private String typename;
        /**
         * Counts are text too; a missing count is null rather than 0, so code adding them must
         * treat null separately.
         */
        private String enrollcounts;
        private String payusercounts;
        private String viewcounts;
        private String teacheruserid;
        private String democlassnums;
        /**
         * Prices are Strings here, matching LessonInfo's string price fields, so values can be
         * copied across without conversion but cannot be summed directly.
         */
        private String democlasstotalprice;
        private String democlassunitprice;
        private String orderclasstotalprice;
        private String orderclassunitprice;
        private String democlassminprice;
        private String orderclassminprice;
        private String democlassenrolldate;
        private String orderclassenrolldate;
        private String playdemourl;
        private String addtime;
        private String rid;
        /**
         * rank has no counterpart in QueryLessonBean.ListBean; like every field here, it reads
         * null until set.
         */
        private String rank;

        public String getId() {
            return id;
        }

        /**
         * Setters accept null or empty strings as given, so a blank id is stored rather than
         * rejected.
         */
        public void setId(String id) {
            this.id = id;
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

        public String getLessonscore() {
            return lessonscore;
        }

        public void setLessonscore(String lessonscore) {
            this.lessonscore = lessonscore;
        }

        public String getSortnum() {
            return sortnum;
        }

        public void setSortnum(String sortnum) {
            this.sortnum = sortnum;
        }

        public String getLessontype() {
            return lessontype;
        }

        public void setLessontype(String lessontype) {
            this.lessontype = lessontype;
        }

        public String getMaintype() {
            return maintype;
        }

        public void setMaintype(String maintype) {
            this.maintype = maintype;
        }

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getThirdtype() {
            return thirdtype;
        }

        public void setThirdtype(String thirdtype) {
            this.thirdtype = thirdtype;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getEnrollcounts() {
            return enrollcounts;
        }

        public void setEnrollcounts(String enrollcounts) {
            this.enrollcounts = enrollcounts;
        }

        public String getPayusercounts() {
            return payusercounts;
        }

        public void setPayusercounts(String payusercounts) {
            this.payusercounts = payusercounts;
        }

        public String getViewcounts() {
            return viewcounts;
        }

        public void setViewcounts(String viewcounts) {
            this.viewcounts = viewcounts;
        }

        /**
         * teacheruserid matches the String type used for teacher user ids in LessonInfo and
         * QueryLessonBean.ListBean.
         */
        public String getTeacheruserid() {
            return teacheruserid;
        }

        public void setTeacheruserid(String teacheruserid) {
            this.teacheruserid = teacheruserid;
        }

        public String getDemoclassnums() {
            return democlassnums;
        }

        public void setDemoclassnums(String democlassnums) {
            this.democlassnums = democlassnums;
        }

        public String getDemoclasstotalprice() {
            return democlasstotalprice;
        }

        public void setDemoclasstotalprice(String democlasstotalprice) {
            this.democlasstotalprice = democlasstotalprice;
        }

        public String getDemoclassunitprice() {
            return democlassunitprice;
        }

        public void setDemoclassunitprice(String democlassunitprice) {
            this.democlassunitprice = democlassunitprice;
        }

        public String getOrderclasstotalprice() {
            return orderclasstotalprice;
        }

        public void setOrderclasstotalprice(String orderclasstotalprice) {
            this.orderclasstotalprice = orderclasstotalprice;
        }

        public String getOrderclassunitprice() {
            return orderclassunitprice;
        }

        public void setOrderclassunitprice(String orderclassunitprice) {
            this.orderclassunitprice = orderclassunitprice;
        }

        public String getDemoclassminprice() {
            return democlassminprice;
        }

        public void setDemoclassminprice(String democlassminprice) {
            this.democlassminprice = democlassminprice;
        }

        public String getOrderclassminprice() {
            return orderclassminprice;
        }

        public void setOrderclassminprice(String orderclassminprice) {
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
         * Dates and addtime are kept verbatim; nothing here parses or validates their format.
         */
        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        /**
         * Returns the rank text unchanged; turning it into a position needs parsing, with null
         * meaning no rank was set.
         */
        public String getRank() {
            return rank;
        }

        /**
         * Last setter; like all the others, it overwrites without checks. ListBean has no equals
         * or hashCode, so rows compare by identity.
         */
        public void setRank(String rank) {
            this.rank = rank;
        }
    }
}
