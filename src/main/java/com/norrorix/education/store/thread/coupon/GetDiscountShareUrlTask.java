/*
 * Fetches a shareable link for one discount code and passes the coupon, now carrying that link, to
 * the caller. submit sends only the coupon's mDiscountCodeId. The HttpCallback logs the body and
 * ignores it if the Activity context is finishing. Otherwise it calls share on success, or shows
 * the server message or the exception text in a dialog.
 */
package com.norrorix.education.store.thread.coupon;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.CouponInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CouponCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className：GetDiscountShareUrlTask
 * @describe：获取优惠券分享链接
 */
public class GetDiscountShareUrlTask implements DialogInterface.OnCancelListener{
    public  final static String REQUEST_TAG = GetDiscountShareUrlTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private CouponCallback callback;

    /**
     * Replaced by the constructor argument, so the link found later is written into the caller's
     * own CouponInfo object.
     */
    private CouponInfo couponInfo = new CouponInfo();

    public GetDiscountShareUrlTask(Context context, CouponCallback callback, CouponInfo couponInfo){
        this.context=context;
        this.callback=callback;
        this.couponInfo=couponInfo;
    }

    public void submit(){
        HashMap<String, String> mAPIParams = StoreUtils.buildBaseParams(context);
        mAPIParams.put("c", "DiscountCode");
        mAPIParams.put("a", "GetDiscountCodeShareUrl");
        mAPIParams.put("discountcodeid", couponInfo.mDiscountCodeId);

        HttpClient.post().url("http://api.example:8081/indexapp.php").params(mAPIParams).tag(REQUEST_TAG).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object obj) {
                this.handleResponse((String) obj);
            }

            public void handleResponse(String result) {
                // Logged before the Activity check, so the body is recorded even when the result
                // is discarded.
                Log.d("www.app.example", "CreateClassThread   " + result);
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    boolean flag = response.getBoolean("success");
                    if (flag) {
                        // optString yields "" when "url" is absent, so share can still be called
                        // with an empty link; the field is set first so that share sees it.
                        couponInfo.mSharedUrl=response.optString("url");
                        callback.share(couponInfo);
                    } else {
                        // On failure mSharedUrl keeps its previous value and share is not called.
                        StoreUtils.showLoadingDialog(context, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    StoreUtils.showLoadingDialog(context, e.toString());

                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d("www.app.example", e.toString());
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                StoreUtils.showLoadingDialog(context, e.toString());

            }
        });
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Calls cancelAll on the application's request manager rather than cancelling by
        // REQUEST_TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
