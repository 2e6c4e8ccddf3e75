/*
 * Requests an order message for a class purchase from the server and passes the raw result to the
 * caller. The constructor works out the plan end date from the start date and the class's period
 * and count. start() puts the lesson, class and room ids, the planned start and end times and an
 * optional discount code into a GET tagged with mTAG. The reply is handed to mFilter under mType,
 * and cancelling the dialog this object listens on drops pending requests with that tag.
 */
package com.norrorix.education.store.utils.thread.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class AlipayThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so it is fixed once when the class loads and shared by every instance; onCancel
     * therefore drops the pending requests of all AlipayThread objects, not just this one.
     */
    public static final String mTAG = AlipayThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private CatalogCallback mFilter;
    private int mType;
    private ClassInfo mClassInfo;
    private String mLessonId = "";
    private String mDisCountCode = "";
    private String mStartDate = "";
    private String mEndDate = "";

    public AlipayThread(Context context ,CatalogCallback filter ,int type
            ,ClassInfo classInfo ,String lessonId ,String discountCode ,String startDate){
        this.mContext = context;
        this.mFilter = filter;
        this.mType = type;
        this.mClassInfo = classInfo;
        this.mLessonId = lessonId;
        this.mDisCountCode = discountCode;
        this.mStartDate = startDate;
        // Adds mClassPeriodId times mTotalNumber days, counted from midnight of the start date;
        // with 7 and 4 the end falls 28 days later. mClassInfo must not be null, or the
        // constructor throws.
        this.mEndDate = DateUtil.addDays(mStartDate + " 00:00:00" ,mClassInfo.mClassPeriodId * mClassInfo.mTotalNumber);
    }

    public void start(){
        HashMap<String,String> params = Util.getMap(mContext);
        params.put("c","Unipay");
        params.put("a","AlipayGenerateOrderMessage");
        params.put("lessonid",mLessonId);
        params.put("classid",String.valueOf(mClassInfo.mClassId));
        params.put("rid",String.valueOf(mClassInfo.mRid));
        // Date and time are joined with a space and seconds are appended, so a start time of 09:30
        // becomes the date followed by 09:30:00; mEndTime is used the same way for planendtime.
        params.put("planstarttime",mStartDate + " " + mClassInfo.mStartTime + ":00");
        params.put("planendtime",mEndDate + " " + mClassInfo.mEndTime + ":00");
        // The discountcode key is sent only when a non-empty code was given; otherwise the server
        // gets no such key at all.
        if (!Util.isEmptyString(mDisCountCode)){
            params.put("discountcode",mDisCountCode);
        }
        OkHttpUtils.get()
                .url("http://api.learnhub.example:8081/indexapp.php")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(mContext==null || ((Activity)mContext).isFinishing()){
                            //页面已经destroy掉，不能开启弹窗
                            return;
                        }
                        Util.toastMessage(mContext ,e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if(mContext==null ||((Activity)mContext).isFinishing()){
                            //页面已经destroy掉，不能开启弹窗
                            return;
                        }
                        // The reply is not parsed as JSON: its first character is dropped and the
                        // rest is passed on as the order message.
                        String orderMessage = response.substring(1);
                        mFilter.oneIntOneString(mType ,orderMessage);
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
