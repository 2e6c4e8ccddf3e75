/*
 * Places a class order on the server and reports a successful order to a CatalogCallback. The
 * constructor fixes the booking window: a regular class ends after period times count days, and a
 * demo class ends on its start day. submit() sends the lesson, user, class, room, time window and
 * an optional discount code as a tagged GET. Only a reply with success true and code 200 reaches
 * the callback. Server messages and parse errors go through showLoadingDialog, and transport
 * errors go to a toast.
 */
package com.norrorix.education.store.thread.order;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassOrderTask implements DialogInterface.OnCancelListener
{
    public static final String TAG = ClassOrderTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private CatalogCallback callback;
    private int requestCode;
    private ClassInfo classInfo;
    private String lessonId = "", discountCode = "", startDate = "", endDate = "", userName = "";

    public ClassOrderTask(Context context, CatalogCallback callback, int requestCode, ClassInfo classInfo, String lessonId, String discountCode,
                          String startDate, String userName)
    {
        this.context = context;
        this.callback = callback;
        this.requestCode = requestCode;
        this.classInfo = classInfo;
        this.lessonId = lessonId;
        this.userName = userName;
        this.discountCode = discountCode;
        this.startDate = startDate;
        //非体验课按课时推算结束日期，体验课结束日期即开始日期
        if (this.classInfo.mDemoClass == 0) {
            // For example, an mClassPeriodId of 7 and an mTotalNumber of 4 put the end date 28
            // days after the start.
            this.endDate = DateUtil.addDays(this.startDate + " 00:00:00", this.classInfo.mClassPeriodId * this.classInfo.mTotalNumber);
        } else {
            // Any non-zero mDemoClass counts as a demo class. Its start and end dates are the
            // same, so only mStartTime and mEndTime separate the two plan times.
            this.endDate = this.startDate;
        }
    }

    public void submit()
    {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "Unipay");
        params.put("a", "OrderClass");
        params.put("lessonid", lessonId);
        // The user name is URL-encoded; the ids and times are sent as given.
        params.put("username", UrlCodec.encode(userName));
        params.put("classid", String.valueOf(classInfo.mClassId));
        params.put("rid", String.valueOf(classInfo.mRid));
        params.put("planstarttime", startDate + " " + classInfo.mStartTime + ":00");
        params.put("planendtime", endDate + " " + classInfo.mEndTime + ":00");
        if (!StoreUtils.isBlank(discountCode)) {
            params.put("discountcode", discountCode);
        }

        HttpClient.get().url("http://api.learning.example:8081/indexapp.php")
                .params(params).tag(TAG).build().execute(new HttpCallback()
        {
            @Override
            public void onResponse(Object o)
            {
                handleResponse((String) o);
            }

            public void handleResponse(String data)
            {
                if (context != null && !((Activity) context).isFinishing())
                {
                    try
                    {
                        JSONObject object = new JSONObject(data);
                        boolean success = object.getBoolean("success");
                        // optInt returns 0 when "code" is missing, so a missing code fails the
                        // check below instead of throwing. "success" still uses getBoolean and
                        // throws if it is absent.
                        int code = object.optInt("code");
                        if (success && code == 200)
                        {
                            // The full raw body is passed on so the receiver can read the order
                            // details itself.
                            callback.oneIntOneString(requestCode, data);
                        } else {
                            String msg = object.getString("msg");
                            // Server rejections show "msg" through showLoadingDialog, not a toast;
                            // the callback is not called.
                            StoreUtils.showLoadingDialog(context, msg);
                        }
                    } catch (JSONException e)
                    {
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e)
            {
                if (context != null && !((Activity) context).isFinishing())
                {
                    // Transport errors show only a toast and skip the callback.
                    StoreUtils.showToast(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancels only requests carrying this class's TAG.
        HttpClient.getInstance().cancelTag(TAG);
    }
}
