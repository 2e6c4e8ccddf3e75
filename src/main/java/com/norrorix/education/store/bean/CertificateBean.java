/*
 * Plain bean for one certificate category and its image paths, filled by fastjson through the
 * setters.
 */
package com.norrorix.education.store.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师证书的一类（fastjson 解析 TeacherInfo.mCertificate 数组的一项）：
 * id 证书类型（"1" 学历证书，"3" 资格证书 ...），name 类型名称，list 该类证书图片的路径（不含前缀）。
 */
public class CertificateBean {

    private String id = "";
    private String name = "";
    /**
     * Starts as an empty list, so getList returns an empty list rather than null when the JSON
     * omits it.
     */
    private List<String> list = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
