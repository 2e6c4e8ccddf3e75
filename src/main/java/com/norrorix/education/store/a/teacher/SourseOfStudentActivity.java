/*
 * Lets the logged-in user invite students by sharing a web page, and opens a student list on
 * request. The invite tap runs StudentShareUrlTask, which reports back through oneIntOneString
 * with the shareMode type and a JSON message. The handler loads "shareimage" with Glide as a
 * bitmap and, once it is ready, passes it with the URL-decoded title and content and the raw url
 * to WxShareHelper.shareWebpage. The static instance, set in getIntentData and cleared in
 * onDestroy, is the context for the task, Glide and the share.
 */
package com.norrorix.education.store.a.teacher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.thread.teacher.StudentShareUrlTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.CatalogCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SourseOfStudentActivity extends BaseActivity implements View.OnClickListener,CatalogCallback {
	
	public static SourseOfStudentActivity instance;
    private RelativeLayout backView;
    private TextView titleText,inviteText,selectText;
    /**
     * Replaced in getIntentData by the record UserDao finds for the login uid.
     */
    private UserInfo userInfo = new UserInfo();

    /**
     * A final int with a constant initialiser is a compile-time constant, so it can be a switch
     * case; the same value is given to StudentShareUrlTask and must come back as the callback
     * type.
     */
    private final int shareMode = 0;
    
    public static void start(Context context) 
	{
		context.startActivity(new Intent(context, SourseOfStudentActivity.class));
		StoreUtils.animateLeftIn(context);
	}

    public SourseOfStudentActivity() {
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_sourse_of_student;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) 
        {
        	  if (Build.VERSION.SDK_INT > 9) 
        	  {
                  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                  StrictMode.setThreadPolicy(policy);
              }
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
	protected void onPause() {
		super.onPause();
		
	}

    @Override
    public void getIntentData() {
        instance = this;
        userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));
        Log.i("trh", "   LoginCustomFilterm;: " + userInfo.mUserId);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);

        titleText = (TextView)findViewById(R.id.title_text);
        inviteText = (TextView)findViewById(R.id.invite_text);
        selectText = (TextView)findViewById(R.id.select_text);

        titleText.setText(R.string.jm_invite_student_str);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        selectText.setOnClickListener(this);
    }

    @Override
    public void oneIntOneString(int type, String message) {
    	switch (type) {
		case shareMode:
			try {
				// If the message is not valid JSON, the catch breaks and nothing is shared.
				final JSONObject jsonObject = new JSONObject(message);
				// Glide loads the image asynchronously; the share runs later in onResourceReady,
				// which reads the final jsonObject captured by the anonymous target.
				Glide.with(SourseOfStudentActivity.instance)
				.load(jsonObject.optString("shareimage"))
				.asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap share_bmp,
						GlideAnimation<? super Bitmap> glideAnimation) {
					// Only the title and content are URL-decoded; the url goes through as
					// received, with 0 as the last argument.
					WxShareHelper.getInstance().shareWebpage(
							SourseOfStudentActivity.instance,
							share_bmp,
							UrlCodec.decode(jsonObject.optString("title")),
							UrlCodec.decode(jsonObject.optString("sharecontent")),
							jsonObject.optString("url"),
							0);
					}
				});
				// Both the try and the catch end in break, so the shareMode case never falls
				// through into default.
				break;
			}  catch (JSONException e){
				break;
			}
		default:
			break;
		}
	}
    
    @Override
    public void onClick(View view) {
        if (StoreUtils.isFastDoubleClick())
            return;
        switch (view.getId()) 
        {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.invite_text:
            	// This activity is the callback, and shareMode is the type the result returns
            	// with.
            	new StudentShareUrlTask(instance, this, shareMode).submit();
                break;
            case R.id.select_text:
				 // Opens the student list screen with no extras.
				 SourseOfStudentListActivity.start(instance);
				break;
            default:
                break;
        }
    }
}
