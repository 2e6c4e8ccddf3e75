/*
 * Form for creating a batch of coupons: an amount, a count and an expiry date chosen in a
 * DateTimeDialog, with type labels taken from fromType. The date comes back through
 * oneStringFilter. submit checks the fields and hands them to AddDiscountCodesTask with this
 * activity as its AccountSaveListener. After a save, onAccountSaved reloads the coupon list's
 * first page if that screen is still alive, then closes this one.
 */
package com.norrorix.education.store.a.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.dialog2.DateTimeDialog;
import com.norrorix.education.store.thread.coupon.AddDiscountCodesTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.FilterCallback;

public class CreateCouponsActivity extends BaseActivity implements View.OnClickListener,AccountSaveListener,FilterCallback{

	/**
	 * Set in getIntentData and cleared in onDestroy. It serves as the Context for toasts, the date
	 * dialog, the task and the finish transition.
	 */
	public static CreateCouponsActivity instance;
	private RelativeLayout backView,dateView;
	private TextView titleText,typeText,typeHintText,dateText,bottomView;
	private EditText moneyEdit,countEdit;
	private ImageView dateImg;
	private DateTimeDialog datePicker;

	private String schoolId="",lessonId="",classId="";
	private int fromType;
	private int halfScreenWidth;

	public static void start(Context context, int fromType,String schoolId,String lessonId,String classId) {
		Intent intent = new Intent(context, CreateCouponsActivity.class);
		intent.putExtra("mSchoolId",schoolId);
		intent.putExtra("mLessonId", lessonId);
		intent.putExtra("mClassId", classId);
		intent.putExtra("mFromType", fromType);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView(){
		return R.layout.activity_create_coupons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, and needs both typeText and fromType to be set by then.
		setTypeText();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		instance=null;
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public void getIntentData() {
		instance=this;
		halfScreenWidth=StoreUtils.getScreenWidth(this)/2;
		Intent intent=getIntent();
		this.schoolId=intent.getStringExtra("mSchoolId");
		this.lessonId=intent.getStringExtra("mLessonId");
		this.classId=intent.getStringExtra("mClassId");
		this.fromType=intent.getIntExtra("mFromType", 0);
	}

	@Override
	public void initUI() {
		backView=(RelativeLayout)findViewById(R.id.back_view);
		dateView=(RelativeLayout)findViewById(R.id.date_view);

		titleText=(TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.jm_add_coupon_str);

		bottomView=(TextView)findViewById(R.id.bottom_view);

		typeHintText=(TextView)findViewById(R.id.typehint_text);
		typeText=(TextView)findViewById(R.id.type_text);

		dateText=(TextView)findViewById(R.id.date_text);
		moneyEdit=(EditText)findViewById(R.id.money_edit);
		countEdit=(EditText)findViewById(R.id.count_edit);

		dateImg=(ImageView)findViewById(R.id.date_img);
	}

	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
		dateView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
	}

	private void setTypeText(){
		// 0, 1 and 2 select the school, lesson and class labels. Any other value leaves the labels
		// as they are in the layout.
		switch(fromType){
		case 0:
			typeText.setText(R.string.jm_school_coupon_str);
			typeHintText.setText(R.string.jm_school_coupon_hint_str);
			break;
		case 1:
			typeText.setText(R.string.jm_lesson_coupon_str);
			typeHintText.setText(R.string.jm_lesson_coupon_hint_str);
			break;
		case 2:
			typeText.setText(R.string.jm_class_coupon_str);
			typeHintText.setText(R.string.jm_class_coupon_hint_str);
			break;
		}
	}

	private void submit(){
		// The checks run in order, and the first one that fails shows a toast and returns without
		// submitting.
		if(moneyEdit.getText().toString().isEmpty()){
			StoreUtils.showToast(instance, "请填写优惠金额");
			return;
		}
		// An empty count or one above 500 is rejected. For example, "500" passes and "501" is
		// rejected, while "0" gets through this check.
		if(countEdit.getText().toString().isEmpty()||Integer.valueOf(countEdit.getText().toString())>500){
			StoreUtils.showToast(instance, "请填写优惠券数量0-500张");
			return;
		}
		// The date text stays empty until the dialog's choice arrives through oneStringFilter.
		if(dateText.getText().toString().isEmpty()){
			StoreUtils.showToast(instance, "请选择优惠券使用期限");
			return;
		}
		// All three values are passed as the raw field text.
		new AddDiscountCodesTask(instance, this, fromType, schoolId, lessonId, classId, moneyEdit.getText().toString()
				, countEdit.getText().toString(), dateText.getText().toString()).submit();
	}

	@Override
	public void onClick(View v) {
		if(!StoreUtils.isFastDoubleClick()){
			switch(v.getId()){
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.bottom_view:
					submit();
					break;
				case R.id.date_view:
					// A new dialog is created on every tap, and its result comes back through
					// oneStringFilter.
					datePicker=new DateTimeDialog(instance,this);
					break;
			}
		}
	}

	@Override
	public void oneStringFilter(String date) {
		// This is what makes the date check in submit pass.
		dateText.setText(date);
	}

	@Override
	public void onAccountSaved() {
		// getInstance is null once the coupon screen is gone. Only the first page is reloaded,
		// since a new coupon is current.
		if(CouponsActivity.getInstance()!=null){
			CouponsActivity.getInstance().nowFragment.reload();
		}
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(instance);
	}
}
