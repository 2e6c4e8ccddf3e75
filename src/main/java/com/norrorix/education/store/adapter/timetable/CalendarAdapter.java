/*
 * Binds one day's lesson entries, each row showing lesson type, status, cover image, names and
 * time, with action buttons whose visibility depends on mode and status. Taps open the lesson
 * page, the courseware page, a replay URL or the join flow. Joining a lesson marked today first
 * checks runtime permissions, then calls VersionChecker.fetchHomeTypes with this adapter as its
 * FilterListener. twoIntFilter then either starts MutiCallActivity or, with no stored login user
 * id, starts GetUserIdThread, whose result arrives in oneStringFilter.
 */
package com.norrorix.education.store.adapter.timetable;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.courseware.CourseWareLookActivity;
import com.norrorix.education.store.a.timetable.LessonTimetableActivity;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.dialog.calendar.JoinStudentDialog;
import com.norrorix.education.store.dialog.calendar.JoinTeacherDialog;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment.DayInfo;
import com.norrorix.education.store.thread.login.GetUserIdThread;
import com.norrorix.education.store.thread.version.VersionChecker;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;

import java.util.ArrayList;

/**
 * 描述:课表
 */
public class CalendarAdapter extends RecyclerView.Adapter implements FilterListener,FilterCallback {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TimeTableInfo> timetables = new ArrayList<>();
	//模式：1为学生2为老师
	private int mode;
	private FilterListener filterCallback;
	/**
	 * Entry held between twoIntFilter and oneStringFilter; a second twoIntFilter before the user
	 * id arrives replaces it, so only one pending join is remembered.
	 */
	private TimeTableInfo selectedTimetable = new TimeTableInfo();

	/**
	 * 加载视图回调
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateItem(parent, viewType);
	}

	/**
	 * 绑定数据回调
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((CalendarViewHolder) holder, position);
	}
	public CalendarAdapter(Context context, FilterListener filterCallback, ArrayList<TimeTableInfo> timetables,int mode, DayInfo day) {
		this.context = context;
		this.filterCallback = filterCallback;
		this.timetables = timetables;
		this.inflater = LayoutInflater.from(this.context);
		this.mode = mode;
	}

	@Override
	public int getItemCount() {
		return timetables.size();
	}

	/**
	 * 加载样式
	 */
	public CalendarViewHolder inflateItem(ViewGroup parent, int viewType) {
		return new CalendarViewHolder(inflater.inflate(R.layout.item_timetable_of_calendar,null, false));
	}

	/**
	 * 绑定数据与点击事件的监听
	 */
	public void bindItem(CalendarViewHolder holder, int position) {

		TimeTableInfo timetable = timetables.get(position);

		// A value of 1 marks a trial lesson (试听课); every other value is shown as a regular lesson
		// (正式课).
		if (timetable.mDemoClass == 1) {
			holder.auditionText.setText("试听课");
		} else {
			holder.auditionText.setText("正式课");
		}

		// All four buttons are hidden first because holders are recycled and may still show the
		// previous row's buttons; the steps below only turn on what this row needs.
		holder.addCoursewareText.setVisibility(View.GONE);
		holder.watchCoursewareText.setVisibility(View.GONE);
		holder.replayText.setVisibility(View.GONE);
		holder.joinText.setVisibility(View.GONE);
		// Only statuses 0, 1 and 2 set the label; any other value leaves the text and color the
		// holder had before.
		switch (timetable.mStatus) {
			case 0:
				holder.stateText.setTextColor(context.getResources().getColor(R.color.color_tv_ff6700));
				holder.stateText.setText("未开始");
				break;
			case 1:
				holder.stateText.setTextColor(context.getResources().getColor(R.color.color_tv_normal));
				holder.stateText.setText("已结束");
				break;
			case 2:
				holder.stateText.setTextColor(context.getResources().getColor(R.color.color_tv_ff6700));
				holder.stateText.setText("正在上课");
				break;
		}

		// Mode 1 shows the view-courseware button and hides the student name; any other mode is
		// treated as teacher and gets add-courseware and the student name.
		if (mode == 1) {
			holder.watchCoursewareText.setVisibility(View.VISIBLE);
			holder.addCoursewareText.setVisibility(View.GONE);

			holder.studentNameText.setVisibility(View.GONE);
		} else {
			holder.addCoursewareText.setVisibility(View.VISIBLE);
			holder.studentNameText.setVisibility(View.VISIBLE);
			holder.studentNameText.setText("学生姓名：" + timetable.mStudentName);
			holder.watchCoursewareText.setVisibility(View.GONE);
		}

		// For status 1 (ended), join shows only for a lesson marked today, and replay shows only
		// when mMp3FileName is neither empty nor the text null; the field must not be null, since
		// equals is called on it. Any other status always shows join and keeps replay hidden.
		if (timetable.mStatus == 1) {
			if(timetable.mIsToday){
				holder.joinText.setVisibility(View.VISIBLE);
			}else{
				holder.joinText.setVisibility(View.GONE);
			}
			if(timetable.mMp3FileName.equals("null") || timetable.mMp3FileName.isEmpty()){
				holder.replayText.setVisibility(View.GONE);
			}else{
				holder.replayText.setVisibility(View.VISIBLE);
			}
		}else {
			holder.joinText.setVisibility(View.VISIBLE);
		}

		// Glide shows the placeholder until the cover image has loaded.
		Glide.with(context).load(timetable.mLessonFaceImg).placeholder(R.mipmap.ic_lesson_normal_background).into(holder.coverImg);

		holder.lessonNameText.setText(timetable.mLessonName);
		holder.classNameText.setText("班级：" + timetable.mClassName);
		holder.timeText.setText("上课时间：" + timetable.mPlanStartTime + "-" + timetable.mPlanEndTime);

		// Each bind attaches new listeners that hold this position; onClick branches on the id of
		// the tapped view.
		holder.addCoursewareText.setOnClickListener(new CalendarClickListener(position));
		holder.watchCoursewareText.setOnClickListener(new CalendarClickListener(position));
		holder.replayText.setOnClickListener(new CalendarClickListener(position));
		holder.joinText.setOnClickListener(new CalendarClickListener(position));
		holder.itemLayout.setOnClickListener(new CalendarClickListener(position));
	}

