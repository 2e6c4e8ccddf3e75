/*
 * Shows the logged-in user's folders in a two-column grid and lets them add a folder. onCreate
 * loads the current user from the local user store, then posts a QueryUserFolder request. A
 * successful reply fills the list field and posts SHOW_UI to mHandler, which builds a fresh
 * adapter over that list. Adding a folder goes through a dialog whose confirm sends AddUserFolder,
 * and that request's success reply re-runs the query, so the grid is reloaded from the server
 * rather than edited locally. Pull-to-refresh also re-runs the query.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager;

import okhttp3.Call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.teacher.TeacherFileManager.adapter.FileManagerRecyclerViewAdapter;
import com.norrorix.education.store.a.teacher.TeacherFileManager.bean.FolderData;
import com.norrorix.education.store.a.teacher.TeacherFileManager.interfaces.IGetData;
import com.norrorix.education.store.a.teacher.TeacherFileManager.utils.Itemdecoration.GridItemDecorationFileManager;
import com.norrorix.education.store.a.teacher.TeacherFileManager.utils.SoftKeyboardUtils;
import com.norrorix.education.store.a.teacher.TeacherFileManager.utils.StringUtils;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerActivity extends AppCompatActivity implements IGetData, CatalogCallback {
    private static final int OPEN_SOFT_KEY = 2;
    private static final int CLOSE_SOFT_KEY = 3;


    /**
     * Latest folder list from a successful query reply, read by showUI; every successful reply
     * overwrites it, even with null or an empty list.
     */
    private List<FolderData.ListBean> list;

    /**
     * Message code that tells mHandler to rebuild the grid from list.
     */
    private final int SHOW_UI = 1;
    private UserInfo mUserInfo;
    /**
     * Single endpoint for both requests; the c and a parameters select the server action.
     */
    private String url = "https://www.edu-store.example/indexapp.php";
    private final String TAG = "trh" + FileManagerActivity.class.getSimpleName();
    /**
     * Request code 0, the only code oneIntOneString handles.
     */
    private final int mGetQueryUserFolderThread = 0x00;

    private RelativeLayout mBack_View;
    private TextView mTitle_Text;
    private ImageView mIvAddFolder;
    private RecyclerView mRvFileManager;
    private Context mContext;
    private RefreshLayout mRefreshLayout;
    private Activity mActivity;
    private AlertDialog dialog;
    private GridItemDecorationFileManager itemDecoration;

    /**
     * Set in getIntentData and cleared in onDestroy, so it is null before onCreate reaches that
     * step and after the activity is destroyed.
     */
    public static FileManagerActivity mInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        mContext = this;
        mActivity = this;

        // Views must be looked up before addEventListener attaches listeners to them, and
        // mUserInfo must be loaded before QueryUserFolder reads its mUserId.
        initUI();
        getIntentData();
        addEventListener();
        QueryUserFolder();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts this screen from any context, then applies the left-in transition.
     */
    public static void goStart(Context context) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    private void getIntentData() {
        mInstance = this;
        // Loads the record for the stored login uid; both requests send its mUserId as the id
        // parameter.
        UserDao userDao = UserDao.getInstance(mInstance);
        String uid = StoreUtils.getLoginUid(mInstance);
        mUserInfo = userDao.findUser(uid);
    }

    protected void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_folder_manager_str);
        mIvAddFolder = (ImageView) findViewById(R.id.iv_add_folder);
        mRvFileManager = (RecyclerView) findViewById(R.id.rv_file_manager);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this).setEnableLastTime(true));
        // Created once and reused by every showUI call.
        itemDecoration = new GridItemDecorationFileManager(this);
    }

    public void QueryUserFolder() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mUserInfo.mUserId);
        params.put("c", "FileManager");
        params.put("a", "QueryUserFolder");
        // Always asks for page 0 with a page size of 600; no later page is ever requested.
        params.put("pageno", "0");
        params.put("pagesize", "600");

        HttpClient.post()
                .url(url)
                .params(params)
                .build()
                .execute(new HttpCallback() {
            @Override
            public void onError(Call c, Exception e) {
                StoreUtils.showToast(mContext, e.toString());
            }

            @Override
            public void onResponse(Object obj) {
                String response = (String) obj;
                try {
                    Log.i("trh", "测试okhttp在自己的onResponse: "+response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Both success true and code 200 are required; a missing key makes getBoolean
                    // or getInt throw JSONException, which is caught below and only printed.
                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                        Log.d(TAG, "onResponse测试: "+response);
                        FolderData folderData = JSON.parseObject(response,FolderData.class);

                        // The field is overwritten before the emptiness check, but the grid is
                        // rebuilt only for a non-empty list, so an empty or null reply leaves the
                        // current adapter on screen.
                        list = folderData.getList();
                        if(list != null) {
                            Log.i(TAG, "onResponse:list.size()  "+list.size() + "list");
                        }
                        if (list != null && list.size() > 0) {
                            Log.d(TAG, "onResponse: "+list.get(0).getFoldername());
                            // The rebuild goes through mHandler, which the no-argument Handler
                            // constructor bound to the looper of the thread that created the
                            // activity, so showUI touches views on that thread whichever thread
                            // runs this callback.
                            mHandler.sendEmptyMessage(SHOW_UI);
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);

                }
            }


        });





    }

    private void AddUserFolder(String foldername) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mUserInfo.mUserId);
        params.put("c", "FileManager");
        params.put("a", "AddUserFolder");
        params.put("foldername", foldername);
        HttpClient.post()
                .params(params)
                .url(url)
                .build()
                .execute(new HttpCallback() {
            @Override
            public void onError(Call c, Exception e) {
                // Skips the toast once the activity is finishing or gone.
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }
                StoreUtils.showToast(mContext, e.toString());
            }

            @Override
            public void onResponse(Object obj) {
                String response = (String) obj;

                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                        Log.i("trh", "AddUserFolder onResponse: " + response);
                        // On success the whole list is fetched again instead of the new folder
                        // being inserted locally.
                        QueryUserFolder();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks success or code, is reported as a
                    // toast.
                    StoreUtils.showToast(mContext, e.toString());
                }
            }
        });



    }

    private void showUI() {
        FileManagerRecyclerViewAdapter fileManagerRecyclerViewAdapter = new FileManagerRecyclerViewAdapter(this, list,mActivity,mRvFileManager,mUserInfo);
        // Removing before adding keeps exactly one copy of the decoration; adding it again on each
        // rebuild would stack its spacing.
        mRvFileManager.removeItemDecoration(itemDecoration);
        mRvFileManager.addItemDecoration(itemDecoration);
        mRvFileManager.setAdapter(fileManagerRecyclerViewAdapter);
        // Two columns per row; a new adapter and layout manager replace the old ones on every
        // rebuild.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRvFileManager.setLayoutManager(layoutManager);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_UI:
                    showUI();
                    break;
                // Posted from the dialog's dismiss listener, so the keyboard is hidden on a later
                // pass of the message loop, after the dismiss has finished.
                case CLOSE_SOFT_KEY:
                    StoreUtils.hideSoftInput(mActivity);
                    break;
            }
        }

        ;
    };


    protected void addEventListener() {
        mBack_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mIvAddFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //添加一个文件夹
                EjectDialog();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Closes the pull header after a fixed 2000 ms delay, independent of when or
                // whether the query reply arrives.
                refreshLayout.finishRefresh(2000);
                Log.i(TAG, "onRefresh: 刷新");
                QueryUserFolder();
            }
        });
    }

    /**
     * Builds, shows and sizes the add-folder dialog. The keyboard Done action and the confirm
     * button run the same steps: enqueue the add, then dismiss. The reload follows the add's reply.
     */
    private void EjectDialog() {
        final View copyView = View.inflate(mContext, R.layout.dialog_folder_manager_add, null);
        final EditText etRename = (EditText) copyView.findViewById(R.id.et_rename);
        etRename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String filename = etRename.getText().toString().trim();
                    AddUserFolder(filename);
                    dialog.dismiss();
                }
                // Returns true only for Done, so other editor actions keep their default handling.
                return actionId == EditorInfo.IME_ACTION_DONE;
            }

        });
        dialog = new AlertDialog.Builder(mContext).setView(copyView).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Toggling while the keyboard is already up would hide it, so the toggle runs only
                // when it is not showing.
                if (!SoftKeyboardUtils.isSoftShowing(mActivity)) {
                    InputMethodManager imm = (InputMethodManager) etRename.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.sendEmptyMessage(CLOSE_SOFT_KEY);
            }
        });
        dialog.show();
        // Window attributes are changed after show(), once the dialog window exists, and written
        // back with setAttributes.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_corners_12px_solid);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchored to the top, the dialog sits 155 dp down and measures 291 by 180 dp; an x of 0
        // adds no horizontal offset.
        lp.gravity = Gravity.TOP;
        lp.width = StoreUtils.dpToPx(mContext, 291f);
        lp.height = StoreUtils.dpToPx(mContext, 180f);
        lp.x = StoreUtils.dpToPx(mContext, 0f);
        lp.y = StoreUtils.dpToPx(mContext, 155f);
        dialogWindow.setAttributes(lp);
        StringUtils.lengthFilter(copyView.getContext(), etRename, 16, "字数超过了");
        copyView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filename = etRename.getText().toString().trim();
                AddUserFolder(filename);
                dialog.dismiss();
            }
        });
        copyView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses, but the dismiss listener still hides the keyboard, as it
                // does after confirm and Done.
                dialog.dismiss();
            }
        });

    }


    @Override
    public <T> void handleData(int position, T object) {

    }

    @Override
    public void oneIntOneString(int requestCode, String response) {
        switch (requestCode) {
            // For request code 0 the response is parsed only to be logged; a malformed response is
            // silently ignored, and any other code is ignored entirely.
            case mGetQueryUserFolderThread:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i(TAG, "oneIntOneString: 测试下" + response);

                } catch (JSONException e) {
                }

                break;
        }
    }
}
