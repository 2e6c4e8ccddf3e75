/*
 * Shows a fixed-size dialog that lists class periods and lets the user pick one. If the caller
 * passes no periods, it fetches the list from the server and then renders it. The dialog is also
 * the adapter's CatalogCallback: a row tap calls oneIntOneString, which stores the chosen id and
 * name and redraws the list. Confirm forwards that pair to the caller's callback and dismisses the
 * dialog. The caller's list object itself is kept, so the adapter, the JSON parser and
 * SetChargingClassActivity all work on the same list.
 */
package com.norrorix.education.store.dialog.classess;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.SetChargingClassActivity;
import com.norrorix.education.store.adapter.classess.ClassPeriodsAdapter;
import com.norrorix.education.store.bean.ClassPeriodInfo;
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

/**
 * 上课周期选择
 */
public class SelectClassPeriodDialog implements View.OnClickListener,CatalogCallback {

    private AlertDialog mAlertDialog;
    private Context mContext;
    private RecyclerView mRecycler_View;
    private CatalogCallback mFilter;
    private ArrayList<ClassPeriodInfo> mModes = new ArrayList<>();
    private LinearLayoutManager mManager;
    private ClassPeriodsAdapter mAdapter;
    private TextView mSure_Text;
    private TextView mCancel_Text;
    /**
     * Blocks overlapping fetches: it is set just before the request starts and cleared in onAfter.
     */
    private boolean mIsLoadFlags = false;
    /**
     * Starts as the caller's selection and is replaced by each row tap; showUI pushes it to the
     * adapter.
     */
    private int mSelectId;
    /**
     * Stays empty until a row is tapped, so confirming without a tap reports the caller's id with
     * an empty name.
     */
    private String mSelectName = "";

    /**
     * The dialog is shown before its window attributes are changed and its content view is set.
     * The size is 260 by 270 dp, converted to pixels through Util.dip2px.
     */
    public SelectClassPeriodDialog(Context context, CatalogCallback lister, int selectId , ArrayList<ClassPeriodInfo> modes){
        mContext = context;
        mFilter = lister;
        // A null list becomes an empty list, which sends the constructor down the fetch path
        // below.
        mModes = modes != null ? modes : new ArrayList<ClassPeriodInfo>();
        mSelectId = selectId;
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.show();
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.height = Util.dip2px(mContext,270);
        params.width = Util.dip2px(mContext,260);
        mAlertDialog.getWindow().setAttributes(params);
        initUI();
        // An empty list starts a network load that renders when it finishes; a non-empty list
        // renders at once.
        if (mModes == null || mModes.size() == 0){
            getDatas();
        }else{
            showUI();
        }
        addEventListener();
    }

    private void initUI(){
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_select_class_mode);
        mSure_Text = (TextView) window.findViewById(R.id.sure_text);
        mCancel_Text = (TextView) window.findViewById(R.id.cancel_text);
        mRecycler_View = (RecyclerView) window.findViewById(R.id.recycler_view);
    }

    private void addEventListener(){
        mSure_Text.setOnClickListener(this);
        mCancel_Text.setOnClickListener(this);
    }

    /**
     * The first call builds the adapter with this dialog as its callback and attaches a vertical
     * LinearLayoutManager. Later calls only update the selected id and redraw every row.
     */
    private void showUI(){
        if (mAdapter == null){
            mAdapter = new ClassPeriodsAdapter(mContext,this,mModes);
            mAdapter.setSelectId(mSelectId);
            mRecycler_View.setAdapter(mAdapter);
            mManager = new LinearLayoutManager(mContext);
            mRecycler_View.setLayoutManager(mManager);
        }else {
            mAdapter.setSelectId(mSelectId);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getDatas() {
        if (mIsLoadFlags){
            return;
        }
        // The shared request parameters from Util.getMap get a controller/action pair that names
        // the period-list query.
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("c","ClassCatalog");
        params.put("a","QueryClassPeriodList");
        mIsLoadFlags = true;
        OkHttpUtils.get().url("http://edu.example:8081/indexapp.php").params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
                // Runs after both success and error, so a failed request still allows a later
                // retry.
                mIsLoadFlags = false;
            }

            @Override
            public void onError(Call call, Exception e) {
                if (mContext == null){
                    return;
                }
                Util.toastMessage(mContext,e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext == null){
                        return;
                    }
                    JSONObject objJson = new JSONObject(response);
                    boolean result = objJson.getBoolean("success");
                    // Success needs "success" true and code 200. Otherwise the list is still
                    // rendered with whatever it holds, and the server's "msg" is shown as a toast.
                    if (result && objJson.getInt("code") == 200) {
                        JSONArray array = objJson.getJSONArray("list");
                        // The JSON array is handed to JsonDataUtil together with the shared list,
                        // and that same list object is then rendered.
                        JsonDataUtil.getIntance().jsonClassPeriodsData(mContext,array,mModes);
                        showUI();
                        // If the activity instance exists, it receives the same list object, so
                        // the next dialog opened from it can skip the fetch.
                        if (SetChargingClassActivity.getmIntance() != null){
                            SetChargingClassActivity.getmIntance().setmPeriods(mModes);
                        }
                    } else {
                        showUI();
                        Util.toastMessage(mContext,objJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    if (mContext == null){
                        return;
                    }
                    Util.toastMessage(mContext,e.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, so confirm cannot report
        // the selection twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.cancel_text:
                closeDialog();
            break;
            case R.id.sure_text:
                // The selection is reported before the dialog closes.
                mFilter.oneIntOneString(mSelectId,mSelectName);
                closeDialog();
            break;
        }
    }

    /**
     * Dismisses the dialog and drops the reference, so a second call does nothing.
     */
    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Called by the adapter when a row is tapped; it records the choice and refreshes the list so
     * the highlight moves.
     */
    @Override
    public void oneIntOneString(int id, String name) {
        mSelectId = id;
        mSelectName = name;
        showUI();
    }
}
