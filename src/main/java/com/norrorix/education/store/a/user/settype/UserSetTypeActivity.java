/*
 * Lets the user pick a lesson type in up to three tiers (a main type grid, a level grid and a
 * subject grid) and returns the pick to the calling activity. The caller passes its current choice
 * through start(), and onCreate loads the main types. A call to twoIntFilter with type 8 posts
 * message 9, and findSelectedPosition then marks the preselected main entry. Every list refresh
 * goes through one Handler: message 3 redraws the main grid and posts 4 and 5. Those fill the
 * level and subject grids from levelTypeMap and subjectTypeMap, or start a LessonTypeLoader whose
 * result reaches onTypesLoaded, fills the cache and posts the same message again. Selection
 * changes arrive in twoIntFilter, and the bottom text packs the selection into the result.
 */
package com.norrorix.education.store.a.user.settype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.lesson.type.LessonTypeAdapter;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.thread.lessontype.LessonTypeLoader;
import com.norrorix.education.store.thread.types.LessonTypeTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.TypeLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserSetTypeActivity extends BaseActivity implements FilterListener, TypeLoadListener {

	@BindView(R.id.back_view)
	RelativeLayout mBack_View;

	@BindView(R.id.recycler_view)
	RecyclerView mRecycler_Main;

	@BindView(R.id.recycler_level)
	RecyclerView mRecycler_Level;
	@BindView(R.id.level_view)
	LinearLayout mLevel_View;

	@BindView(R.id.recycler_subject)
	RecyclerView mRecycler_Subject;
	@BindView(R.id.subject_view)
	LinearLayout mSubject_View;

	@BindView(R.id.load_img)
	ImageView mLoad_Img;

	@BindView(R.id.load_view)
	RelativeLayout mLoad_View;

	@BindView(R.id.bottom_text)
	TextView mBottom_Text;

	private LessonTypeAdapter mainAdapter;
	private GridLayoutManager mainLayoutManager;

	private LessonTypeAdapter levelAdapter;
	private GridLayoutManager levelLayoutManager;

	private LessonTypeAdapter subjectAdapter;
	private GridLayoutManager subjectLayoutManager;

	/**
	 * Set in getIntentData and cleared in onDestroy. It is used as the Context for the adapters,
	 * grid managers, toast and closing transition, so those calls need getIntentData to have run
	 * first.
	 */
	public static UserSetTypeActivity instance;

	/**
	 * Main-type entries, loaded in onCreate or restored from saved state, and indexed by
	 * selectedIndex.
	 */
	private ArrayList<LessonTypeInfo> typeInfos = new ArrayList<>();
	/**
	 * Subject lists cached per main type (mMainType), so going back to a main type reuses its list
	 * instead of loading it again.
	 */
	private Map<Integer, ArrayList<LessonTypeInfo>> subjectTypeMap = new HashMap<>();
	/**
	 * Level lists keyed by level value 4, 3 or 2; a single type-6 load fills all three keys.
	 */
	private Map<Integer, ArrayList<LessonTypeInfo>> levelTypeMap = new HashMap<>();

	private boolean levelInitialized = true;//用于加载第三级类型的数据判断
	private boolean subjectInitialized = true;//用于加载科目类型的数据判断

	/**
	 * With 0, findSelectedPosition preselects no main type; submitResult always sends -1.
	 */
	private int isAllType = -1;
	/**
	 * The caller's current choice: mainType or level picks the preselected main entry, while
	 * thirdType and subType pick the preselected level and subject entries; level is overwritten
	 * whenever the main selection changes.
	 */
	private int mainType;
	private int thirdType;
	private int level;
	private int subType;

	private int selectedIndex = -1;//默认最初为空
	private int selectedLevelIndex = 0;//设置第三级的默认位置为0
	private int selectedSubjectIndex = 0;//设置科目的默认位置为0

	/**
	 * Launches the picker for a result; submitResult answers under the same five extra keys, so
	 * the caller can pass the returned values straight back in next time.
	 */
	public static void start(Activity activity, int mType_IsAll, int mType_MainType, int mType_Level,
							 int mType_SubType, int mType_ThirdType, int requestCode) {
		Intent intent = new Intent(activity, UserSetTypeActivity.class);
		intent.putExtra("mType_IsAll", mType_IsAll);
		intent.putExtra("mType_MainType", mType_MainType);
		intent.putExtra("mType_ThirdType", mType_ThirdType);
		intent.putExtra("mType_Level", mType_Level);
		intent.putExtra("mType_SubType", mType_SubType);
		activity.startActivityForResult(intent, requestCode);
		StoreUtils.animateLeftIn(activity);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_user_settype;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the list comes back through onRestoreInstanceState instead, so the load
		// runs only on a fresh start.
		if (savedInstanceState == null) {
			new LessonTypeTask(this, this, 8, LessonTypeTask.mainListKey).loadLessonTypes(typeInfos);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the loaded main list together with the incoming choice, so a recreated screen can
		// redraw without loading again.
		outState.putSerializable("mTypeInfos", typeInfos);
		outState.putInt("mType_IsAll", isAllType);
		outState.putInt("mType_MainType", mainType);
		outState.putInt("mType_ThirdType", thirdType);
		outState.putInt("mType_Level", level);
		outState.putInt("mType_SubType", subType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		typeInfos = (ArrayList<LessonTypeInfo>) savedInstanceState.getSerializable("mTypeInfos");
		// A missing flag restores as -1 here, while getIntentData reads a missing extra as 0.
		isAllType = savedInstanceState.getInt("mType_IsAll", -1);
		mainType = savedInstanceState.getInt("mType_MainType", 0);
		thirdType = savedInstanceState.getInt("mType_ThirdType", 0);
		level = savedInstanceState.getInt("mType_Level", 0);
		subType = savedInstanceState.getInt("mType_SubType", 0);
		// Redraws from the restored list; message 3 also posts 4 and 5 for the lower grids.
		handler.sendEmptyMessage(3);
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
		// A missing extra reads as 0, which findSelectedPosition treats as no preselected main
		// type.
		isAllType = getIntent().getIntExtra("mType_IsAll", 0);
		mainType = getIntent().getIntExtra("mType_MainType", 0);
		thirdType = getIntent().getIntExtra("mType_ThirdType", 0);
		level = getIntent().getIntExtra("mType_Level", 0);
		subType = getIntent().getIntExtra("mType_SubType", 0);
	}

	@Override
	public void initUI() {
	}

	@Override
	public void addEventListener() {

	}

	//3: 刷新全部列表，4: 刷新第三级列表，5: 刷新科目列表，9: 定位初始选择
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 3:
					updateMainList();
					// Dropping both adapters makes messages 4 and 5 build new ones from the lists
					// of the current main type; a kept adapter would only move its highlight over
					// the old list.
					levelAdapter = null;
					subjectAdapter = null;
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(5);
					break;

				case 4:
					updateLevelList();
					break;

				case 5:
					updateSubjectList();
					break;

				case 9:
					findSelectedPosition();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The first call builds the adapter on a 3-column grid; later calls only move the highlight to
	 * selectedIndex and redraw.
	 */
	private void updateMainList() {
		if (mainAdapter != null) {
			mainAdapter.setSelectedIndex(selectedIndex);
			mainAdapter.notifyDataSetChanged();
		} else {
			mainAdapter = new LessonTypeAdapter(instance, this, typeInfos, selectedIndex, 0);
			mRecycler_Main.setAdapter(mainAdapter);
			mainLayoutManager = new GridLayoutManager(instance, 3);
			mRecycler_Main.setLayoutManager(mainLayoutManager);
		}
	}

	private void updateLevelList() {
		// Hidden when nothing is selected, the level is 0, or the selected entry has no level; for
		// example, selecting an entry with mLevel 0 sets level to 0 in twoIntFilter and hides the
		// grid.
		if (selectedIndex == -1 || level == 0 || typeInfos.get(selectedIndex).mLevel <= 0) {
			mLevel_View.setVisibility(View.GONE);
		} else {
			mLevel_View.setVisibility(View.VISIBLE);
			// A missing list starts a type-6 load; onTypesLoaded caches it and posts 4 again,
			// which then reaches one of the later branches.
			if (levelTypeMap.get(typeInfos.get(selectedIndex).mLevel) == null) {
				new LessonTypeLoader(this, this, typeInfos.get(selectedIndex), 6).load();
			} else if (levelAdapter != null) {
				levelAdapter.setSelectedIndex(selectedLevelIndex);
				levelAdapter.notifyDataSetChanged();
			} else {
				levelAdapter = new LessonTypeAdapter(instance, this, levelTypeMap.get(typeInfos.get(selectedIndex).mLevel), selectedLevelIndex, 1);
				mRecycler_Level.setAdapter(levelAdapter);
				levelLayoutManager = new GridLayoutManager(instance, 3);
				mRecycler_Level.setLayoutManager(levelLayoutManager);
				mRecycler_Level.setNestedScrollingEnabled(false);
			}
		}
	}

	private void updateSubjectList() {
		// Unlike the level grid, the subject grid shows for any selected main type, whatever its
		// level.
		if (selectedIndex == -1) {//不限类型及没有选择时
			mSubject_View.setVisibility(View.GONE);
		} else {
			mSubject_View.setVisibility(View.VISIBLE);
			// onTypesLoaded stores any result whose type is not 6 in subjectTypeMap under the
			// parent's main type, then posts 5 again.
			if (subjectTypeMap.get(typeInfos.get(selectedIndex).mMainType) == null) {
				new LessonTypeLoader(this, this, typeInfos.get(selectedIndex), 7).load();
			} else if (subjectAdapter != null) {
				subjectAdapter.setSelectedIndex(selectedSubjectIndex);
				subjectAdapter.notifyDataSetChanged();
			} else {
				subjectAdapter = new LessonTypeAdapter(instance, this, subjectTypeMap.get(typeInfos.get(selectedIndex).mMainType), selectedSubjectIndex, 2);
				mRecycler_Subject.setAdapter(subjectAdapter);
				subjectLayoutManager = new GridLayoutManager(instance, 3);
				mRecycler_Subject.setLayoutManager(subjectLayoutManager);
				mRecycler_Subject.setNestedScrollingEnabled(false);
			}
		}
	}

	/**
	 * With a positive level, the first entry of that level wins; otherwise the first entry with
	 * mainType wins. If nothing matches, selectedIndex keeps its value (-1 at start).
	 */
	private void findSelectedPosition() {
		if (isAllType == 0) {
			selectedIndex = -1;
		} else {
			for (int i = 0; i < typeInfos.size(); i++) {
				if (level > 0) {
					if (level == typeInfos.get(i).mLevel) {
						selectedIndex = i;
						break;
					}
				} else {
					if (mainType == typeInfos.get(i).mMainType) {
						selectedIndex = i;
						break;
					}
				}
			}
		}
		handler.sendEmptyMessage(3);
	}

	@OnClick({R.id.back_view, R.id.bottom_text})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;

			case R.id.bottom_text:
				submitResult();
				break;
		}
	}

	@Override
	public void twoIntFilter(int type, int index) {
		switch (type) {
			case 0:
				if (index != selectedIndex) {
					selectedIndex = index;
					// A new main type resets both lower positions to 0 and takes its level from
					// the entry, which decides whether the level grid shows.
					selectedLevelIndex = 0;
					selectedSubjectIndex = 0;
					level = typeInfos.get(index).mLevel;
					handler.sendEmptyMessage(3);
				}
				break;

			case 1:
				if (index != selectedLevelIndex) {
					selectedLevelIndex = index;
					handler.sendEmptyMessage(4);
				}
				break;

			case 2:
				if (index != selectedSubjectIndex) {
					selectedSubjectIndex = index;
					// Posts 3 rather than 5, so all grids are rebuilt, with the lower ones coming
					// from their caches.
					handler.sendEmptyMessage(3);
				}
				break;

			case 8:
				handler.sendEmptyMessage(9);
				break;
		}
	}

	@Override
	public void onTypesLoaded(int type, LessonTypeInfo parentType, ArrayList<LessonTypeInfo> subTypes) {
		// The type-6 result is split by mLevel into lists for levels 4, 3 and 2, each starting
		// with the same shared "全部" entry (type 0) at position 0; entries of any other level are
		// dropped.
		if (type == 6) {
			selectedLevelIndex = 0;

			ArrayList<LessonTypeInfo> list_4 = new ArrayList<>();
			ArrayList<LessonTypeInfo> list_3 = new ArrayList<>();
			ArrayList<LessonTypeInfo> list_2 = new ArrayList<>();
			LessonTypeInfo typeInfo = new LessonTypeInfo();
			typeInfo.mTypeName = "全部";
			typeInfo.mType = 0;
			typeInfo.mLevel = 0;
			list_4.add(typeInfo);
			list_3.add(typeInfo);
			list_2.add(typeInfo);
			for (int i = 0; i < subTypes.size(); i++) {
				if (subTypes.get(i).mLevel == 4) {
					list_4.add(subTypes.get(i));
				} else if (subTypes.get(i).mLevel == 3) {
					list_3.add(subTypes.get(i));
				} else if (subTypes.get(i).mLevel == 2) {
					list_2.add(subTypes.get(i));
				}
			}

			// Only the first level load preselects the caller's thirdType in the list for the
			// current level, and only when selectedIndex is above 0. The loops do not break, so
			// the last match wins; for example, a thirdType found at position 2 of list_3 gives
			// selectedLevelIndex 2.
			if (levelInitialized && selectedIndex > 0 && level > 0 && thirdType > 0
					&& typeInfos.get(selectedIndex).mLevel > 0) {
				levelInitialized = false;
				int currentLevel = typeInfos.get(selectedIndex).mLevel;
				if (currentLevel == 4) {
					for (int i = 0; i < list_4.size(); i++) {
						if (thirdType == list_4.get(i).mType) {
							selectedLevelIndex = i;
						}
					}
				} else if (currentLevel == 3) {
					for (int i = 0; i < list_3.size(); i++) {
						if (thirdType == list_3.get(i).mType) {
							selectedLevelIndex = i;
						}
					}
				} else if (currentLevel == 2) {
					for (int i = 0; i < list_2.size(); i++) {
						if (thirdType == list_2.get(i).mType) {
							selectedLevelIndex = i;
						}
					}
				}
			}

			levelTypeMap.put(4, list_4);
			levelTypeMap.put(3, list_3);
			levelTypeMap.put(2, list_2);

			handler.sendEmptyMessage(4);
			levelInitialized = false;
		} else {
			// Only the first subject load preselects the caller's subType; the last matching
			// position wins, and with no match the index keeps its value.
			if (subjectInitialized) {
				subjectInitialized = false;
				for (int i = 0; i < subTypes.size(); i++) {
					if (subType == subTypes.get(i).mType) {
						selectedSubjectIndex = i;
					}
				}
			}
			// Cached under the parent's main type as delivered, with no "全部" entry added.
			subjectTypeMap.put(parentType.mMainType, subTypes);
			handler.sendEmptyMessage(5);
			subjectInitialized = false;
		}

	}

	private void submitResult() {
		// A main type must be chosen. Position 0 of a lower grid sends no thirdType or subType
		// extra, and the level 0 entry there is "全部"; a lower value is also sent only if its
		// adapter was built.
		if (selectedIndex < 0) {
			StoreUtils.showToast(instance, "请先选择类型！");
		} else {
			Intent intent = new Intent();
			intent.putExtra("mType_IsAll", -1);
			intent.putExtra("mType_MainType", typeInfos.get(selectedIndex).mMainType);
			if (selectedLevelIndex > 0 && levelAdapter != null) {
				intent.putExtra("mType_ThirdType", levelAdapter.getSelectedItem().mType);
			}
			intent.putExtra("mType_Level", typeInfos.get(selectedIndex).mLevel);
			if (selectedSubjectIndex > 0 && subjectAdapter != null) {
				intent.putExtra("mType_SubType", subjectAdapter.getSelectedItem().mType);
			}
			setResult(Activity.RESULT_OK, intent);
			// Closes through the same transition as the back button, and the caller receives the
			// result set just before.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling; the screen finishes with StoreUtils' right
		// transition and sets no result of its own.
		StoreUtils.finishWithRightTransition(instance);
	}

}
