/*
 * Asks the server for a list of lesson types and hands the parsed result to the caller. The
 * constructor fixes the Context, the FilterListener and the mType code. start() builds the query
 * from mType and sends it as a GET tagged with mTAG; on a good reply it fills the caller's
 * typeList through JsonDataUtil and then signals mFilter. The object also acts as a dialog cancel
 * listener, so cancelling that dialog drops the pending request by its tag.
 */
package com.norrorix.education.store.utils.thread.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查询课程类型
public class QueryLessonTypeThread implements DialogInterface.OnCancelListener{

    /**
     * Built per instance from the class name plus the creation time in milliseconds, so cancelling
     * by this tag stops only the requests made by this object.
     */
    private final String mTAG = QueryLessonTypeThread.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Must be an Activity, because both callbacks cast it to one to check whether the page is
     * finishing.
     */
    private Context mContext;
    private FilterListener mFilter;
    private int mType;

    public QueryLessonTypeThread(Context context ,FilterListener filter ,int type){
        this.mContext = context;
        this.mFilter = filter;
        this.mType = type;
    }

    /**
     * typeList belongs to the caller and is filled only on the success path inside the response
     * callback; on any error this code leaves it as it was.
     */
    public void start(final ArrayList<LessonTypeInfo> typeList){
        HashMap<String,String> params = Util.getMap(mContext);
        params.put("c","Lesson");
        // mType 2, 3 and 4 all use QueryLessonType and differ only in parentid, and 5 uses
        // QueryLessonThirdType with a thirdtypeid; any other value sends only c=Lesson plus the
        // common parameters from Util.getMap.
        if (mType == 2){
            params.put("a","QueryLessonType");
            params.put("parentid","1");
        }else if (mType == 3){
            params.put("a","QueryLessonType");
            params.put("parentid","2");
        }else if (mType == 4){
            params.put("a","QueryLessonType");
            params.put("parentid","7");
        }else if (mType == 5){
            params.put("a","QueryLessonThirdType");
            params.put("thirdtypeid","1");
        }
        OkHttpUtils.get()
                .url("http://api.learnhub.example:8081/indexapp.php")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Returns without showing anything once the page is gone or finishing.
                        if (mContext==null || ((Activity)mContext).isFinishing()){
                            return ;
                        }
                        Util.toastMessage(mContext, e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext==null || ((Activity)mContext).isFinishing()){
                            return ;
                        }
                        // getBoolean and getInt throw JSONException when a key is missing, so a
                        // reply without success or code ends in the catch and is shown as a toast.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int code = jsonObject.getInt("code");
                            // Both values must pass: success true with code 500, or code 200 with
                            // success false, shows the server's msg and leaves typeList untouched.
                            if (!success || code != 200){
                                Util.toastMessage(mContext, jsonObject.getString("msg"));
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            JsonDataUtil.getIntance().jsonLessonTypeData(mContext, jsonArray, typeList, mType);
                            // Called only after typeList is filled, with the same mType so the
                            // listener can tell which query finished; the second argument is
                            // always 1 here.
                            mFilter.twoIntFilter(mType, 1);
                        } catch (JSONException e) {
                            Util.toastMessage(mContext, e.toString());
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog this object is registered on is cancelled; only requests carrying
        // this object's tag are dropped.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }


}
