/*
 * Response bean filled by fastjson: status fields plus one image prefix shared by every banner
 * entry in list3.
 */
package com.norrorix.education.store.bean;

import java.util.List;

/**
 * room/GetHomeTitleImages 的返回（fastjson 解析）：首页横幅图片 list3，图片地址 = imgprefix + faceimg。
 */
public class GetHomeTitleImagesBean {

    private boolean success;
    private int code;
    private String msg;
    /**
     * Defaults to empty, so a missing key gives just faceimg rather than a string starting with
     * "null".
     */
    private String imgprefix = "";
    /**
     * Null, not empty, when the response carries no list3.
     */
    private List<List3Bean> list3;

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

    public String getImgprefix() {
        return imgprefix;
    }

    public void setImgprefix(String imgprefix) {
        this.imgprefix = imgprefix;
    }

    public List<List3Bean> getList3() {
        return list3;
    }

    public void setList3(List<List3Bean> list3) {
        this.list3 = list3;
    }

    /**
     * One banner; only its relative image path is mapped.
     */
    public static class List3Bean {
        /** 横幅图片路径（不含 imgprefix） */
        private String faceimg = "";

        public String getFaceimg() {
            return faceimg;
        }

        public void setFaceimg(String faceimg) {
            this.faceimg = faceimg;
        }
    }
}
