// Stand-in for com.alipay.sdk.app.PayTask of Alipay's SDK (not served here): billing stand-in.
// No payment can be made here, so payV2 answers as when the user leaves the cashier unpaid
// (resultStatus 6001). Only a test may make the next answer "paid", through setNextResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResultForTest;

    public PayTask(Activity activity) {
    }

    /** 支付：返回 resultStatus / result / memo */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            if (nextResultForTest != null) {
                Map<String, String> result = nextResultForTest;
                nextResultForTest = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }

    /** For tests only: the next payV2 call answers a copy of result (e.g. resultStatus 9000). */
    public static void setNextResultForTest(Map<String, String> result) {
        synchronized (PayTask.class) {
            nextResultForTest = result == null ? null : new HashMap<String, String>(result);
        }
    }
}
