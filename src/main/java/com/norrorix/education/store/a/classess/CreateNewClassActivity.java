/*
 * Screen that creates a new class or edits an existing one, keeping the data in one ClassInfo that
 * every step reads and writes. The class type is set on separate screens: the charge or audition
 * rows start SetChargingClassActivity or SetAuditionClassActivity for a result. onActivityResult
 * then takes back their ClassInfo and redraws the summary through setDemoType. The teaching mode
 * comes from ClassModeDialog through twoIntOneStringFilter. saveClass checks mode, name and type,
 * then sends the class through AddClassRequest when creating or ClassUpdateTask when editing, and
 * a newly added class comes back through onClassLoaded to be handed to ClassManagerActivity.
 */
package com.norrorix.education.store.a.classess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.thread.classes.AddClassRequest;
import com.norrorix.education.store.thread.classes.ClassUpdateTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ClassInfoCallback;
import com.norrorix.education.store.utils.filter.ClassInfoCallback2;
import com.norrorix.education.store.widget.mode.ClassModeDialog;

import java.util.ArrayList;

public class CreateNewClassActivity extends BaseActivity implements View.OnClickListener,ClassInfoCallback,ClassInfoCallback2 {

    /**
     * Static handle to the live screen, set in getIntentData and cleared in onDestroy; toasts, the
     * mode dialog and the request objects use it as their context.
     */
    public static CreateNewClassActivity instance;
    public static CreateNewClassActivity getInstance(){return instance;}
    private RelativeLayout backView;
    private TextView titleText,bottomView,chargeText,auditionText;
    private LinearLayout chargeView,auditionView,classModeView,introduceView,audMsgView,chaMsgView;
    private ImageView chargeImg,auditionImg;
    private EditText classNameEdit;
    private TextView modeNameText,audPriceText,chaTimeText,chaCountText,chaPriceText;

    private ClassInfo classInfo = new ClassInfo();//班级信息
    private ArrayList<ClassModeInfo> classModeList=new ArrayList<>();
    private int demoType = -1;//是否试听，点击试听还是正式 0表示正式，1表示试听
    private int	classModeId=0;//班级模式ID
    /**
     * Compared only with typeCreate: 0 means create, and any other value means edit, which turns
     * on the loading in loadClassInfo and the type locks in initUI and onClick.
     */
    private int fromType=0;//从新建还是修改界面
    private int	position=0;//修改或插入得到列表索引
    private final int requestCharge = 0;//设置收费班
    private final int requestAudition = 1;//设置试听班
    private final int requestIntroduce = 2;//图文介绍
    private final int typeCreate = 0;//新建班级

