/*
 * Asks the server to delete one lesson comment and, on success, passes the comment's two indices
 * back to the caller. The constructor stores the CommentInfo whose rid, lesson id and comment id
 * identify the comment. submit posts them asynchronously, and the HttpCallback either calls
 * twoIntFilter or shows the server's message or the error text. The context must be an Activity,
 * because its isFinishing state gates every reaction to the response.
 */
package com.norrorix.education.store.thread.comment;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.CommentInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className：DeleteCommentTask
 * @describe：删除课程评论
 */
public class DeleteCommentTask implements DialogInterface.OnCancelListener{
    public  final static String REQUEST_TAG = DeleteCommentTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private FilterListener callback;

    private CommentInfo commentInfo=new CommentInfo();

    /**
     * Neither index is sent to the server; both only come back to the listener, e.g. a task built
     * with 5 and 2 calls twoIntFilter(5, 2) on success.
     */
    private int position,subPosition;

    public DeleteCommentTask(Context context, FilterListener callback, CommentInfo commentInfo, int position, int subPosition){
        this.context=context;
        this.callback=callback;
        this.commentInfo=commentInfo;
        this.position=position;
        this.subPosition=subPosition;
    }

    public void submit(){
        HashMap<String, String> mAPIParams = StoreUtils.buildBaseParams(context);
        mAPIParams.put("c", "Comment");
        mAPIParams.put("a", "DeleteLessonComment");
        mAPIParams.put("rid", String.valueOf(commentInfo.mRid));
        mAPIParams.put("lessonid", String.valueOf(commentInfo.mLessonId));
        mAPIParams.put("commentid", String.valueOf(commentInfo.mCommentId));

        HttpClient.post().url("http://api.example:8081/indexapp.php").params(mAPIParams).tag(REQUEST_TAG).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object obj) {
                this.handleResponse((String) obj);
            }

            public void handleResponse(String result) {
                // Drops any text before the first "{". A body with no "{" is parsed whole,
                // so it fails inside the JSONException catch.
                int start = result.indexOf("{");
                String jsonresult = (start < 0 ? result : result.substring(start)).trim();
                // Checked after the body is trimmed but before parsing, so a finishing Activity
                // gets neither a callback nor a dialog.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(jsonresult);
                    boolean flag = response.getBoolean("success");
                    if (flag) {
                        callback.twoIntFilter(position,subPosition);
                    } else {
                        // A failed delete never reaches the listener; only the server's "msg" is
                        // shown, and a missing "msg" falls into the catch below.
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
        // Calls cancelAll on the application's request manager rather than passing REQUEST_TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
