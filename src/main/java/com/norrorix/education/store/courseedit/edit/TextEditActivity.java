/*
 * Lets the user edit one text box whose size follows a width-to-height ratio passed in the Intent,
 * with three paged fragments for text style, border and overall transparency. onCreate reads the
 * Intent extras, finds views and binds listeners. The edit box is built only on the first layout
 * pass, because its size depends on the measured top layout, and only then are the fragments and
 * the pager adapter created. Every text change is written into textData, which other classes can
 * reach through the static instance, getTextData and getEditText. Saving adjusts a few
 * transparency values, closes the activity and passes textData to CourseMainActivity.
 */
package com.norrorix.education.store.courseedit.edit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.BorderEditText;
import com.norrorix.education.store.courseedit.Ui.NoScrollViewPager;
import com.norrorix.education.store.courseedit.model.TextData;
import com.norrorix.education.store.courseedit.border.BorderFragment;
import com.norrorix.education.store.courseedit.border.TextStyleFragment;
import com.norrorix.education.store.courseedit.border.WholeTranFragment;
import com.norrorix.education.store.courseedit.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一文字编辑类
 *
 */
public class TextEditActivity extends AppCompatActivity implements OnPageChangeListener,OnClickListener{
	/**一些属性，使用fragment,编辑文字*/
	private TextView firstText,secondText,thirdText;
	/**
	 * Underline under the selected tab; its width is set in measureTabs and its position in
	 * onPageSelected.
	 */
	private View toplineView;
	/**
	 * Created in layoutEditText on the first layout pass, so getEditText returns null before then.
	 */
	private BorderEditText editText;
	/**scaleRatio文字编辑框宽高比,textData文字的属性，initialText初始文本,oldWidth之前的宽度,oldWidthRatio为oldWidth与编辑框宽度之比*/
	private float scaleRatio,oldWidthRatio;
	/**
	 * Comes from the "data" extra, or is created in layoutEditText when that extra is missing; the
	 * text watcher keeps its text in step with the box.
	 */
	private TextData textData;
	/**
	 * Previous width in pixels from the "oldw" extra; 0 means none, and then oldWidthRatio stays
	 * 0.
	 */
	private int oldWidth;
	private RelativeLayout topLayout,childLayout;
	private LinearLayout backLayout,saveLayout;
	/**
	 * The global layout listener fires on every layout pass, so this flag makes layoutEditText
	 * build the box, fragments and adapter only once.
	 */
	private boolean initialized=false;
	/**tabWidth tab的宽度，translateX当前toplineview的位置*/
	private int tabWidth,translateX;
	/**所有Fragment的集合*/
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	private NoScrollViewPager viewPager;
	/**styleFragment 文字属性操控的fragment,borderFragment 边框操控的fragment,solidFragment 整体透明度操控的fragment*/
	private TextStyleFragment styleFragment;
	private BorderFragment borderFragment;
	private WholeTranFragment solidFragment;
	private RelativeLayout topView;
	private TranslateAnimation slideAnimation;
	/**记录当前tab*/
	private int currentTab;
	/**activity自身的引用*/
	public static TextEditActivity instance;
	private String[] tabNames={"FIRST","SECOND","THIRD"};
	/**initialText编辑框中的内容*/
	private String initialText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//去掉Activity上面的状态栏
		requestWindowFeature(Window. FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN,
				                      WindowManager.LayoutParams. FLAG_FULLSCREEN);

		// Window features must be requested before setContentView, so the two window calls above
		// have to stay ahead of this line.
		setContentView(R.layout.activity_text_edit);