    /**
     * Opens the screen with a plain start, not for a result; lessonId travels as its own extra and
     * getIntentData writes it into the received ClassInfo, while position is only passed on to
     * ClassUpdateTask.
     */
    public static void start(Context context, ClassInfo classInfo, int lessonId, int position,int fromType) {
        Intent intent = new Intent(context, CreateNewClassActivity.class);
        intent.putExtra("mLessonId",lessonId);
        intent.putExtra("mPosition",position);
        intent.putExtra("mFromType",fromType);
        intent.putExtra("mClassInfo", classInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() { return R.layout.activity_create_class; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the views are filled from classInfo here; after recreation
        // onRestoreInstanceState does this instead, so it is skipped.
        if (savedInstanceState == null) {
            loadClassInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance=null;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // classModeId, demoType and the shown mode name and class name are saved with classInfo
        // and applied again after loadClassInfo.
        outState.putInt("mClassModeId",classModeId);
        outState.putInt("mDemoType",demoType);
        outState.putString("mModeName",modeNameText.getText().toString());
        outState.putString("mClassName",classNameEdit.getText().toString());
        outState.putSerializable("mClassInfo",classInfo);
        outState.putInt("mFromType",fromType);
        outState.putInt("mPosition",position);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //恢复数据
        fromType = savedInstanceState.getInt("mFromType", 0);
        position =savedInstanceState.getInt("mPosition", 0);
        classInfo = (ClassInfo)savedInstanceState.getSerializable("mClassInfo");
        //加载班级信息
        loadClassInfo();
        // Saved values are read after loadClassInfo, so the user's own choices override the mode
        // and type that loadClassInfo copied from classInfo in edit mode.
        classModeId = savedInstanceState.getInt("mClassModeId", classModeId);
        demoType = savedInstanceState.getInt("mDemoType", -1);
        // -1 means no type was chosen yet; it is left unset so saveClass still asks for one.
        if(demoType!=-1) setDemoType(demoType);
        modeNameText.setText(savedInstanceState.getString("mModeName", modeNameText.getText().toString()));
        classNameEdit.setText(savedInstanceState.getString("mClassName", classNameEdit.getText().toString()));
    }

    @Override
    public void getIntentData() {
        instance = this;
        // The passed ClassInfo must be present, since its lesson id is set straight away, and
        // initUI and loadClassInfo rely on it and on fromType.
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        classInfo.mLessonId =  getIntent().getIntExtra("mLessonId",0);
        position = getIntent().getIntExtra("mPosition",0);
        fromType = getIntent().getIntExtra("mFromType",0);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        chargeView = (LinearLayout) findViewById(R.id.charge_view);
        auditionView = (LinearLayout) findViewById(R.id.audition_view);
        classModeView = (LinearLayout) findViewById(R.id.classmode_view);
        introduceView = (LinearLayout) findViewById(R.id.introduce_view);
        audMsgView = (LinearLayout) findViewById(R.id.audmsg_view);
        chaMsgView = (LinearLayout) findViewById(R.id.chamsg_view);
        audPriceText = (TextView) findViewById(R.id.audprice_text);
        chaTimeText = (TextView) findViewById(R.id.chatime_text);
        chaCountText = (TextView) findViewById(R.id.chacount_text);
        chaPriceText = (TextView) findViewById(R.id.chaprice_text);
        chargeImg = (ImageView) findViewById(R.id.charge_img);
        auditionImg = (ImageView) findViewById(R.id.audition_img);
        classNameEdit = (EditText) findViewById(R.id.classname_edit);
        modeNameText = (TextView) findViewById(R.id.modename_text);
        bottomView = (TextView) findViewById(R.id.bottom_view);
        chargeText = (TextView) findViewById(R.id.charge_text);
        auditionText = (TextView) findViewById(R.id.audition_text);

        if(fromType==typeCreate) {
            //新建班级
            bottomView.setText(R.string.jm_new_str);
            titleText.setText(R.string.jm_create_new_class_str);
        }else{
            //修改班级
            titleText.setText(R.string.jm_amend_class_str);
            bottomView.setText(R.string.jm_refactor_str);

            // In edit mode the type cannot be switched, so the other option is greyed out:
            // mDemoClass 1 greys the charge option and any other value greys the audition option,
            // matching the toasts in onClick.
            if(classInfo.mDemoClass==1) {
                chargeImg.setBackgroundResource(R.mipmap.ic_classtype_unable);
                chargeText.setTextColor(getResources().getColor(R.color.color_tv_ccc));
            }else {
                auditionImg.setBackgroundResource(R.mipmap.ic_classtype_unable);
                auditionText.setTextColor(getResources().getColor(R.color.color_tv_ccc));
            }

        }

    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        chaMsgView.setOnClickListener(this);
        audMsgView.setOnClickListener(this);
        chargeView.setOnClickListener(this);
        auditionView.setOnClickListener(this);
        classModeView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        introduceView.setOnClickListener(this);
    }

    //加载班级信息
    private void loadClassInfo(){
        // In create mode nothing is copied, leaving classModeId 0 and demoType -1, so saveClass
        // rejects the form until both are set. It needs the views found in initUI.
        if(fromType!=typeCreate){
            modeNameText.setText(classInfo.mClassModeName);
            classModeId=classInfo.mClassMode;
            classNameEdit.setText(classInfo.mClassName);
            //加载收费试听按钮
            setDemoType(classInfo.mDemoClass);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that StoreUtils.isFastDoubleClick reports as repeated are ignored entirely.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view://返回按钮
                    this.onBackPressed();
                    break;
                case R.id.charge_view://收费班
                case R.id.chamsg_view:
                    if(fromType!=typeCreate&&classInfo.mDemoClass==1){//从修改过来
                        StoreUtils.showToast(instance,"试听班不可以修改为正式班！");
                        return;
                    }
                    // requestCharge here and requestAudition below select the matching case in
                    // onActivityResult.
                    SetChargingClassActivity.start(this,requestCharge,classInfo);
                    break;
                case R.id.audition_view://试听班
                case R.id.audmsg_view:
                    if(fromType!=typeCreate&&classInfo.mDemoClass==0) {//从修改过来
                        StoreUtils.showToast(instance,"正式班不可以修改为试听班！");
                        return;
                    }
                    SetAuditionClassActivity.start(this,requestAudition,classInfo);
                    break;
                case R.id.classmode_view://上课模式选择
                    // The dialog gets the current mode id and the list given through
                    // setClassModeList; the chosen mode comes back through twoIntOneStringFilter.
                    new ClassModeDialog(instance,this,classModeId,classModeList,0);
                    break;
                case R.id.bottom_view://保存或修改
                    saveClass();
                    break;
                case R.id.introduce_view://图文介绍编辑
                    GraphicPresentationActivity.start(instance,requestIntroduce, classInfo.mIntroduceInfos);
                    break;
            }
        }
    }

    //保存或修改
    private void saveClass(){
        // Checks run in the order mode, name, type, and stop at the first failure with a toast.
        // The mode is copied into classInfo before the name check, so a form rejected for its name
        // still holds the chosen mode.
        if(classModeId==0){
            StoreUtils.showToast(this,"上课模式未选择！");
            return;
        }
        classInfo.mClassMode = classModeId;
        classInfo.mClassModeName = modeNameText.getText().toString();
        if(classNameEdit.getText().toString().isEmpty()){
            StoreUtils.showToast(this,"班级名称未填写！");
            return;
        }
        classInfo.mClassName = classNameEdit.getText().toString();
        if(demoType==-1){
            StoreUtils.showToast(this,"上课类型未选择！");
            return;
        }
        // The add request gets this screen as its callback, so the created class comes back
        // through onClassLoaded; the edit task gets the list position instead.
        if(fromType==typeCreate) {
            //新增班级
            new AddClassRequest(instance, this, classInfo).addClass();
        }else{
           //修改班级
            new ClassUpdateTask(instance,position, classInfo).updateClass();
        }
    }

    //设置试听班或正式班信息
    private void setDemoType(int type) {
        // The type is also written into classInfo, so the data that is saved and the summary that
        // is shown agree. 0 shows the charge summary; every other value, 1 included, shows the
        // audition summary.
        demoType = type;
        classInfo.mDemoClass = demoType;
        if (demoType == 0) {//正式班
            chargeImg.setBackgroundResource(R.mipmap.ic_classtype_yes);
            auditionImg.setBackgroundResource(R.mipmap.ic_classtype_no);
            chaMsgView.setVisibility(View.VISIBLE);
            audMsgView.setVisibility(View.GONE);
            chaTimeText.setText("开课时间："+classInfo.mStartDate+" "+classInfo.mStartTime);
            chaCountText.setText("课程总次数：共"+classInfo.mTotalNumber+"次");
            // An empty actual price shows the free label; otherwise the value is prefixed with the
            // yuan sign, so "150" shows as ¥150.
            chaPriceText.setText("总价："+(classInfo.mActualPrice.isEmpty()?"免费":"¥"+classInfo.mActualPrice));
        } else {//试听班
            chargeImg.setBackgroundResource(R.mipmap.ic_classtype_no);
            auditionImg.setBackgroundResource(R.mipmap.ic_classtype_yes);
            chaMsgView.setVisibility(View.GONE);
            audMsgView.setVisibility(View.VISIBLE);
            audPriceText.setText("单价：" + classInfo.mUnitPrice + "元/小时");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // The charge and audition screens send back their copy of classInfo; the introduction
            // screen sends only its rows and JSON. The class name typed here is not in classInfo
            // until saveClass.
            if (requestCode == requestCharge || requestCode == requestAudition) classInfo = (ClassInfo) intent.getSerializableExtra("mClassInfo");
            // The new type comes from which screen answered, not from the returned data.
            switch (requestCode) {
                case requestCharge://设置编辑收费班
                    setDemoType(0);
                    break;
                case requestAudition://设置编辑试听班
                    setDemoType(1);
                    break;
                case requestIntroduce://回调图文介绍
                    // Introduction fields are applied on top of the current classInfo.
                    classInfo.mIntroduceInfos = (ArrayList) intent.getSerializableExtra("mIntroduceInfos");
                    classInfo.mIntroduce =intent.getStringExtra("mIntroduce");
                    break;
            }
        }
    }

    //获取教学模式接口传来的ArrayList
    public void setClassModeList(ArrayList<ClassModeInfo> list) {
        // Replaces the list that ClassModeDialog shows; until this is called the dialog gets an
        // empty list.
        classModeList=list;
    }
    //回调教学模式
    @Override
    public void twoIntOneStringFilter(int posId, int modeId, String modeName) {
        // Only the id and the name are kept and posId is ignored; the name reaches classInfo only
        // in saveClass.
        classModeId = modeId;
        modeNameText.setText(modeName);
    }

    //回调班级信息
    @Override
    public void onClassLoaded(ClassInfo classInfo) {
        // The screen closes only when ClassManagerActivity is alive to receive the new class;
        // otherwise it stays open.
        if(ClassManagerActivity.getInstance()!=null) {
            ClassManagerActivity.getInstance().addClassInfo(classInfo);
            this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // This is also the exit after a successful add, so ClassManagerActivity's busy flag is
        // reset on that path and on the back button alike.
        StoreUtils.finishWithRightTransition(this);
        if(ClassManagerActivity.getInstance()!=null){
            ClassManagerActivity.getInstance().resetBusyFlag();
        }
    }
}
