/*
 * Fetches a list of lesson types from the server and hands it to a TypeLoadListener. load() starts
 * from the shared base parameters and picks the query action from type. It sends a tagged GET and,
 * on a success response with code 200, parses the "list" array into lessonTypes before calling
 * onTypesLoaded. Server messages and errors are shown as toasts. The class is also a dialog cancel
 * listener, so cancelling a progress dialog cancels this request through its tag.
 */
package com.norrorix.education.store.thread.lessontype;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.TypeLoadListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonTypeLoader implements DialogInterface.OnCancelListener
{
    /**
     * The timestamp suffix gives each loader its own tag, so onCancel cancels only this instance's
     * request and not requests from other loaders.
     */
    private final String TAG = LessonTypeLoader.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private TypeLoadListener callback;
    private LessonTypeInfo lessonType;
    private int type;
    /**
     * The response handler has the parser fill this list and then passes it to the listener.
     */
    private ArrayList<LessonTypeInfo> lessonTypes = new ArrayList<>();

    public LessonTypeLoader(Context context, TypeLoadListener callback, LessonTypeInfo lessonType, int type)
    {
        this.context = context;
        this.callback = callback;
        this.lessonType = lessonType;
        this.type = type;
    }

    public void load()
    {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "Lesson");
        // Type 6 queries third-level types under the fixed id "1". Type 7 queries the children of
        // lessonType.mMainType, so lessonType must be non-null for type 7. Any other type adds no
        // "a" action parameter.
        if (type == 6) {
            params.put("a", "QueryLessonThirdType");
            params.put("thirdtypeid", "1");
        } else if (type == 7) {
            params.put("a", "QueryLessonType");
            params.put("parentid", String.valueOf(lessonType.mMainType));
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
                // Nothing is shown or reported once the owning Activity is finishing. The cast
                // means context must be an Activity.
                if (context != null && !((Activity) context).isFinishing())
                {
                    try
                    {
                        JSONObject object = new JSONObject(data);
                        boolean success = object.getBoolean("success");
                        // Both conditions must hold: success true and code exactly 200. getBoolean
                        // and getInt throw JSONException when a key is missing, and the catch
                        // below then shows the exception text.
                        if (success && object.getInt("code") == 200)
                        {
                            JSONArray jsonArray = object.getJSONArray("list");
                            JsonParser.getInstance().parseLessonTypes(context, jsonArray, lessonTypes, type);
                            // The listener gets back the original type and lessonType so it can
                            // tell which query these results belong to.
                            callback.onTypesLoaded(type, lessonType, lessonTypes);
                        } else {
                            String msg = object.getString("msg");
                            StoreUtils.showToast(context, msg);
                        }
                    } catch (JSONException e)
                    {
                        StoreUtils.showToast(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e)
            {
                if (context != null && !((Activity) context).isFinishing())
                {
                    StoreUtils.showToast(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancels only the request tagged with this instance's TAG.
        HttpClient.getInstance().cancelTag(TAG);
    }
}
