/*
 * Binds the lesson list of one class, numbering rows in descending order and showing catalog name,
 * date and time, status, and action buttons chosen by mode and status. Taps open the courseware
 * page or a replay URL, start the join flow, or hand the position to a CodeListener for editing.
 * Joining a lesson marked today calls VersionChecker.fetchHomeTypes with this adapter as its
 * FilterListener. twoIntFilter then starts MutiCallActivity at once or, with no stored login user
 * id, starts GetUserIdThread and finishes in oneStringFilter using selectedTimetable.
 */
package com.norrorix.education.store.adapter.timetable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.courseware.CourseWareLookActivity;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.thread.login.GetUserIdThread;
import com.norrorix.education.store.thread.version.VersionChecker;
import com.norrorix.education.store.dialog.calendar.JoinStudentDialog;
import com.norrorix.education.store.dialog.calendar.JoinTeacherDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;

import java.util.ArrayList;

/**
 * 描述:课程表
 */
public class TimetableAdapter extends RecyclerView.Adapter implements FilterListener,FilterCallback {

	/**
	 * Entry waiting for the user id between twoIntFilter and oneStringFilter; a later twoIntFilter
	 * replaces it.
	 */
	private TimeTableInfo selectedTimetable = new TimeTableInfo();
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TimeTableInfo> timetables = new ArrayList<>();
	private CodeListener editListener;
	//课程表总数
	private int totalCount;
	//模式：1为学生2为老师
	private int mode;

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
		bindItem((TimetableViewHolder) holder, position);
	}
	public TimetableAdapter(Context context,CodeListener editListener,int totalCount, ArrayList<TimeTableInfo> timetables,int mode) {
		this.context = context;
		this.editListener = editListener;
		this.timetables = timetables;
		// Kept as given; bindItem numbers rows from this value and does not use timetables.size()
		// for that.
		this.totalCount = totalCount;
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
	public TimetableViewHolder inflateItem(ViewGroup parent, int viewType) {
		return new TimetableViewHolder(inflater.inflate(R.layout.item_timetable_of_class,null,false));
	}

	/**
	 * 绑定数据与点击事件的监听
	 */
	public void bindItem(TimetableViewHolder holder, int position) {

		TimeTableInfo timetable = timetables.get(position);
		// Buttons are hidden first because recycled holders may carry the previous row's state.
		holder.addCoursewareText.setVisibility(View.GONE);
		holder.watchCoursewareText.setVisibility(View.GONE);
		holder.replayText.setVisibility(View.GONE);
		holder.joinText.setVisibility(View.GONE);
		// Statuses other than 0, 1 and 2 leave the label as the holder last had it.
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

		// Only mode 1 hides the edit icon; any other mode shows it.
		if (mode == 1) {
			holder.editImg.setVisibility(View.GONE);
		} else {
			holder.editImg.setVisibility(View.VISIBLE);
		}

		if (mode == 1) {
			holder.watchCoursewareText.setVisibility(View.VISIBLE);
			holder.addCoursewareText.setVisibility(View.GONE);
		} else {
			holder.addCoursewareText.setVisibility(View.VISIBLE);
			holder.watchCoursewareText.setVisibility(View.GONE);
		}

		// Status 1 (ended) shows the finish mark, shows join only when the lesson is marked today,
		// and shows replay only when mMp3FileName is neither empty nor the text null; the field
		// must be non-null, since equals is called on it. Other statuses hide the finish mark with
		// INVISIBLE, which keeps its space, and always show join.
		if (timetable.mStatus == 1) {
			if(timetable.mIsToday){
				holder.joinText.setVisibility(View.VISIBLE);
			}else{
				holder.joinText.setVisibility(View.GONE);
			}
			holder.finishImg.setVisibility(View.VISIBLE);
			if(timetable.mMp3FileName.equals("null") || timetable.mMp3FileName.isEmpty()){
				holder.replayText.setVisibility(View.GONE);
			}else{
				holder.replayText.setVisibility(View.VISIBLE);
			}
		}else {
			holder.finishImg.setVisibility(View.INVISIBLE);
			holder.joinText.setVisibility(View.VISIBLE);
		}
		// Counts down from totalCount: with totalCount 10, position 0 shows 10 and position 9
		// shows 1.
		holder.indexText.setText("" + (totalCount - position));
		holder.indexNameText.setText(timetable.mCatalogName);
		holder.timesText.setText("时间：" + timetable.mPlanStartDate + " " + timetable.mPlanStartTime + "-" + timetable.mPlanEndTime);

		// The row itself gets no click listener here; only the buttons and the edit icon do.
		holder.addCoursewareText.setOnClickListener(new TimetableClickListener(position));
		holder.watchCoursewareText.setOnClickListener(new TimetableClickListener(position));
		holder.replayText.setOnClickListener(new TimetableClickListener(position));
		holder.joinText.setOnClickListener(new TimetableClickListener(position));
		holder.editImg.setOnClickListener(new TimetableClickListener(position));
	}

	/**
	 * 容器
	 */
	public class TimetableViewHolder extends RecyclerView.ViewHolder {

		//第几个
		private TextView indexText;
		//课程名称
		private TextView indexNameText;
		//上课时间
		private TextView timesText;
		//课程状态
		private TextView stateText;
		//编辑
		public ImageView editImg;
		//已结束
		public ImageView finishImg;
		//添加课件
		public TextView addCoursewareText;
		//查看课件
		public TextView watchCoursewareText;
		//重播
		public TextView replayText;
		//加入教室
		public TextView joinText;

		public TimetableViewHolder(final View itemView) {
			super(itemView);
			indexText = (TextView) itemView.findViewById(R.id.index_text);
			indexNameText = (TextView) itemView.findViewById(R.id.indexname_text);
			timesText = (TextView) itemView.findViewById(R.id.times_text);
			stateText = (TextView) itemView.findViewById(R.id.state_text);
			addCoursewareText = (TextView) itemView.findViewById(R.id.add_courseware_text);
			watchCoursewareText = (TextView) itemView.findViewById(R.id.watch_courseware_text);
			joinText = (TextView) itemView.findViewById(R.id.join_text);
			replayText = (TextView) itemView.findViewById(R.id.replay_text);

			finishImg = (ImageView) itemView.findViewById(R.id.finish_img);
			editImg = (ImageView) itemView.findViewById(R.id.edit_img);

		}
	}

	/**
	 * Reads timetables at click time with the position captured at bind, so it sees the list's
	 * current contents.
	 */
	public class TimetableClickListener implements View.OnClickListener {

		private int position;

		public TimetableClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (StoreUtils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
				case R.id.add_courseware_text:
				case R.id.watch_courseware_text:
					CourseWareLookActivity.start(context, timetables.get(position),mode);
					break;
				case R.id.join_text:
					// Today's lessons go through VersionChecker; other lessons only get a dialog,
					// the teacher version for mode 2 and the student version otherwise.
					if (timetables.get(position).mIsToday) {
						new VersionChecker(context, TimetableAdapter.this, 0, position).fetchHomeTypes();
					} else if (mode == 2) {
						new JoinTeacherDialog(context);
					} else {
						new JoinStudentDialog(context);
					}
					break;
				case R.id.replay_text:
					StoreUtils.openUrl(context,timetables.get(position).mPlayUrlPath);
					break;
				case R.id.edit_img:
					// Only the position is handed over; the listener decides what editing does.
					editListener.onItemClick(position);
					break;
			}
		}
	}

	@Override
	public void twoIntFilter(int one, int two) {
		// Only two is read, as an index into timetables; with no stored login user id, the entry
		// is kept and GetUserIdThread fetches the id first.
		if(StoreUtils.getLoginUserId(context).isEmpty()){
			selectedTimetable = timetables.get(two);
			new GetUserIdThread(context, this).getUser();
		}else {
			MutiCallActivity.goStart(context, timetables.get(two), 1, 1, "");
		}
	}

	@Override
	public void oneStringFilter(String result) {
		// Saved before the call starts so the next join skips the fetch.
		StoreUtils.setLoginUserId(context,result);
		MutiCallActivity.goStart(context, selectedTimetable, 1, 1, "");
	}
}
