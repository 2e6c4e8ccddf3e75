/*
 * Loads a lesson's courseware list from the server one page at a time and shows it in a ListView.
 * The constructor adds a footer; start() requests page one, and each footer click requests the
 * next page only when the pages so far came back full. Items from every response are appended to
 * the shared coursewares list. On page one an adapter is built over that list, and on later pages
 * that adapter is told the data changed. pageNo is stepped back when a request fails, so the next
 * click asks for the same page again.
 */
package com.norrorix.education.store.courseedit.courseware;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.courseedit.adapter.CourseWareImportAdapter;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursewareLoader extends Thread{

	private Context context;
	private ListView listView;
	private View footerView;

	private int queryId;
	private int lessonId;
	/**
	 * Per loader, so each new loader starts from page one.
	 */
	private int pageNo = 1;

	/**
	 * The adapter is built over this same list, so items appended later appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<WareInfo> coursewares = new ArrayList<WareInfo>();
	private CourseWareImportAdapter adapter;

	private LessonInfo lessonInfo = new LessonInfo();

	public CoursewareLoader(Context context, int lessonId, int queryId, ListView listView, LessonInfo lessonInfo){
		this.context = context;
		this.lessonId = lessonId;
		this.queryId = queryId;
		this.listView = listView;
		this.lessonInfo = lessonInfo;
		initFooter();
	}

	public void removeFooter(){
		listView.removeFooterView(footerView);
	}

	void initFooter(){
		footerView = LayoutInflater.from(context).inflate(R.layout.lv_footerview, null);
		footerView.findViewById(R.id.rel_footer).setBackgroundColor(context.getResources().getColor(R.color.footergraybg));
		((TextView)footerView.findViewById(R.id.text_more)).setText("更多课件");
		listView.addFooterView(footerView);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// coursewares accumulates every page. Paging stops once the pages loaded so far
				// hold fewer than 10 items each in total.
				if (coursewares.size() < pageNo * 10){
					Toast.makeText(context,"没有更多数据了", Toast.LENGTH_SHORT).show();
				}else{
					// Example: page 1 returns 10 items, and 10 is not below 1*10, so page 2 is
					// requested. If page 2 returns 4 items, 14 is below 20, so the next click only
					// shows the toast.
					pageNo ++;
					loadPage();
				}
			}
		});
	}
	
	@Override
	public synchronized void start() {
		loadPage();
	}
	
	void loadPage(){
		Map<String,String> param = StoreUtils.buildBaseParams(context);
		param.put("c", "CourseWare");
		param.put("a", "QueryCourseWares");
		
		param.put("lessonid", String.valueOf(lessonId));
		param.put("queryrid", String.valueOf(queryId));
		param.put("Pageno", String.valueOf(pageNo));
		// The page size of 10 must match the factor of 10 used in the footer's check for more
		// data.
		param.put("Pagesize", String.valueOf(10));

		HttpClient.post().url("http://edu.example:8081/indexapp.php").params(param)
		.build().connTimeOut(5000)
		.execute(new HttpCallback() {
			@Override
			public void onResponse(Object response) {
				parseResponse((String)response);
			}

			@Override
			public void onError(Call call, Exception e) {
				// Undoes the increment made by the footer click, so the failed page is requested
				// again next time.
				if (pageNo > 1) pageNo--;
			}

			public void parseResponse(String response){
				try {
					JSONObject object = new JSONObject(response);
					boolean success = object.getBoolean("success");
					if (success){
						JSONArray list = object.getJSONArray("list");
						for (int i = 0; i < list.length(); i++)
						{
							JSONObject jsonObject = list.getJSONObject(i);
							WareInfo info = new WareInfo();
							// The code and name fields are URL-decoded as UTF-8.
							info.warecode = URLDecoder.decode(jsonObject.getString("code"), "utf-8");
							info.warename = URLDecoder.decode(jsonObject.getString("coursewarename"), "utf-8");
							info.uid = jsonObject.getString("userid");
							info.wareid = jsonObject.getInt("sceneid");
							info.rid = jsonObject.getInt("rid");
							if (!jsonObject.getString("faceimg").equals("")){
								// The cover path is the response-level image prefix joined to
								// faceimg, and it is set only when faceimg is non-empty.
								info.coverimgpath = object.getString("imgprefix") + jsonObject.getString("faceimg");
							}
							info.warediscription = jsonObject.getString("introduce");
							info.sortnum = jsonObject.getInt("sortnum");
							info.createtime = jsonObject.getString("createtime_time");
							info.status = jsonObject.getInt("status");
							// imgprefix, path and mpath come from the top level of the response,
							// so every item on a page gets the same values.
							info.imgprefix = object.getString("imgprefix");
							info.path = object.getString("path");
							info.mpath = object.getString("mpath");
							coursewares.add(info);
						}
					}
				}catch (JSONException e) {
					// A parse error stops the loop partway through, and the items already added
					// stay in the list.
					ThrowableExtension.printStackTrace(e);
				}catch (UnsupportedEncodingException e){
					ThrowableExtension.printStackTrace(e);
				}
				finally{
					// This runs after a parse error too. The toast appears only when no page has
					// produced any items; a later page that adds nothing still reaches the notify
					// branch.
					if (coursewares.size() == 0){
						Toast.makeText(context,"无数据", Toast.LENGTH_SHORT).show();
						return;
					}else{
						// Only the first page creates and sets the adapter; the adapter null check
						// keeps later pages from notifying before one exists.
						if (pageNo == 1){
							adapter = new CourseWareImportAdapter(context, coursewares, lessonInfo);
							listView.setAdapter(adapter);
						}
						else if (adapter !=  null){
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
}
