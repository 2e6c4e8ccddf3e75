/*
 * Sends a lesson comment to the server and reports the outcome to the caller. The constructor
 * stores the comment data and looks up the logged-in user, whose avatar and name go into the
 * request. submit then posts the parameters asynchronously. The anonymous HttpCallback either
 * hands position back through CommentCallback or shows the server or parse error. The context must
 * be an Activity, since both callbacks cast it to check isFinishing, and the class also acts as a
 * dialog cancel listener that cancels outstanding requests.
 */
package com.norrorix.education.store.thread.comment;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.CommentInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.CommentCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className：AddCommentTask
 * @describe：添加课程评论
 */
public class AddCommentTask implements DialogInterface.OnCancelListener{
    /**
     * Built once when the class loads, so every instance shares the same tag value.
     */
    public  final static String REQUEST_TAG = AddCommentTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private CommentCallback callback;

    private UserInfo userInfo=new UserInfo();
    private String lessonId="",rid="",content="";
    private float score;
    private int position;

    public AddCommentTask(Context context,CommentCallback callback,String rid,String lessonId,String content,float score,int position){
        this.context=context;
        this.callback=callback;
        this.rid=rid;
        this.lessonId=lessonId;
        this.content=content;
        this.score=score;
        this.position=position;
        // submit reads mAvatarImage and mName from this object, so the logged-in user must be
        // found here before submit is called.
        this.userInfo=UserDao.getInstance(context).findUser(StoreUtils.getLoginUid(context));
    }

    public void submit(){
        HashMap<String, String> mAPIParams = StoreUtils.buildBaseParams(context);
        mAPIParams.put("c", "Comment");
        mAPIParams.put("a", "AddLessonComment");
        mAPIParams.put("rid", rid);
        mAPIParams.put("lessonid", lessonId);
        // The float is sent in Java's default text form, e.g. 4.5f becomes "4.5" and 4f becomes
        // "4.0".
        mAPIParams.put("score", String.valueOf(score));
        mAPIParams.put("faceimg",userInfo.mAvatarImage);
        // Content and nickname are free text and go through UrlCodec; the ids, score and avatar
        // are sent unencoded.
        mAPIParams.put("content", UrlCodec.encode(content));
        mAPIParams.put("nickname",UrlCodec.encode(userInfo.mName));

        HttpClient.post().url("http://api.example:8081/indexapp.php").params(mAPIParams).tag(REQUEST_TAG).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object obj) {
                this.handleResponse((String) obj);
            }

            public void handleResponse(String result) {
                // Drops any text before the first "{". A body with no "{" is kept whole, so
                // parsing it fails in the catch below.
                String jsonresult = result.substring(Math.max(0, result.indexOf("{"))).trim();
                // Responses that arrive after the Activity starts finishing are dropped, so no
                // dialog is shown on a closing screen.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(jsonresult);
                    boolean flag = response.getBoolean("success");
                    if (flag) {
                        // The callback receives a fresh, empty CommentInfo rather than one built
                        // from the response.
                        callback.onCommentItemChanged(position, new CommentInfo());
                    } else {
                        StoreUtils.showLoadingDialog(context, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                StoreUtils.showLoadingDialog(context, e.toString());
            }
        });
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Calls cancelAll on the application's request manager; REQUEST_TAG is not passed here.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
