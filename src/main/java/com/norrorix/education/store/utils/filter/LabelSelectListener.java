/*
 * Paired callbacks for a label at a position being selected or deselected.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.LabelInfo;

public interface LabelSelectListener {
    void onLabelSelected(int position, LabelInfo label);

    void onLabelDeselected(int position, LabelInfo label);
}
