/*
 * Lets a user fill in a profile and save it. Choosing identity 1 adds a second set of fields,
 * which fill a TeacherInfo alongside the UserInfo passed in through start4. Taps become handler
 * messages that open popups, input dialogs or pickers. Their results come back through the
 * listener callbacks, which mostly copy the chosen text into the matching TextView. Saving reads
 * those TextViews back, may upload the avatar, updates the user and, for identity 1, also updates
 * the teacher record, then stores the login locally and closes. A province-city list is parsed
 * from an asset on a worker thread and handed back to the main thread through the handler.
 */
package com.norrorix.education.store.a.user;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.CertificateBean;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.JsonBean;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.thread.login.AddRoomLessonThread;
import com.norrorix.education.store.thread.login.UploadHeadImgThread;
import com.norrorix.education.store.thread.request2.TeacherInfoUpdater;
import com.norrorix.education.store.thread.request2.UserInfoUpdater;
import com.norrorix.education.store.thread.teacher.TeacherCertificateLabelTask;
import com.norrorix.education.store.thread.teacher.TeacherLabelTask;
import com.norrorix.education.store.utils.AssetReader;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.OnEditResultListener;
import com.norrorix.education.store.utils.filter.OnIntroduceClickListener;
import com.norrorix.education.store.utils.filter.TeacherListener;
import com.norrorix.education.store.view.popup.GenderPopup;
import com.norrorix.education.store.view.popup.IdentityPopup;
import com.norrorix.education.store.view.popup.RecordPickerPopup;
import com.norrorix.education.store.view.popup.TwoLevelTypePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the listener interfaces so each popup, dialog and worker can report back to this
 * activity; the flag argument they pass tells the callback which field the result belongs to.
 */
