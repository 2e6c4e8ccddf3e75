/*
 * Two-row wheel whose rows map by position to the identity codes in IDENTITIES.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.Arrays;

/**
 * 身份选择: student or teacher. Sure sends twoIntFilter(requestCode, identity), the identity being
 * 2 for a student and 1 for a teacher, as UserInfo.mIdentity holds it.
 */
public class IdentityPopup extends WheelListPopup {

    /**
     * Same order as the labels: row 0, student, gives 2; row 1, teacher, gives 1.
     */
    private static final int[] IDENTITIES = {2, 1};

    private final FilterListener callback;
    private final int requestCode;

    /**
     * @param identity the current identity, shown first (1 teacher, anything else student)
     */
    public IdentityPopup(Context context, FilterListener callback, int requestCode, int identity) {
        super(context, Arrays.asList(context.getString(R.string.jm_i_am_student_str),
                context.getString(R.string.jm_i_am_teacher_str)), identity == 1 ? 1 : 0);
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    void onSure(int index) {
        // A current identity of 1 with the wheel left untouched sends 1 again; moving to row 0
        // sends 2.
        callback.twoIntFilter(requestCode, IDENTITIES[index]);
    }
}
