/*
 * Shows the other lessons of the school that the passed lesson belongs to. On first creation the
 * LessonInfo comes from the arguments. Every onCreateView then posts a QueryLesson request, and
 * the reply string goes to parseLessonList. That method fills the shared roomInfo, skips the
 * current lesson, and sets a WareTreeAdapter on the ListView.
 */
package com.norrorix.education.store.courseedit.border;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.courseedit.adapter.WareTreeAdapter;
import com.norrorix.education.store.courseedit.model.FolderInfo;
import com.norrorix.education.store.courseedit.model.LessonDetail;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWareFragment extends Fragment {

	private View rootView;
	private ListView listView;
	/**
	 * This object is reused by every reply. Its lessons list is cleared inside each parse rather
	 * than a new FolderInfo being made.
	 */
	private FolderInfo roomInfo = new FolderInfo();
	private LessonInfo lessonInfo = new LessonInfo();
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle arguments)
	{
		if (rootView == null) 
		{
			rootView = inflater.inflate(R.layout.fragment_my_ware, parent, false);
			initViews();
		}
		else 
		{
			ViewGroup tmpParent = (ViewGroup) rootView.getParent();
			if (tmpParent != null) 
			{
				tmpParent.removeView(rootView);
			} 
		}
		
		// This is called on every view creation, including reuse of the cached view, so the list
		// is fetched again each time the fragment is shown.
		loadLessonList();
		
		return rootView;
	}
	
	void initViews()
	{
		listView = (ListView) rootView.findViewById(R.id.lv_myware);
		// The arguments must hold a LessonInfo under "mLessonInfo". Its school id feeds the query
		// and its lesson id is excluded from the results.
		lessonInfo = (LessonInfo) getArguments().getSerializable("mLessonInfo");
	}
	
	void loadLessonList()
	{
		// The request takes the base params from StoreUtils plus c=Lesson and a=QueryLesson. It
		// asks for page 1 with up to 100 lessons of the school named by queryrid.
		Map paramsMap = StoreUtils.buildBaseParams(getContext());
		paramsMap.put("c", "Lesson");
		paramsMap.put("a", "QueryLesson");
		paramsMap.put("queryrid", String.valueOf(lessonInfo.mSchoolId));
		paramsMap.put("pageno", String.valueOf(1));
		paramsMap.put("pagesize", String.valueOf(100));
		// The connect timeout is 5000 ms. The response object is handed to the parser as a String.
		HttpClient.post().params(paramsMap).url("http://edu.example:8081/indexapp.php").build().connTimeOut(5000L).execute(new HttpCallback() {
			
			@Override
			public void onError(Call call, Exception e)
			{
				
			}
			
			@Override
			public void onResponse(Object response)
			{
				this.handleResponse((String) response);
			}
			
			public void handleResponse(String response)
			{	
				parseLessonList(response);
			}
		});
	}
	
	void parseLessonList(String response)
	{
		try
		{
			JSONObject jsObject = new JSONObject(response);
			// imgprefix is prepended to every relative image name. For example, prefix "p/" and
			// roomfaceimg "a.jpg" give "p/a.jpg".
			roomInfo.imagePrefix = jsObject.getString("imgprefix");
			roomInfo.rid = jsObject.getInt("rid");
			roomInfo.roomFaceImg = roomInfo.imagePrefix + jsObject.getString("roomfaceimg");
			// Name fields arrive URL-encoded and are decoded as UTF-8. An unknown charset would
			// raise UnsupportedEncodingException, which is caught below.
			roomInfo.roomName = URLDecoder.decode(jsObject.getString("roomname"), "utf-8");
			JSONArray jsonArray = jsObject.getJSONArray("list");
			// Clearing here stops repeated replies from piling up. If a top-level key is missing,
			// getString or getInt throws before this line and the previous lessons stay.
			roomInfo.lessons.clear();
			for (int i = 0; i < jsonArray.length(); i++)
			{
                JSONObject itemObject = jsonArray.getJSONObject(i);
                LessonDetail info = new LessonDetail();
                // id and rid are read for every entry, but only entries that pass the check below
                // are filled and added.
                info.id = itemObject.getInt("id");
                info.rid = itemObject.getInt("rid");
                // The lesson being edited is left out. With lessonId 7 and list ids 5, 7 and 9,
                // only 5 and 9 are added.
                if (info.id != lessonInfo.mLessonId)
                {
                    info.lessonName = URLDecoder.decode(itemObject.getString("lessonname"), "utf-8");
                    info.faceImg = roomInfo.imagePrefix + itemObject.getString("faceimg");
                    info.smallFaceImg = roomInfo.imagePrefix + itemObject.getString("smallfaceimg");
                    info.introduce = itemObject.getString("introduce");
                    info.lessonScore = itemObject.getDouble("lessonscore");
                    info.sortNum = itemObject.getInt("sortnum");
                    info.mainType = itemObject.getInt("maintype");
                    info.subType = itemObject.getInt("subtype");
                    info.makeMoney = itemObject.getInt("makemoney");
                    info.thirdType = itemObject.getInt("thirdtype");
                    info.typeName = URLDecoder.decode(itemObject.getString("typename"), "utf-8");
                    info.enrollCounts = itemObject.getInt("enrollcounts");
                    info.payUserCounts = itemObject.getInt("payusercounts");
                    info.viewCounts = itemObject.getInt("viewcounts");
                    info.teacherUserId = itemObject.getString("teacheruserid");
                    info.demoClassNums = itemObject.getInt("democlassnums");
                    info.demoClassTotalPrice = itemObject.getDouble("democlasstotalprice");
                    info.demoClassUnitPrice = itemObject.getDouble("democlassunitprice");
                    info.orderClassTotalPrice = itemObject.getDouble("orderclasstotalprice");
                    info.orderClassUnitPrice = itemObject.getDouble("orderclassunitprice");
                    info.demoClassMinPrice = itemObject.getDouble("democlassminprice");
                    info.orderClassMinPrice = itemObject.getDouble("orderclassminprice");
                    info.demoClassEnrollDate = itemObject.getString("democlassenrolldate");
                    info.orderClassEnrollDate = itemObject.getString("orderclassenrolldate");
                    info.playDemoUrl = itemObject.getString("playdemourl");
                    info.addTime = itemObject.getString("addtime");
                    // A missing key in any entry throws JSONException and ends the loop. The
                    // entries already added stay in the list and are shown by the finally block.
                    roomInfo.lessons.add(info);
                }
            }
		}
		catch (JSONException e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		catch (UnsupportedEncodingException e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		finally
		{
			// Runs after success or a caught error. The adapter is set when at least one lesson
			// was parsed, or when a shown list was emptied by this reply.
			if (roomInfo.lessons.size() > 0 || listView.getAdapter() != null) {
	            WareTreeAdapter adapter = new WareTreeAdapter(getActivity(), roomInfo.lessons, lessonInfo);
                listView.setAdapter(adapter);
            }
		}
	}
	
}
