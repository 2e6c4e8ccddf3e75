package com.norrorix.education.store.utils.filter;

public interface TwoIntFilter {
    void twoIntFilter(int first, int second);
}