		// readIntent must come first, because layoutEditText, started from initViews, reads
		// scaleRatio, oldWidth, initialText and textData.
		readIntent();
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so getInstance returns null once this activity is destroyed.
		instance=null;
	}

	/**
	 * 初始化各个view
	 */
	void initViews(){
		instance=this;
		toplineView=findViewById(R.id.topline_view);
		firstText=(TextView) findViewById(R.id.firsttext);
		secondText=(TextView) findViewById(R.id.secondtext);
		thirdText=(TextView) findViewById(R.id.thirdtext);
		topView=(RelativeLayout) findViewById(R.id.topview);
		viewPager=(NoScrollViewPager) findViewById(R.id.vp_textedit);

		//设置默认选中第一个tab
		firstText.setTextColor(getResources().getColor(R.color.blue));

		topLayout=(RelativeLayout) findViewById(R.id.rel_et_top);
		childLayout=(RelativeLayout) findViewById(R.id.rel_et_top_child);
		backLayout=(LinearLayout) findViewById(R.id.ll_back);
		saveLayout=(LinearLayout) findViewById(R.id.ll_save);

		// Sets the underline width and tabWidth before onPageSelected uses them.
		measureTabs();

		//根据最上面布局的宽高设置文字编辑框的大小
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass; only the first call does work because of the
				// initialized flag.
				layoutEditText(topLayout.getWidth(), topLayout.getHeight());
			}
		});
	}

	/**
	 * 恢复上一个activity传入的数据
	 */
	void readIntent(){
		Intent intent=getIntent();
		// Missing extras give 0 for scaleWH and oldw and null for data and text; a scaleWH of 0
		// sends layoutEditText into the height branch with a width of 0.
		scaleRatio=intent.getFloatExtra("scaleWH", 0);
		textData=(TextData) intent.getSerializableExtra("data");
		initialText=intent.getStringExtra("text");
		oldWidth = intent.getIntExtra("oldw", 0);
	}

	/**
	 * 设置文字编辑框的长宽
	 * @param width 当前手机上topLayout的宽（手机能够显示识别的）
	 * @param height 同上
	 */
	void layoutEditText(int width,int height){
		// Fits a box of ratio scaleRatio inside the layout less 24dp: if the box is relatively
		// narrower than the layout, height limits it, otherwise width does. Example at density 3
		// (24dp = 72px), width 1080, height 600, scaleRatio 1.5: 1.5 < 1.8, so height = 528 and
		// width = 792.
		if(!initialized){
			LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			if(scaleRatio<(float)width/height){
				//根据高度
				params.height=height-CommonUtils.dpToPx(this, 24);
				params.width=(int) (scaleRatio*params.height);
			}else {
				//根据宽度
				params.width=width-CommonUtils.dpToPx(this, 24);
				params.height=(int) (params.width/scaleRatio);
			}
			//比父布局小24dp
			if(params.height>height-CommonUtils.dpToPx(this, 24))
				params.height=height-CommonUtils.dpToPx(this, 24);
			if(params.width>width-CommonUtils.dpToPx(this, 24))
				params.width=width-CommonUtils.dpToPx(this, 24);

			// Example: oldWidth 396 against a new width of 792 gives oldWidthRatio 0.5, which
			// reaches the border fragment as "scale".
			if(oldWidth!=0)
				//之前的宽度与当前宽度之比
				oldWidthRatio=(float)oldWidth/params.width;

			editText=new BorderEditText(this, params.width, params.height);

			editText.setText(initialText!=null && !initialText.equals("")?initialText:"点击输入内容");
			editText.setTextColor(getResources().getColor(R.color.black));

			editText.setTextSize(12);
			editText.setBackgroundColor(getResources().getColor(R.color.transparent));
			params.addRule(RelativeLayout.END_OF);
			childLayout.addView(editText, params);

			initialized=true;

			// The fragments list must be filled before the adapter is attached, since the adapter
			// reads its count and items from that list.
			initFragments();

			viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
			viewPager.setCurrentItem(0);

			//文本改变时保存到textData里面
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					textData.setText(s.toString());
				}
			});
			// With no incoming data, a new TextData takes the box's current text, placeholder
			// included; otherwise the passed data is applied to the box.
			if(textData==null){
				//上一个activity没有传值
				textData=new TextData();
				//设置初始文本
				textData.setText(editText.getText().toString());
			}else {
				//上一个activity有传值
				applyTextData(textData);
			}
		}
	}

	/**
	 * 根据textData的值进行编辑
	 * @param data
	 */
	public void applyTextData(TextData data){

		// Empty stored text is shown as a different placeholder, and through the text watcher that
		// placeholder is written back into textData when data is that same object.
		editText.setText(data.getText()!=null && !data.getText().equals("")?data.getText():"请输入内容");
		String editingString;
		SpannableString ss;
		editingString=editText.getText().toString();
		// Spans are built on a copy of the current text and always cover its full length, so each
		// style applies to the whole box, not to a selection.
		ss=new SpannableString(editingString);
		//根据list里面的内容来设置文本编辑框的哪些内容
		for(int j=0;j<data.getList().size();j++){
			switch (data.getList().get(j)) {
			case 1:
				editText.setTypeface(Typeface.DEFAULT_BOLD);
				break;
			case 2:
				StrikethroughSpan ss2 = new StrikethroughSpan();
				ss.setSpan(ss2, 0, editingString.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				break;
			case 3:
				// Italic uses an exclusive span, so text typed at its edges is not italic, while
				// the strikethrough and underline spans are inclusive and grow with text typed at
				// either end.
				StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
				ss.setSpan(styleSpan, 0, editingString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 4:
				UnderlineSpan underlineSpan = new UnderlineSpan();
				ss.setSpan(underlineSpan, 0, editingString.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				break;
			default:
				break;
			}
		}
		editText.setText(ss);

		editText.setGravity(data.getGravity());
		// A stored size or line height of 0 counts as unset: size falls back to 12 and line
		// spacing is left alone; otherwise lineHeight is the spacing multiplier.
		editText.setTextSize(data.getTextSize()==0?12:data.getTextSize());
		if(data.getLineHeight()!=0)
			editText.setLineSpacing(0, data.getLineHeight());
		if(!data.getTextColor().isEmpty())
			editText.setTextColor(Color.parseColor(data.getTextColor()));
		// The background span goes on the same SpannableString and the text is set again so it
		// shows together with the earlier spans; it is skipped when the text is empty.
		if(data.getTextBgColor()!=null && !data.getTextBgColor().isEmpty() && editingString.length()>0){
			ss.setSpan(new BackgroundColorSpan(Color.parseColor(data.getTextBgColor())), 0,editingString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		editText.setText(ss);

		// Zero border width or arc means unset and keeps the box's own values; border style 1
		// removes dashes, 2 and 3 choose long or short dashes, and other values leave the style as
		// it is.
		if(data.getBorderW()!=0)
			editText.setSize(data.getBorderW());
		if(data.getBorderArc()!=0)
			editText.setArc(data.getBorderArc());
		switch (data.getBorderStyle()) {
		case 1:
			editText.clearDash();
			break;
		case 2:
			editText.setLongDash();
			break;
		case 3:
			editText.setShortDash();
			break;
		default:
			break;
		}
		if(data.getBorderColor()!=null && !data.getBorderColor().isEmpty())
			editText.setColor(data.getBorderColor());
		if(data.getBorderTran()!=255)
			editText.setTran(data.getBorderTran());
		// Whole colour is applied only when set; the alpha below maps wholeTran from 0–255 to 0–1,
		// so 128 gives about 0.50.
		if(data.getWholeColor()!=null && !data.getWholeColor().isEmpty())
			editText.setSolid(data.getWholeColor());

		//整体透明度
		editText.setAlpha(data.getWholeTran()/255f);
	}

	void bindListeners(){
		firstText.setOnClickListener(this);
		secondText.setOnClickListener(this);
		thirdText.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
		backLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_back:
			//点击返回按钮退出编辑框
			finishEditing();
			break;
		case R.id.ll_save:
			// A full slider (100) stores whole transparency as 255. For the border at 100: if a
			// colour is set and the stored transparency is 0, black keeps 0 and any other colour
			// becomes 255; if no colour is set, transparency becomes 0.
			if(solidFragment.getProgress()==100)
				textData.setWholeTran(255);
			if(borderFragment.getTranProgress()==100){
				if(textData.getBorderColor()!=null){
					if(textData.getBorderTran()==0){
						if(textData.getBorderColor().equals("#000000"))
							textData.setBorderTran(0);
						else 
							textData.setBorderTran(255);
					}
				}else {
					textData.setBorderTran(0);
				}
			}
			// finish only schedules the close, so textData can still be read and passed to
			// CourseMainActivity on the next line.
			finishEditing();
			CourseMainActivity.getInstance().applyEditData(textData);
			break;
		case R.id.firsttext:
			//设置到第一个fragment
			viewPager.setCurrentItem(0);
			break;
		case R.id.secondtext:
			viewPager.setCurrentItem(1);
			break;
		case R.id.thirdtext:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	public TextData getTextData(){
		return textData;
	}

	void finishEditing(){
		finish();
	}

	/**
	 * Returns the running activity, or null after onDestroy.
	 */
	public static TextEditActivity getInstance(){
		return instance;
	}

	/**
	 * 管理各个fragment的适配器
	 */
	class FragmentAdapter extends FragmentPagerAdapter{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Pages come straight from the fragments list built in initFragments, so positions 0–2
		 * match the three tabs.
		 */
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * 初始化各个fragment
	 */
	void initFragments(){
		// Takes any fragments the manager already holds, by position; any exception in the lookup
		// or cast, such as an index past the end of the list, falls back to a new instance.
		List<Fragment> currentFragmentList=getSupportFragmentManager().getFragments();
		try {
			styleFragment=(TextStyleFragment) currentFragmentList.get(0);
		}catch (Exception e) {
			styleFragment=new TextStyleFragment();
		}
		try {
			borderFragment=(BorderFragment) currentFragmentList.get(1);
		}catch (Exception e) {
			borderFragment=new BorderFragment();
			// Only a newly created border fragment gets the "scale" argument; a reused one keeps
			// the arguments it already has.
			Bundle argus=new Bundle();
			//oldWidth/editText.getwidth()
			argus.putFloat("scale", oldWidthRatio);
			borderFragment.setArguments(argus);
		}
		try {
			solidFragment=(WholeTranFragment) currentFragmentList.get(2);
		}catch (Exception e) {
			solidFragment=new WholeTranFragment();
		}
		// This order fixes the page order: style, border, whole transparency.
		fragments.add(styleFragment);
		fragments.add(borderFragment);
		fragments.add(solidFragment);
	}

	public BorderEditText getEditText(){
		return editText;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Turns the old tab black and the new one blue, then moves the underline from translateX
		// to tabWidth*position with a zero-length animation whose fillAfter keeps it there; for
		// example, tabWidth 180 and page 2 give 360.
		TextView[] texts={firstText,secondText,thirdText};
		texts[currentTab].setTextColor(getResources().getColor(R.color.black));
		texts[position].setTextColor(getResources().getColor(R.color.blue));
		slideAnimation=new TranslateAnimation(translateX, tabWidth*position, 0, 0);
		translateX=tabWidth*position;
		currentTab=position;
		slideAnimation.setFillAfter(true);
		slideAnimation.setDuration(0);
		toplineView.startAnimation(slideAnimation);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The underline is as wide as the first tab's measured text, and tabWidth adds 30dp to that;
	 * for example, text 90px at density 3 gives 90 + 90 = 180px. onPageSelected uses this one step
	 * for every tab.
	 */
	void measureTabs(){

		TextPaint paint=firstText.getPaint();
		float textWidth=paint.measureText(firstText.getText().toString());
		RelativeLayout.LayoutParams params=(android.widget.RelativeLayout.LayoutParams) toplineView.getLayoutParams();
		params.width=(int) textWidth;
		toplineView.setLayoutParams(params);
		int margin=CommonUtils.dpToPx(this, 30);

		tabWidth=params.width+margin;
	}
}
