// Stand-in for com.scwang.smartrefresh.layout.header.ClassicsHeader of SmartRefreshLayout (not
// served here): the header handed to setRefreshHeader. SmartRefreshLayout here is a
// SwipeRefreshLayout, which shows its own spinner in the header's place.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.View;

public class ClassicsHeader extends View {

    public ClassicsHeader(Context context) {
        super(context);
    }

    /** 是否显示上次刷新时间 (the stand-in spinner shows no time line) */
    public ClassicsHeader setEnableLastTime(boolean enable) {
        return this;
    }
}