	/**
	 * 容器
	 */
	public class CalendarViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout itemLayout;
		public TextView timeText;
		public TextView auditionText;
		public TextView lessonNameText;
		public TextView classNameText;
		public TextView studentNameText;
		public TextView stateText;
		public TextView addCoursewareText;
		public TextView watchCoursewareText;
		public TextView replayText;
		public TextView joinText;
		public ImageView coverImg;

		public CalendarViewHolder(final View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
			timeText = (TextView) itemView.findViewById(R.id.time_text);
			auditionText = (TextView) itemView.findViewById(R.id.audition_text);
			lessonNameText = (TextView) itemView.findViewById(R.id.lessonname_text);
			classNameText = (TextView) itemView.findViewById(R.id.classname_text);
			studentNameText = (TextView) itemView.findViewById(R.id.studentname_text);
			stateText = (TextView) itemView.findViewById(R.id.state_text);
			addCoursewareText = (TextView) itemView.findViewById(R.id.add_courseware_text);
			watchCoursewareText = (TextView) itemView.findViewById(R.id.watch_courseware_text);
			joinText = (TextView) itemView.findViewById(R.id.join_text);
			replayText = (TextView) itemView.findViewById(R.id.replay_text);
			coverImg = (ImageView) itemView.findViewById(R.id.cover_img);
		}
	}

	public class CalendarClickListener implements View.OnClickListener {

		/**
		 * Copy of the entry taken at bind time, used by the row tap and the join checks; the other
		 * branches read timetables again at click time.
		 */
		private TimeTableInfo timetable = new TimeTableInfo();
		private int position;

		public CalendarClickListener(int position) {
			this.position = position;
			timetable = timetables.get(position);
		}

		/**
		 * Returns false at the first permission not granted; with no arguments it returns true.
		 */
		public boolean hasPermissions(String... permissions) {

			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
		}

		protected void requestPermissions(int requestCode, String... permissions) {
			// The context must be an Activity or this cast throws; the toast shows at once, before
			// the user answers the request.
			ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
			Toast.makeText(context, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onClick(View v) {
			if (StoreUtils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
				case R.id.item_view:
					LessonTimetableActivity.launch(context, timetable,mode);
					break;
				case R.id.add_courseware_text:
				case R.id.watch_courseware_text:
					// Add and view courseware open the same page, which receives the current mode.
					CourseWareLookActivity.start(context, timetables.get(position),mode);
					break;
				case R.id.join_text:

					// requestPermissions returns before the user answers, so the join steps below
					// wait for a later click once the permissions are granted.
					if (!hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
						requestPermissions(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
								Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.REQUEST_INSTALL_PACKAGES);
						break;
					}
					// Lessons not marked today only get a dialog: the teacher version for mode 2
					// and the student version otherwise.
					if (timetable.mIsToday) {
						new VersionChecker(context, CalendarAdapter.this, 0, position).fetchHomeTypes();
					} else if (mode == 2) {
						new JoinTeacherDialog(context);
					} else {
						new JoinStudentDialog(context);
					}
					break;
				case R.id.replay_text:
					StoreUtils.openUrl(context,timetables.get(position).mPlayUrlPath);
					break;
			}
		}
	}

	@Override
	public void twoIntFilter(int one, int two) {
		// Only two is read, as an index into timetables. With no stored login user id, the entry
		// is kept and the id is fetched first, and oneStringFilter finishes the join.
		if(StoreUtils.getLoginUserId(context).isEmpty()){
			selectedTimetable = timetables.get(two);
			new GetUserIdThread(context, this).getUser();
		}else {
			MutiCallActivity.goStart(context, timetables.get(two), 1, 1, "");
		}
	}

	@Override
	public void oneStringFilter(String result) {
		// The id is saved before the call starts, so later joins find it and go straight to
		// MutiCallActivity.
		StoreUtils.setLoginUserId(context,result);
		MutiCallActivity.goStart(context, selectedTimetable, 1, 1, "");
	}
}
