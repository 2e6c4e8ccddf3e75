/*
 * A single callback named share that receives one CouponInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.CouponInfo;

public interface CouponCallback {
    void share(CouponInfo coupon);
}
