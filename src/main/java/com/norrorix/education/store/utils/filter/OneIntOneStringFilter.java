package com.norrorix.education.store.utils.filter;

public interface OneIntOneStringFilter {
    void oneIntOneString(int type, String value);
}
