/*
 * Creates discount codes on the server for a scope chosen by type and signals the caller when that
 * succeeds. The constructor only stores the values. submit builds the parameter map, adds lesson
 * and class ids according to type, and posts it asynchronously. The HttpCallback logs the raw
 * body. While the Activity context is still alive, it then calls onAccountSaved on success or
 * shows the server's message or the exception text.
 */
package com.norrorix.education.store.thread.coupon;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className：AddDiscountCodesTask
 * @describe：创建优惠券
 */
public class AddDiscountCodesTask implements DialogInterface.OnCancelListener{
    public  final static String REQUEST_TAG = AddDiscountCodesTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private AccountSaveListener callback;

    private String rid="",lessonId="",classId="",discountMoney="",number="",deadline="";

    /**
     * Selects which ids are sent: 1 adds lessonid, 2 adds lessonid and classid, and any other
     * value sends only rid.
     */
    private int type;

    public AddDiscountCodesTask(Context context, AccountSaveListener callback, int type, String rid,
                                String lessonId, String classId, String discountMoney, String number, String deadline){
        this.context=context;
        this.callback=callback;
        this.type=type;
        this.rid=rid;
        this.lessonId=lessonId;
        this.classId=classId;
        this.discountMoney=discountMoney;
        this.number=number;
        this.deadline=deadline;
    }
    public void submit(){
        HashMap<String, String> mAPIParams = StoreUtils.buildBaseParams(context);
        mAPIParams.put("c", "DiscountCode");
        mAPIParams.put("a", "AddDiscountCodes");
        mAPIParams.put("rid", rid);
        // Example: type 2 with lessonId "7" and classId "3" sends rid, lessonid=7 and classid=3,
        // while type 0 sends rid alone.
        if (type == 1){
            mAPIParams.put("lessonid", lessonId);
        }
        if (type == 2){
            mAPIParams.put("lessonid",lessonId);
            mAPIParams.put("classid",classId);
        }
        // discountMoney, number and deadline are passed as the caller gave them, with no check or
        // encoding here.
        mAPIParams.put("deadline", deadline);
        mAPIParams.put("discountmoney", discountMoney);
        mAPIParams.put("number", number);

        HttpClient.post().url("http://api.example:8081/indexapp.php").params(mAPIParams).tag(REQUEST_TAG).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object obj) {
                this.handleResponse((String) obj);
            }

            public void handleResponse(String result) {
                // Logs the raw body before the Activity check, so it is recorded even when the
                // response is then dropped.
                Log.d("www.app.example", "CreateClassThread   " + result);
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    // The body is parsed whole, so any text before the JSON object makes parsing
                    // fail and the exception text is shown.
                    JSONObject response = new JSONObject(result);
                    boolean flag = response.getBoolean("success");
                    if (flag) {
                        // Nothing from the response is passed on. Success only triggers
                        // onAccountSaved.
                        callback.onAccountSaved();
                    } else {
                        StoreUtils.showLoadingDialog(context, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    StoreUtils.showLoadingDialog(context, e.toString());

                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Network and HTTP failures are logged even if the screen is closing; only the
                // dialog depends on the Activity.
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
        // Calls cancelAll on the application's request manager; this task's REQUEST_TAG is not
        // used there.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