public class UserPerfectActivity extends BaseActivity implements View.OnClickListener,FilterListener,TeacherListener,OnEditResultListener,CatalogCallback,
		OnIntroduceClickListener{
	private RelativeLayout backView,operateView;
	private ImageView userImg;
	private LinearLayout mainView,headView,sexView,nameView,passwordView,identityView,realNameView,zoneView,teachTypeView,workTimeView,
			recordView,schoolView,introduceView,certificateView,labelView,undergraduateView;
	/**
	 * Set in getIntentData and cleared in onDestroy; the handler, popups and worker threads use it
	 * as the Context and callback target, so it is null before setup and after destruction.
	 */
	public static UserPerfectActivity instance;
	private TextView operateText,titleText,sexText,nameText,phoneText,passwordText,identityText,realNameText,zoneText,teachTypeText,workTimeText,
			recordText,schoolText,introduceText,certificateText,labelText,undergraduateText,wxText,lessonNameText,nameTagText;
	private LinearLayout otherView,lessonNameView,wxView;
	private File avatarFile;
	/**
	 * Replaced by the intent extra in getIntentData and again by the server's copy in
	 * onUserInfoUpdated; submitProfile writes the edited fields into it just before saving.
	 */
	private UserInfo userInfo=new UserInfo();
	/**
	 * Filled only when identity is 1: text fields come from the TextViews in submitProfile, while
	 * type ids, label, certificate and introduction come straight from their callbacks.
	 */
	private TeacherInfo teacherInfo=new TeacherInfo();
	/**
	 * Created anew by each submitProfile and handed to the updater threads, so msgUpdateUser and
	 * msgCheckCertificate must only run after a save has started.
	 */
	private WaitDialog loadingDialog;
	/**
	 * Kept as a field because the custom layout's buttons, wired inside the builder call, need the
	 * picker after build returns.
	 */
	private TimePickerView timePicker;
	
	//教师类型设置相关属性
    private IdentityPopup identityPopup;
    private ArrayList<TypeInfo> typeList = new ArrayList<TypeInfo>();//教学系列
    /**
     * Three aligned levels for the region picker: options2Items.get(i) holds the city names of
     * province i and options3Items.get(i).get(c) the areas of city c. Empty means not loaded yet;
     * loadCityData replaces all three together on the main thread.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<JsonBean>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Indexes of the chosen first-level type and its child within typeList, set by onTypeSelected;
     * -1 until a choice is made.
     */
    private int firstType = -1,schoolChildType = -1;//教学系列

    /**
     * Each constant serves as a Message.what and as the flag popups and dialogs pass back;
     * msgIntroduce, msgLabel, msgCertificate and msgPhone are also request codes matched in
     * onActivityResult. These channels are separate, so sharing values across them does not
     * collide.
     */
    private final int msgSex=0,msgName=1,msgPhone=3,msgSave=4,msgUploadAvatar=5,msgUpdateUser=6,msgPickAvatar=7,msgShowAvatar=8,msgPassword=9,msgIdentity=10,msgIntroduce=11,msgLessonNameInput=12,
            msgWxInput=13,msgCheckCertificate=14,msgRealName=15,msgZone=16,msgLabel=17,msgEducation=18,msgSchool=19,msgCertificate=20,msgTeachType=21,msgLoadCity=22,msgUndergraduate=23;
	/**
	 * Created on the main thread, so its cases and any Runnable posted to it run there;
	 * loadCityData relies on this to hand its lists back.
	 */
	private Handler handler=new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgSex:
				showSexPopup();
				break;
			case msgName:
				showNameInput();
				break;
			case msgSave:
				// Identity 1 never uploads, since twoIntFilter hides its avatar row, and without a
				// file there is nothing to send; both go straight to the user update.
				if (avatarFile==null||userInfo.mIdentity==1) {
					handler.sendEmptyMessage(msgUpdateUser);
				}else{
					// The upload reports the stored file name through oneIntOneString with
					// msgUploadAvatar, which fills the avatar fields and then sends msgUpdateUser.
					new UploadHeadImgThread(instance, instance, null,avatarFile,userInfo.mUserId, msgUploadAvatar).upload();
				}
				break;
			case msgUpdateUser:
                // The password is read from its TextView here rather than kept in userInfo; the
                // result arrives in onUserInfoUpdated.
                new UserInfoUpdater(instance, instance, userInfo, passwordText.getText().toString(), StoreUtils.getFirstLoginUid(instance), loadingDialog).updateUserWithRole("1");
				break;
			case msgPickAvatar:
                // Resets a stored preference to 0 before opening the image chooser; the picked
                // file comes back through setAvatarFile.
                PreferenceUtils.getInstance().putInt(instance, "Norrorix_SingleImg", 0);
                ImageCategoryActivity.start(instance, DiyInfo.CHOOSE_USER_COVER_IMG);
				break;
			case msgShowAvatar:
				@SuppressWarnings("static-access")
				Bitmap bitmap=BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
				userImg.setImageBitmap(bitmap);
				break;
			case msgPassword:
            	showPasswordInput();
            	break;
			case msgIdentity:
				showIdentityPopup();
				break;
			case msgLessonNameInput:
				showLessonNameInput();
				break;
			case msgWxInput:
				showWxInput();
				break;
			case msgRealName:
				showRealNameInput();
				break;
			case msgZone:
                // Any empty level means the data isn't ready, so instead of showing a picker over
                // empty lists, a load is requested with arg1 set; that load reopens this case once
                // the lists arrive.
                if (options1Items.size() == 0 || options2Items.size() == 0 || options3Items.size() == 0) {
                    Message cityMsg = new Message();
                    cityMsg.what = msgLoadCity;
                    // arg1 equal to msgLoadCity marks a load requested by a tap; the preload from
                    // loadUserInfo uses sendEmptyMessage, so its arg1 is 0 and no picker opens.
                    cityMsg.arg1 = msgLoadCity;
                    handler.sendMessage(cityMsg);
                } else {
                    showCityPicker();
                }
				break;
			case msgEducation:
				showEducationPopup();
				break;
			case msgSchool:
				showSchoolInput();
				break;
			case msgUndergraduate:
				showUndergraduateInput();
				break;
			case msgTeachType:
				showTeachTypePopup();
				break;
			case msgLoadCity:
                if (options1Items.size() == 0 || options2Items.size() == 0 || options3Items.size() == 0) {
                    // The fields are cleared here on the main thread; the worker builds fresh
                    // lists locally and swaps them in later, so it never touches these fields
                    // itself.
                    options1Items.clear();
                    options2Items.clear();
                    options3Items.clear();
                    // the message is recycled once handled, so read the flag now
                    final boolean showCityPicker = msg.arg1 == msgLoadCity;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadCityData(showCityPicker);
                        }
                    }).start();
                }
                break;
               // Reached only from onUserInfoUpdated for identity 1; it reads the certificate JSON
               // held in teacherInfo, parsing each element with fastjson into a CertificateBean
               // and checking its id.
               case msgCheckCertificate://完善信息
                    try {
                        JSONArray mJsonArray = new JSONArray(teacherInfo.mCertificate);
                        int mSize=mJsonArray.length();
                        int flag= 0;
                        for (int i = 0; i < mSize; i++) {
                            CertificateBean certificateBean=JSON.parseObject(mJsonArray.get(i).toString(),CertificateBean.class);
                            String type=certificateBean.getId();
                            if(type.equals("1")){
                                 if(certificateBean.getList().size()>0)
                                    flag = flag|1;
                            }
                            if(type.equals("3")){
                                if(certificateBean.getList().size()>0)
                                    flag= flag|2;
                            }

                        }

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Runs even when the JSON fails to parse, so a teacher's save always goes on to
                    // the teacher details; onTeacherInfoSaved then finishes it.
                    loadingDialog.dismiss();
                      // The result comes back through onTeacherInfoSaved, which finishes the save.
                      new TeacherInfoUpdater(instance, instance, teacherInfo, loadingDialog).updateRoomTeacherInfo();
                   break;
                default:break;
			}
		}
	};
	/**
	 * Returns the live instance, or null before getIntentData and after onDestroy.
	 */
	public static UserPerfectActivity getInstance(){
		return instance;
	}
	@Override
	protected int layoutView() {
		return R.layout.activity_user_perfect;
	}
	/**
	 * The UserInfo goes in under the key getIntentData reads back, so the two keys must stay the
	 * same.
	 */
	public static void start4(Context context,UserInfo userInfo) {
		Intent intent = new Intent(context, UserPerfectActivity.class);
		intent.putExtra("mUserInfo", userInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Filling the rows only on first creation keeps restored state from being overwritten; on
        // a restore the region preload is skipped too, so msgZone loads it on demand.
        if (savedInstanceState == null) {
            loadUserInfo();
        }
	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so getInstance callers don't reach a destroyed activity.
        instance = null;
    }

    @Override
	public void getIntentData() {
		// initUI passes instance to ContextCompat.getColor, so this assignment must happen before
		// initUI.
		instance=this;
		// The cast expects the extra put by start4, so the activity must be started through start4
		// or with an equivalent extra.
		userInfo=(UserInfo) getIntent().getSerializableExtra("mUserInfo");
	}
	@Override
	public void initUI() {
        mainView = (LinearLayout) findViewById(R.id.main);
		userImg=(ImageView) findViewById(R.id.user_img);
		backView=(RelativeLayout) findViewById(R.id.back_view);
		operateView=(RelativeLayout) findViewById(R.id.operate_view);
		operateText=(TextView) findViewById(R.id.operate_text);
		titleText=(TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_personal_set_str);
		operateText.setText(R.string.jm_save_str);
		operateText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_blue));
		operateView.setVisibility(View.VISIBLE);
		sexText=(TextView) findViewById(R.id.sex_text);
		nameText=(TextView) findViewById(R.id.name_text);
        //公开姓名部分
        nameTagText = (TextView) findViewById(R.id.tv_name_tag);
		phoneText=(TextView) findViewById(R.id.phone_text);
		passwordText=(TextView) findViewById(R.id.password_text);
		identityText=(TextView) findViewById(R.id.identity_text);
		realNameText=(TextView) findViewById(R.id.realname_text);
		headView=(LinearLayout) findViewById(R.id.head_view);
		sexView=(LinearLayout) findViewById(R.id.sex_view);
		nameView=(LinearLayout) findViewById(R.id.name_view);
		passwordView=(LinearLayout) findViewById(R.id.password_view);
		identityView=(LinearLayout) findViewById(R.id.identity_view);
		realNameView=(LinearLayout) findViewById(R.id.realname_view);
		otherView=(LinearLayout) findViewById(R.id.other_view);
		// Starts hidden; twoIntFilter shows it only when identity 1 is chosen.
		otherView.setVisibility(View.GONE);
		lessonNameView=(LinearLayout) findViewById(R.id.lessonname_view);
		wxView=(LinearLayout) findViewById(R.id.wx_view);
		lessonNameText=(TextView) findViewById(R.id.lessonname_text);
		wxText=(TextView) findViewById(R.id.wx_text);
		zoneView=(LinearLayout) findViewById(R.id.zone_view);
		zoneText=(TextView) findViewById(R.id.zone_text);
		teachTypeView=(LinearLayout) findViewById(R.id.teachtype_view);
		teachTypeText=(TextView) findViewById(R.id.teachtype_text);
		workTimeView=(LinearLayout) findViewById(R.id.worktime_view);
		workTimeText=(TextView) findViewById(R.id.worktime_text);
		recordView=(LinearLayout) findViewById(R.id.record_view);
		recordText=(TextView) findViewById(R.id.record_text);
		schoolView=(LinearLayout) findViewById(R.id.school_view);
		schoolText=(TextView) findViewById(R.id.school_text);
		introduceView=(LinearLayout) findViewById(R.id.introduce_view);
		introduceText=(TextView) findViewById(R.id.introduce_text);
		certificateView=(LinearLayout) findViewById(R.id.certificate_view);
		certificateText=(TextView) findViewById(R.id.certificate_text);
		labelView=(LinearLayout) findViewById(R.id.label_view);
		labelText=(TextView) findViewById(R.id.label_text);
		undergraduateView=(LinearLayout) findViewById(R.id.undergraduateschool_view);
		undergraduateText=(TextView) findViewById(R.id.undergraduateschool_text);
	}

	@Override
	public void addEventListener() {
		// All rows share onClick, which dispatches on the view id.
		backView.setOnClickListener(this);
		wxView.setOnClickListener(this);
		lessonNameView.setOnClickListener(this);
		headView.setOnClickListener(this);
		sexView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		operateView.setOnClickListener(this);
		identityView.setOnClickListener(this);
		passwordView.setOnClickListener(this);
		realNameView.setOnClickListener(this);
		zoneView.setOnClickListener(this);
		teachTypeView.setOnClickListener(this);
		workTimeView.setOnClickListener(this);
		introduceView.setOnClickListener(this);
		recordView.setOnClickListener(this);
		schoolView.setOnClickListener(this);
		certificateView.setOnClickListener(this);
		labelView.setOnClickListener(this);
		undergraduateView.setOnClickListener(this);
	}
	
	/**
	 * Shows the avatar, name, sex and phone from the intent's UserInfo; a blank phone shows the
	 * placeholder text instead.
	 */
	private void loadUserInfo(){
		ImageLoader.getInstance().displayImage(userInfo.mAvatarImagePath, userImg);//头像
		nameText.setText(userInfo.mName);
		sexText.setText(userInfo.mSex);
		phoneText.setText(StoreUtils.isBlank(userInfo.mPhone)?"未设置":userInfo.mPhone);
        // Preloads the region data without opening the picker, since sendEmptyMessage leaves arg1
        // at 0.
        handler.sendEmptyMessage(msgLoadCity);
	}
	
	/**
	 * Stores the chosen file for the later upload and posts msgShowAvatar, so the preview is
	 * decoded and drawn on the main thread.
	 */
	public void setAvatarFile(File avatarFile) {
		this.avatarFile = avatarFile;
		handler.sendEmptyMessage(msgShowAvatar);
	}

	/**
	 * The popup reports the chosen level through oneIntOneString with msgEducation.
	 */
	private void showEducationPopup(){
		RecordPickerPopup educationPopup=new RecordPickerPopup(this, this, msgEducation);
		educationPopup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}
	
	private void showSchoolInput(){
		// Each input dialog starts with the row's current text and returns its entry through
		// oneIntOneString with the flag given here.
		InputNameDialog inputSchoolDialog=new InputNameDialog(this, this, true, schoolText.getText().toString(), msgSchool,R.string.jm_please_set_graduate_institutions_str);
	}
	
	private void showSexPopup(){
		GenderPopup sexPopup=new GenderPopup(instance, this, msgSex);
		sexPopup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	private void showNameInput(){
		InputNameDialog inputNameDialog=new InputNameDialog(this, this, true, nameText.getText().toString(), msgName,R.string.jm_please_set_your_name_str);
	}
	
	private void showRealNameInput(){
		InputNameDialog inputRealNameDialog=new InputNameDialog(this, this, true, realNameText.getText().toString(), msgRealName,R.string.jm_please_set_public_name_str);
	}
	
	private void showPasswordInput(){
		InputNameDialog inputNameDialog=new InputNameDialog(this, this, true, passwordText.getText().toString(), msgPassword,R.string.jm_please_enter_password_code);
	}
	
	private void showLessonNameInput(){
		InputNameDialog inputNameDialog=new InputNameDialog(this, this, true, lessonNameText.getText().toString(), msgLessonNameInput,R.string.jm_hint36_str);
	}
	
	private void showWxInput(){
		InputNameDialog inputNameDialog=new InputNameDialog(this, this, true, wxText.getText().toString(), msgWxInput,R.string.jm_please_enter_wx_acount_code);
	}
    private void showUndergraduateInput() {
        InputNameDialog inputNameDialog = new InputNameDialog(this, this, true, undergraduateText.getText().toString(), msgUndergraduate, R.string.jm_please_set_undergraduate_graduate_institutions_str);
    }

    private void showIdentityPopup() {
        // Passes the current identity so the popup can start from it; the choice returns through
        // twoIntFilter.
        identityPopup = new IdentityPopup(instance, this, msgIdentity, userInfo.mIdentity);
        identityPopup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Validates by identity, copies the visible fields into teacherInfo and userInfo, then starts
     * the save chain with msgSave; any failed check shows a toast and returns before the dialog is
     * created.
     */
    private void submitProfile() {
        if (userInfo.mIdentity != 1) {
            // For any identity other than 1 these four rows must be filled; if identity was never
            // chosen, identityText is empty and the check fails here.
            if (sexText.getText().toString().isEmpty() || nameText.getText().toString().isEmpty() || identityText.getText().toString().isEmpty() || passwordText.getText().toString().isEmpty()) {
               StoreUtils.showToast(instance,"信息不完整");
                return;
            }
            // Profiles other than identity 1 also need an avatar set through setAvatarFile.
            if (avatarFile == null) {
                StoreUtils.showToast(instance,"请选择头像");
                return;
            }
        }
        // Identity 1 skips the checks above and needs only a name and a teaching type; the other
        // teacher fields are copied as they are, empty or not.
        if(userInfo.mIdentity==1){
            teacherInfo.mTeacherRealName = realNameText.getText().toString();
            if (nameText.getText().toString().isEmpty()) {
                StoreUtils.showToastResId(instance, R.string.jm_please_set_public_name_str);
                return;
            } else {
                teacherInfo.mTeacherName = nameText.getText().toString();
            }
            teacherInfo.mSex = sexText.getText().toString();
            teacherInfo.mArea = zoneText.getText().toString();
            // The type text is set only by onTypeSelected, so this check also ensures typeId,
            // subTypeId and typeName are filled for AddRoomLessonThread later.
            if (teachTypeText.getText().toString().isEmpty()) {
                StoreUtils.showToastResId(instance, R.string.jm_please_choose_teach_type_str);
                return;
            } else {
                teacherInfo.mTypeName = teachTypeText.getText().toString();
            }
            teacherInfo.mTeacherAge = workTimeText.getText().toString();

            teacherInfo.mLessonList = lessonNameText.getText().toString();
            teacherInfo.mWeChat = wxText.getText().toString();
            teacherInfo.mEducation = recordText.getText().toString();
            teacherInfo.mGraduateSchool = schoolText.getText().toString();
            // The undergraduate row is visible only after a doctoral or master's education was
            // chosen, so a value left from an earlier choice is cleared rather than sent.
            if(undergraduateView.getVisibility()==View.VISIBLE){
                teacherInfo.mUndergraduateGraduateSchool = undergraduateText.getText().toString();
            }else{
                teacherInfo.mUndergraduateGraduateSchool="";
            }

        }
        // A new dialog is built for each save and kept in the field, where msgUpdateUser and
        // msgCheckCertificate pick it up.
        loadingDialog = new WaitDialog(instance);
        loadingDialog.setMessage("正在处理中");
        loadingDialog.setCancelable(true);
            // These run for every identity, so a teacher's userInfo also carries the name, sex,
            // phone and WeChat text.
            userInfo.mSex = sexText.getText().toString();
            userInfo.mName = nameText.getText().toString();
            userInfo.mWxName = nameText.getText().toString();//昵称默认与用户名相同
            userInfo.mPhone = phoneText.getText().toString();
            userInfo.mWeChat = wxText.getText().toString();
            // Going through the handler keeps the upload decision in one place, the msgSave case.
            handler.sendEmptyMessage(msgSave);
    }

    /**
     * Only the first two levels go to the picker, so the result reads province-city. For example,
     * options1 0 and option2 2 give options1Items.get(0)'s text, a dash, then
     * options2Items.get(0).get(2). It must only be shown once the lists are loaded, which the
     * msgZone case ensures.
     */
    private void showCityPicker(){
        //选项选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + "-" + options2Items.get(options1).get(option2);
                zoneText.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(0xffc0c0c0)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }
    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped, which keeps the same popup or save from
        // starting twice.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                submitProfile();
                break;
            case R.id.sex_view:
                handler.sendEmptyMessage(msgSex);
                break;
            case R.id.name_view:
                handler.sendEmptyMessage(msgName);
                break;
            case R.id.lessonname_view:
                handler.sendEmptyMessage(msgLessonNameInput);
                break;
            case R.id.wx_view:
                handler.sendEmptyMessage(msgWxInput);
                break;

            case R.id.password_view:
                handler.sendEmptyMessage(msgPassword);
                break;
            case R.id.identity_view:
                handler.sendEmptyMessage(msgIdentity);
                break;
            case R.id.head_view:
                handler.sendEmptyMessage(msgPickAvatar);
                break;
            case R.id.realname_view:
                handler.sendEmptyMessage(msgRealName);
                break;
            case R.id.zone_view:
                handler.sendEmptyMessage(msgZone);
                break;
            case R.id.teachtype_view:
                handler.sendEmptyMessage(msgTeachType);
                break;
            case R.id.worktime_view:
                // The work-time picker is built directly, without a handler message.
                showWorkTimePicker();
                break;
            case R.id.record_view:
                handler.sendEmptyMessage(msgEducation);
                break;
            case R.id.school_view:
                handler.sendEmptyMessage(msgSchool);
                break;
            case R.id.introduce_view:
                // msgIntroduce is the request code; the result lands in onActivityResult.
                GraphicPresentationActivity.start(this,msgIntroduce,teacherInfo.mIntroduceInfos);
                break;
            case R.id.certificate_view:
                // msgCertificate and msgLabel are the codes onActivityResult matches to store the
                // certificate JSON and the label text.
                new TeacherCertificateLabelTask(instance, teacherInfo, msgCertificate).submit();
                break;
            case R.id.label_view:
                new TeacherLabelTask(instance, teacherInfo, msgLabel).loadLabels();
                break;
            case R.id.undergraduateschool_view:
                handler.sendEmptyMessage(msgUndergraduate);
                break;
                default:break;
        }
    }

    /**
     * Passes the stored typeList, empty at first; onTypeSelected receives the full list back and
     * keeps it for the next opening.
     */
    private void showTeachTypePopup() {
        TwoLevelTypePopup teacherTypePopup = new TwoLevelTypePopup(instance, this, typeList);
        teacherTypePopup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Lets the user pick a year, month and day between a fixed start and today, and writes the
     * choice to the work-time row in year-month-day form.
     */
    private void showWorkTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1949, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                workTimeText.setText(formatDate(date));
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        //自定义布局中的控件初始化及事件处理
                        final TextView ivSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);

                        // returnData makes the picker call onTimeSelect with the shown date before
                        // it closes; the cancel button only closes, so the row keeps its old text.
                        ivSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.returnData();
                                timePicker.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });

                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(0xffc0c0c0)
                .build();
        timePicker.show();
    }

    /**
     * 格式化打印出日期
     */
    private String formatDate(Date date) {//格式化输出时间
        // Pads month and day to two digits. Calendar.MONTH is zero-based, so a MONTH of 2 and a
        // day of 7 end in -03-07.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "-" + (month > 9 ? month : "0" + month) + "-" + (day > 9 ? day : "0" + day);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so every field keeps its value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case msgPhone:
                Bundle bundle = data.getExtras();
                String phone = bundle.getString("mPhone");
                phoneText.setText(phone);
                break;
            case msgLabel://标签
                teacherInfo.mLabel = data.getStringExtra("mLabel");
                labelText.setText(teacherInfo.mLabel);
                break;
            case msgCertificate:
                // Only stored here; msgCheckCertificate reads it during the save.
                teacherInfo.mCertificate = data.getStringExtra("mCertificate");
                break;
            case msgIntroduce:
                // The raw cast accepts whatever list the introduction screen returned; the row
                // text only marks the introduction as filled in.
                teacherInfo.mIntroduceInfos = (ArrayList) data.getSerializableExtra("mIntroduceInfos");
                teacherInfo.mIntroduce = data.getStringExtra("mIntroduce");
                introduceText.setText(R.string.jm_perfecte_str);
                break;
                default:break;
            }
        }
    }

    @Override
	public void oneIntOneString(int flag,String str) {
        switch (flag) {
            case msgSex:
                if (!StoreUtils.isBlank(str)) {
                    sexText.setText(str);
                }
            break;
            case msgName:
                if (!StoreUtils.isBlank(str)) {
                    nameText.setText(str);
                }
            break;
            case msgLessonNameInput:
                if (!StoreUtils.isBlank(str)) {
                    lessonNameText.setText(str);
                }
                break;
            case msgWxInput:
                if (!StoreUtils.isBlank(str)) {
                    wxText.setText(str);
                }
                break;
            case msgUndergraduate:
                if (!StoreUtils.isBlank(str)) {
                    undergraduateText.setText(str);
                }
                break;
            case msgPassword:
                if (!StoreUtils.isBlank(str)) {
                    passwordText.setText(str);
                }
                break;
            case msgRealName:
                if (!StoreUtils.isBlank(str)) {
                    realNameText.setText(str);
                }
                break;
            case msgSchool:
                if (!StoreUtils.isBlank(str)) {
                    schoolText.setText(str);
                }
                break;
            case msgEducation:
                if (!StoreUtils.isBlank(str)) {
                    recordText.setText(str);
                    // Only these two values show the undergraduate row, and submitProfile reads
                    // that row only while it is visible.
                    if(str.equals("博士")||str.equals("硕士")){
                        undergraduateView.setVisibility(View.VISIBLE);
                    }else{
                        undergraduateView.setVisibility(View.GONE);
                    }
                }
                break;
            // End of the avatar upload: the returned name goes to both records, the display path
            // becomes the prefix plus that name, and the save continues with the user update.
            // Unlike the other cases, this one has no blank check.
            case msgUploadAvatar:
                userInfo.mAvatarImage=str;
                teacherInfo.mFaceimgName = str;
                userInfo.mAvatarImagePath=userInfo.mAvatarImagePre+str;
                handler.sendEmptyMessage(msgUpdateUser);
                break;
            default:break;
        }
    }

    @Override
    public void twoIntFilter(int flag, int type) {
        switch (flag) {
        case msgIdentity:
            userInfo.mIdentity = type;
            identityText.setText(type == 1 ? R.string.jm_i_am_teacher_str : R.string.jm_i_am_student_str);
            // Identity 1 shows the teacher rows and the teaching type, hides sex and avatar, and
            // changes the name label; any other value reverses all of that.
            otherView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
            sexView.setVisibility(type==1? View.GONE:View.VISIBLE);
            headView.setVisibility(type==1? View.GONE:View.VISIBLE);
            nameTagText.setText(type == 1 ? "公开姓名" : "我的名字");
            teachTypeView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
            break;
        case msgIntroduce:
            GraphicPresentationActivity.start(this,msgIntroduce,teacherInfo.mIntroduceInfos);
            break;
            default:
                break;
        }
    }

    @Override
    public void onTypeSelected(int position, int index, int teachType, ArrayList<TypeInfo> typeList) {
        firstType = position;
        schoolChildType = index;
        this.typeList = typeList;
        teacherInfo.mMainType = this.typeList.get(firstType).mTypeId;
        teacherInfo.mSubtype = this.typeList.get(firstType).mTypes.get(schoolChildType).mTypeId;
        teachTypeText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_black));
        teachTypeText.setText(this.typeList.get(firstType).mTypeName + "/" + typeList.get(firstType).mTypes.get(schoolChildType).mTypeName);
        // typeName keeps the trimmed main/sub text shown in the row.
        typeName=teachTypeText.getText().toString().trim();
        typeId=this.typeList.get(firstType).mTypeId;
        subTypeId=this.typeList.get(firstType).mTypes.get(schoolChildType).mTypeId;
    }

    /**
     * Set only by onTypeSelected; read in onProfileSaved for identity 1.
     */
    int typeId,subTypeId;
    String typeName;
    @Override
    public void onUserInfoUpdated(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo.mIdentity == 1) {
            handler.sendEmptyMessage(msgCheckCertificate);
        } else {
            onProfileSaved();
        }
    }

    /**
     * Runs on a worker thread: reads area.json, builds the three levels in local lists, and posts
     * them back so the fields change only on the main thread.
     */
    private void loadCityData(final boolean showCityPicker) {
        String JsonData = new AssetReader().readAsset(this, "area.json");//获取assets目录下的json文件数据
        final ArrayList<JsonBean> jsonBean = parseJsonBeans(JsonData);//转成实体

        final ArrayList<ArrayList<String>> cityItems = new ArrayList<ArrayList<String>>();
        final ArrayList<ArrayList<ArrayList<String>>> areaItems = new ArrayList<ArrayList<ArrayList<String>>>();
        // For province i and city c, the city name goes to cityItems.get(i) and its areas to
        // areaItems.get(i).get(c), keeping the indexes aligned for the picker.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }

                Province_AreaList.add(City_AreaList);//添加该省所有地区数据

            }

            /**
             * 添加城市数据
             */
            cityItems.add(CityList);
            /**
             * 添加地区数据
             */
            areaItems.add(Province_AreaList);


        }
        // The swap and the optional msgZone resend happen together on the main thread, so msgZone
        // then finds filled lists and shows the picker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                options1Items = jsonBean;
                options2Items = cityItems;
                options3Items = areaItems;
                if (showCityPicker) {
                    handler.sendEmptyMessage(msgZone);
                }
            }
        });
    }

    /**
     * Parses each array element into a JsonBean with Gson; on any failure it stops and returns
     * what was parsed so far, possibly an empty list.
     */
    public ArrayList<JsonBean> parseJsonBeans(String JsonData) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(JsonData);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject returns null for an element that isn't an object, and the
                // resulting exception ends the loop through the catch.
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        return detail;
    }

    @Override
    public void onTeacherInfoSaved(TeacherInfo teacherInfo) {
        userInfo.mHasOwnerRoom = 1;
        onProfileSaved();
    }

    /**
     * Shared end of both save paths: dismisses the dialog, stores the user and login data, closes
     * the login screen if it is open, refreshes the main screen and leaves.
     */
    private void onProfileSaved() {
        //保存数据
        StoreUtils.dismissWaitDialog(loadingDialog);
        // The stored record is the server's copy from onUserInfoUpdated, plus mHasOwnerRoom for
        // teachers.
        UserDao.getInstance(instance).saveUser(userInfo);
        StoreUtils.saveLoginUid(this, userInfo.mUserId);
        StoreUtils.setLoginUserName(this, userInfo.mName);

        // Stays true unless a login screen was still open; it is passed to
        // MainActivity.requestRefresh.
        boolean isAutoLogin = true;
        //finish之前的页面
        if (LoginsActivity.getInstance() != null) {
           LoginsActivity.getInstance().finish();
            isAutoLogin = false;
        }
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().requestRefresh(isAutoLogin,true,0);
        }
        //当前finish
        onBackPressed();
        Log.i("trh" + getClass().getSimpleName(), "lastAction: " );
        // For identity 1, adds a room lesson with the type chosen earlier and opens
        // SelectJoinOrCreateClassActivity with the user's name, using instance as the Context.
        if (userInfo.mIdentity == 1) {
            //添加数据至主页我的房间
            new AddRoomLessonThread(instance, typeId, subTypeId, typeName).addRoomLesson();
            SelectJoinOrCreateClassActivity.start(instance,userInfo.mName);
        }
    }


    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
