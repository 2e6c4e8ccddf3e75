/*
 * Shows a bottom-anchored action sheet for one courseware entry of a lesson, with edit, add, copy,
 * delete and cancel. The constructor builds the window and wires the buttons, then calls loadPages
 * at once. loadPages fetches the ware's pages from the server, replaces courseWare.infos and
 * rewrites the WareDao copy. dataLoaded holds back edit and add until that response has been
 * handled. Delete and copy post their own requests and, on success, dismiss and tell the shared
 * CourseWareManageActivity instance to remove or save the entry. Every request starts from
 * StoreUtils' base parameters plus "c" and "a" fields naming the server action.
 */
package com.norrorix.education.store.courseedit.Ui;

import okhttp3.Call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.courseedit.edit.CourseMainActivity;
import com.norrorix.education.store.courseedit.edit.CourseWareManageActivity;
import com.norrorix.education.store.courseedit.edit.ModifyWareDataActivity;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.courseedit.model.PageInfo;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件管理的弹出对话框
 */
public class CourseWarePopupDialog extends Dialog implements View.OnClickListener {

	private View contentView;
	private TextView addButton, editButton, cancelButton;
	private TextView copyButton, deleteButton;
	/**
	 * These defaults are always replaced by the constructor's arguments. loadPages writes the
	 * fetched pages into this same object's infos list.
	 */
	private WareInfo courseWare = new WareInfo();
	private LessonInfo lessonInfo = new LessonInfo();
	private Activity activity;
	/**
	 * Passed unchanged to ModifyWareDataActivity.start by the add action.
	 */
	private int position;
	/**
	 * Set only in loadPages' finally block, so it stays false until a query response has arrived.
	 * onError leaves it unchanged.
	 */
	private boolean dataLoaded;

