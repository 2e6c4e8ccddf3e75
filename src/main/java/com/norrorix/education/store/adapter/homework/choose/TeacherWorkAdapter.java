/*
 * Shows a teacher's homework entries in a RecyclerView, one row per WorkInfo in the caller's list,
 * which the constructor stores by reference. bindItem fills each row from its entry and from the
 * adapter's mode. It then attaches a WorkClickListener to the control text, the edit icon and the
 * over text. On a click the listener either starts an activity or passes the mode and row position
 * back through the FilterListener. In mode 0 the control label and its action depend on the
 * entry's answer count, and the over text may be shown; every other mode uses one fixed label and
 * hides the over text.
 */
package com.norrorix.education.store.adapter.homework.choose;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.homework.edit.EditWorkActivity;
import com.norrorix.education.store.a.homework.teacher.HomeWorkPointActivity;
import com.norrorix.education.store.a.homework.teacher.TeacherCreateWorkTopicActivity;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

public class TeacherWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private FilterListener callback;
	private LayoutInflater inflater;
	/**
	 * Zero selects the per-entry behaviour in both bindItem and WorkClickListener; every other
	 * value is handled the same way.
	 */
	private int mode;
	/**
	 * The constructor replaces this initial list with the caller's list, so later changes the
	 * caller makes to that list show up in getItemCount and bindItem.
	 */
	private ArrayList<WorkInfo> workList = new ArrayList<WorkInfo>();

	public TeacherWorkAdapter(Context context, int mode, FilterListener callback, ArrayList<WorkInfo> workList) {
		this.context = context;
		this.callback = callback;
		this.mode = mode;
		this.workList = workList;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getItemCount() {
		return workList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((WorkViewHolder) holder, position);
	}

	/**
	 * viewType is ignored because every row uses the same layout.
	 */
	public WorkViewHolder createItemHolder(ViewGroup parent, int viewType) {
		return new WorkViewHolder(inflater.inflate(R.layout.item_teacher_work_manager, parent, false));
	}

	public void bindItem(WorkViewHolder holder, int position) {
		
		// Only the first row hides its divider, so separators appear between rows and never above
		// the top one.
		holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		WorkInfo workInfo = workList.get(position);
		// An mAnswerNum of 0 gets one label and any other count gets the other; the click handler
		// uses the same test to choose which activity to start.
		if (mode == 0) {
			if (workInfo.mAnswerNum == 0) {
				holder.controlText.setText(R.string.jm_refactor_str);
			} else {
				holder.controlText.setText(R.string.jm_reply_str);
			}
			// The over text shows once mProgress reaches 1 (for example, 1 shows it and 0 hides
			// it).
			if (workInfo.mProgress >= 1) {
				holder.overText.setVisibility(View.VISIBLE);
			} else {
				holder.overText.setVisibility(View.GONE);
			}
		} else {
			holder.controlText.setText(R.string.jm_watch_str);
			holder.overText.setVisibility(View.GONE);
		}
		holder.nameText.setText(workInfo.mWorkTitle);
		// The add time is shown after a fixed label.
		holder.timeText.setText("时间："+workInfo.mAddTime);
		
		// Each bind creates new listeners that capture this position and, through it, the entry as
		// it is now; the three views share one handler that tells them apart by view id.
		holder.controlText.setOnClickListener(new WorkClickListener(position));
		holder.editImage.setOnClickListener(new WorkClickListener(position));
		holder.overText.setOnClickListener(new WorkClickListener(position));
	}

	public class WorkClickListener implements View.OnClickListener {
		private int position;
		private WorkInfo work;

		public WorkClickListener(int position) {
			work = workList.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Every action is skipped when StoreUtils.isFastDoubleClick reports the tap as too
			// quick.
			if (!StoreUtils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.control_text:
					// This mirrors the labels set in bindItem. Mode 0 with no answers starts
					// TeacherCreateWorkTopicActivity with false; mode 0 with answers, or any other
					// mode, starts EditWorkActivity with true.
					if (mode == 0) {
						if (work.mAnswerNum == 0) {
							TeacherCreateWorkTopicActivity.start(context, work, false);
						} else {
							EditWorkActivity.start(context, work, true);
						}
					} else {
						EditWorkActivity.start(context, work, true);
					}
					break;
				case R.id.edit_img:
					// The edit icon opens nothing here; the FilterListener receives the mode and
					// position and decides what to do.
					callback.twoIntFilter(mode, position);
					break;
				case R.id.over_text:
					HomeWorkPointActivity.start(context, work);
					break;
				}
			}
		}
	}

	public class WorkViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout itemLayout;
		public ImageView editImage;
		public TextView nameText;
		public TextView timeText;
		public TextView overText;
		public TextView controlText;
		public View divider;

		public WorkViewHolder(View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
			editImage = (ImageView) itemView.findViewById(R.id.edit_img);
			nameText = (TextView) itemView.findViewById(R.id.workname_text);
			timeText = (TextView) itemView.findViewById(R.id.time_text);
			overText = (TextView) itemView.findViewById(R.id.over_text);
			controlText = (TextView) itemView.findViewById(R.id.control_text);
			divider=itemView.findViewById(R.id.line_view);
		}
	}
}
