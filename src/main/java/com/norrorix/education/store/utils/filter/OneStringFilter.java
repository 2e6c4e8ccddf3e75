package com.norrorix.education.store.utils.filter;

public interface OneStringFilter {
    void oneStringFilter(String result);
}
