/*
 * Two-column home-page grid spacing: 1dp between the columns and between the rows.
 */
package com.norrorix.education.store.utils.recyclerview.itemdecoration;

import android.content.res.Resources;

/**
 * 首页两列课程网格的间距: 1dp between the columns and between the rows, the gap the home page
 * lesson adapters leave when they size each cover to (screen width - 1dp) / 2.
 */
public class GridSpacesItemDecorationHomePagerFree extends GridSpacesItemDecorationNoColor {

    public GridSpacesItemDecorationHomePagerFree() {
        // The same 1dp value is used for both directions, worked out once per argument.
        super(oneDp(), oneDp());
    }

    private static int oneDp() {
        // Rounded to the nearest pixel. For example, at density 1.5 this gives 2px, and at 1.0 it
        // gives 1px.
        return (int) (Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