	public CourseWarePopupDialog(Activity activity, WareInfo entry, int pos, LessonInfo info) {
		super(activity, R.style.dialog_button);
		this.activity = activity;
		courseWare = entry;
		position = pos;
		lessonInfo = info;
		// Inflated with no parent, so the size is set below through the window attributes rather
		// than layout params.
		contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.courseware_edit_popwindow, null);
		setContentView(contentView);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.Popup_Animation_From_Bottom);
		setCanceledOnTouchOutside(true);
		// 背景图片背景为透明色
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Makes the sheet span the full screen width while its height wraps the inflated content.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(wl);
		// The content view also covers the area above pop_layout. An ACTION_UP whose y lies above
		// pop_layout's top dismisses the dialog. Returning true consumes every touch that reaches
		// the content view itself.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击弹出区域上方时关闭
				View popLayout = contentView.findViewById(R.id.pop_layout);
				int popTop = popLayout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < popTop) {
						dismiss();
					}
					v.performClick();
				}
				return true;
			}
		});
		// initViews must run before bindListeners, which dereferences the button fields it fills.
		initViews();
		bindListeners();
		loadPages();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		addButton = (TextView) contentView.findViewById(R.id.btn_add);
		editButton = (TextView) contentView.findViewById(R.id.btn_edit);
		cancelButton = (TextView) contentView.findViewById(R.id.btn_cancle);
		copyButton = (TextView) contentView.findViewById(R.id.btn_copy);
		deleteButton = (TextView) contentView.findViewById(R.id.btn_delete);
	}

	private void bindListeners() {
		addButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap that StoreUtils reports as a fast double click is dropped entirely, so no button
		// acts.
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.btn_cancle:
					dismiss();
					break;
				case R.id.btn_edit:
					// Until the page query has answered, edit only shows a toast and sends
					// loadPages again. The user must tap again after it returns, and each tap
					// queues another request.
					if (!dataLoaded) {
						Toast.makeText(activity, "网络错误，正在重试", Toast.LENGTH_SHORT).show();
						loadPages();
						break;
					}
					Intent intent = new Intent(activity, CourseMainActivity.class);
					// The editor receives only the ware id, under the "data" extra.
					intent.putExtra("data", courseWare.wareid);
					activity.startActivity(intent);
					dismiss();
					break;
				case R.id.btn_delete:
					// Delete and copy do not check dataLoaded; they work from the fields passed to
					// the constructor.
					deleteCourseWare();
					break;
				case R.id.btn_add:
					if (!dataLoaded) {
						Toast.makeText(activity, "网络错误，正在重试", Toast.LENGTH_SHORT).show();
						loadPages();
						break;
					}
					ModifyWareDataActivity.start(activity, courseWare.wareid, position);
					dismiss();
					break;
				case R.id.btn_copy:
					copyCourseWare();
					break;
			}
		}
	}

	/**
	 * 获取某个课件的所有页数据
	 */
	void loadPages() {
		Map<String, String> params = StoreUtils.buildBaseParams(activity);
		params.put("c", "CourseWare");
		params.put("a", "QueryPageInfo");
		// queryrid carries the school id, and lessonid and coursewareid select one ware's pages.
		params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
		params.put("queryrid", String.valueOf(StoreUtils.getSchoolId(activity)));
		params.put("coursewareid", String.valueOf(courseWare.wareid));
		HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params)
				.build().execute(new HttpCallback() {
			@Override
			public void onResponse(Object data) {
				parseQueryResponse((String) data);
			}

			@Override
			public void onError(Call httpCall, Exception e) {

			}

			public void parseQueryResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// infos is cleared and rebuilt only when success is true. A JSON error partway
					// through the loop leaves the pages parsed so far in the list.
					if (object.getBoolean("success")) {
						JSONArray array = object.getJSONArray("list");
						courseWare.infos.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object1 = array.getJSONObject(i);
							PageInfo info = new PageInfo();
							info.wareid = object1.getInt("coursewareid");
							info.pageid = object1.getInt("pageid");
							info.rid = object1.getInt("rid");
							info.pagenum = object1.getInt("pagenum");
							// content_text and createtime arrive URL-encoded and are decoded as
							// UTF-8, which is what the UnsupportedEncodingException catch covers.
							info.content_text = URLDecoder.decode(object1.getString("content_text"), "utf-8");
							Log.e("56561212", info.pageid + "//" + info.content_text);
							info.create_time = URLDecoder.decode(object1.getString("createtime"), "utf-8");
							courseWare.infos.add(info);
						}
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				} catch (UnsupportedEncodingException e) {
					ThrowableExtension.printStackTrace(e);
				} finally {
					// This runs whether parsing succeeded or not. If infos is non-empty, the
					// ware's stored pages are deleted and then each page is saved again. For
					// example, a list of three pages leaves exactly three rows for that wareid.
					// With success false, infos keeps its earlier content, and that content is
					// re-saved.
					dataLoaded = true;
					if (courseWare.infos.size() > 0) {
						WareDao.getInstance(activity).deletePagesOfWare(courseWare.wareid);
						for (int i = 0; i < courseWare.infos.size(); i++) {
							WareDao.getInstance(activity).savePage(courseWare.infos.get(i));
						}
					}
				}
			}
		});
	}

	void deleteCourseWare() {
		Map<String, String> params = StoreUtils.buildBaseParams(activity);
		params.put("c", "CourseWare");
		params.put("a", "DeleteCourseWare");
		params.put("rid", String.valueOf(courseWare.rid));
		params.put("coursewareid", String.valueOf(courseWare.wareid));
		// Unlike the query and copy requests, delete sets a 5000 ms connect timeout.
		HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).build()
				.connTimeOut(5000L).execute(new HttpCallback() {
			@Override
			public void onResponse(Object data) {
				parseDeleteResponse((String) data);
			}

			@Override
			public void onError(Call httpCall, Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			public void parseDeleteResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// On success the server's msg is shown, the dialog closes, and the managing
					// activity drops the ware by id. On failure only the msg is shown and the
					// dialog stays open.
					if (object.getBoolean("success")) {
						Toast.makeText(activity, object.getString("msg"), Toast.LENGTH_SHORT).show();
						dismiss();
						CourseWareManageActivity.getInstance().removeCourseWare(courseWare.wareid);
					} else {
						Toast.makeText(activity, object.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		});
	}

	void copyCourseWare() {
		Map<String, String> params = StoreUtils.buildBaseParams(activity);
		params.put("c", "CourseWare");
		params.put("a", "CopyCourseWare");
		params.put("rid", String.valueOf(courseWare.rid));
		params.put("coursewareid", String.valueOf(courseWare.wareid));
		// tolessonid is the dialog's own lesson, so the copy is requested into the same lesson as
		// the source.
		params.put("tolessonid", String.valueOf(lessonInfo.mLessonId));
		params.put("coursewarename", courseWare.warename);
		HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params)
				.build().execute(new HttpCallback() {
			@Override
			public void onResponse(Object data) {
				parseCopyResponse((String) data);
			}

			@Override
			public void onError(Call httpCall, Exception e) {

			}

			public void parseCopyResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getBoolean("success")) {
						Toast.makeText(activity, object.getString("msg"), Toast.LENGTH_SHORT).show();
						// The new entry starts with the server-assigned code and id. The object
						// CommonUtils.copyWare returns from it and the source is what gets saved.
						// A non-success reply shows nothing and keeps the dialog open.
						WareInfo courseware1 = new WareInfo();
						courseware1.warecode = object.getString("coursewarecode");
						courseware1.wareid = object.getInt("coursewareid");
						courseware1 = CommonUtils.copyWare(courseware1, courseWare);
						dismiss();
						CourseWareManageActivity.getInstance().saveCourseWare(courseware1);
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		});
	}
}
