/*
 * Shows a fixed-size list of class modes and returns the one the user picks. It uses the mode list
 * the caller supplies, or loads one from the server when that list is empty. The adapter reports
 * taps through oneIntOneString, which records the selected id and name and refreshes the list.
 * Confirming sends that id and name to the caller's CatalogCallback. A successful load fills the
 * same list object in place and also hands it to CreateNewClassActivity so later openings can
 * reuse it.
 */
package com.norrorix.education.store.dialog.classess;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.CreateNewClassActivity;
import com.norrorix.education.store.adapter.classess.ClassModesAdapter;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassModeDialog implements View.OnClickListener,
		CatalogCallback {

	private Context mContext;
	private AlertDialog mAlertDialog;
	private TextView mSure_Text, mCancel_Text;
	private RecyclerView mRecycler_View;
	/**
	 * This is the caller's own list whenever one was passed, so modes loaded by getDatas also
	 * appear in the caller's list.
	 */
	private ArrayList<ClassModeInfo> mModes = new ArrayList<ClassModeInfo>();
	private ClassModesAdapter mAdapter;
	private LinearLayoutManager mManager;
	private CatalogCallback mFilter;
	private boolean mIsLoadFlags = false;
	private int mSelectId;
	/**
	 * Stays empty until the user taps a row, so confirming without a tap sends the initial id with
	 * an empty name.
	 */
	private String mSelectName = "";//选中的课程模式名称

	/**
	 * The window is sized to 260 by 340 dp after show(), since getWindow() attributes are only
	 * applied once the dialog exists.
	 */
	public SelectClassModeDialog(Context context,
			CatalogCallback filter,int selectId,ArrayList<ClassModeInfo> modes) {
		mContext = context;
		mFilter = filter;
		mModes = modes != null ? modes : new ArrayList<ClassModeInfo>();
		mSelectId = selectId;
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
		lp.height = Util.dip2px(mContext, 340);
		lp.width = Util.dip2px(mContext, 260);
		mAlertDialog.getWindow().setAttributes(lp);
		initUI();
		if(mModes==null||mModes.size()==0){
			getDatas();
		}else{
			showUI();
		}
		addEventListener();
	}

	private void initUI() {
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_select_class_mode);
		mSure_Text = (TextView) window.findViewById(R.id.sure_text);
		mCancel_Text = (TextView) window.findViewById(R.id.cancel_text);
		mRecycler_View = (RecyclerView) window.findViewById(R.id.recycler_view);
	}

	private void addEventListener() {
		mSure_Text.setOnClickListener(this);
		mCancel_Text.setOnClickListener(this);
	}

	/**
	 * The first call builds the adapter and layout manager. Later calls only push the current
	 * selection and redraw the same list, which getDatas may have filled in place.
	 */
	private void showUI() {
		if(mAdapter!=null){
			mAdapter.setSelectId(mSelectId);
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new ClassModesAdapter(mContext, this,mModes);
			mAdapter.setSelectId(mSelectId);
			mRecycler_View.setAdapter(mAdapter);
			mManager = new LinearLayoutManager(mContext);
			mRecycler_View.setLayoutManager(mManager);
		}
	}

	/**
	 * mIsLoadFlags blocks overlapping requests. It is set before the request and cleared in
	 * onAfter, whether the request succeeded or failed.
	 */
	private void getDatas() {
		Log.d("aaa","查询");
		if (mIsLoadFlags) {
			return;
		}
		HashMap<String, String> params = Util.getMap(mContext);
		params.put("c", "ClassCatalog");
		params.put("a", "QueryClassModeList");
		mIsLoadFlags = true;
		OkHttpUtils.get().url("http://api.example:8081/indexapp.php").params(params).build()
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request) {

					}

					@Override
					public void onAfter() {
						mIsLoadFlags = false;
					}

					@Override
					public void onError(Call call, Exception e) {
						if(mContext == null) return;
						Util.toastMessage(mContext, e.toString());
					}

					@Override
					public void onResponse(String response) {
                        // Skips anything before the first '{'; a response with none is parsed
                        // whole and ends in the JSONException catch.
                        response = response.substring(Math.max(0, response.indexOf("{"))).trim();
						try {
							if (mContext == null) {
								return;
							}
							JSONObject mJson = new JSONObject(response);
							// The list is parsed only when success is true and code is 200. Every
							// other case still calls showUI, so the adapter exists even when
							// nothing loaded, and shows the server's msg as a toast.
							if (mJson.getBoolean("success")) {
								if (mJson.getInt("code") == 200) {
									JSONArray mArray = mJson
											.getJSONArray("list");
									JsonDataUtil.getIntance().jsonClassModesData(
											mContext, mArray, mModes);
									showUI();
									if (CreateNewClassActivity.getInstance() != null) {
										CreateNewClassActivity.getInstance()
												.setClassModeList(mModes);
									}
								} else {
									showUI();
									Util.toastMessage(mContext,
											mJson.getString("msg"));
								}
							} else {
								showUI();
								Util.toastMessage(mContext,
										mJson.getString("msg"));
							}
						} catch (JSONException e) {
							if(mContext == null) return;
							Util.toastMessage(mContext, e.toString());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.sure_text:
			// Passes the selection to the caller before dismissing.
			mFilter.oneIntOneString(mSelectId,mSelectName);
			closeDialog();
			break;
		case R.id.cancel_text:
			closeDialog();
			break;
		default:
			break;
		}
	}

	public void closeDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	/**
	 * Called by ClassModesAdapter when a row is tapped. It stores the choice so confirming can
	 * return it, and redraws the list to highlight that row.
	 */
	@Override
	public void oneIntOneString(int selectId,String selectName) {
		mSelectId = selectId;
		mSelectName = selectName;
		showUI();
	}
}
