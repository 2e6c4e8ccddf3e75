/*
 * Page for one folder's files. On creation it loads the whole list from FileManager/QueryUserFile
 * into fileDatas, a list it shares with FileRecyclerViewAdapter. The add button opens the system
 * file picker. The picked file is copied into the cache directory, uploaded through
 * Upload/UploadFile, and registered in this folder with FileManager/AddUserFile using the returned
 * path. The list is then queried again. Every callback checks mInstance and isFinishing so nothing
 * touches the UI after the page has closed.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager;

import okhttp3.Call;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.teacher.TeacherFileManager.adapter.FileRecyclerViewAdapter;
import com.norrorix.education.store.a.teacher.TeacherFileManager.bean.FileData;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个文件夹里的文件（FileManagerActivity 点文件夹打开，extras：folderName、folderid）。
 * 列表可勾选；编辑、删除按钮由 FileRecyclerViewAdapter 处理，添加按钮从手机选一个文件上传到本文件夹。
 */
public class FileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that tells onActivityResult the result came from pickFile.
     */
    private static final int REQUEST_PICK_FILE = 1;

    /**
     * Base endpoint for all requests on this page; each call selects its action with the c and a
     * parameters.
     */
    private final String url = "https://www.edu-store.example/indexapp.php";

    /**
     * Set in getIntentData and cleared in onDestroy; the HTTP callbacks use it both as the toast
     * context and as the "page is alive" check.
     */
    public static FileActivity mInstance = null;

    private RelativeLayout mBack_View;
    private TextView mTitle_Text;
    private ImageView ivFileAdd, ivFileEdit, ivFileDelete;
    private RecyclerView rvFile;
    private FileRecyclerViewAdapter adapter;
    private List<FileData.ListBean> fileDatas = new ArrayList<>();
    private UserInfo mUserInfo;
    private String folderName;
    private String folderId;

    @Override
    protected int layoutView() {
        return R.layout.activity_file;
    }

    @Override
    protected void getIntentData() {
        mInstance = this;
        folderName = getIntent().getStringExtra("folderName");
        folderId = getIntent().getStringExtra("folderid");
        // The user is looked up by the login uid. Its mUserId is sent as id with every file
        // request.
        mUserInfo = UserDao.getInstance(this).findUser(StoreUtils.getLoginUid(this));
    }

    @Override
    protected void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(folderName != null ? folderName : "");
        ivFileAdd = (ImageView) findViewById(R.id.iv_file_add);
        ivFileEdit = (ImageView) findViewById(R.id.iv_file_edit);
        ivFileDelete = (ImageView) findViewById(R.id.iv_file_delete);
        rvFile = (RecyclerView) findViewById(R.id.rv_file);
        rvFile.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the add, edit and delete buttons, the list and this page, so it can run
        // those buttons from the checked rows.
        adapter = new FileRecyclerViewAdapter(this, fileDatas, ivFileAdd, ivFileEdit, ivFileDelete, rvFile, this, mUserInfo);
        adapter.setOnItemClickListener(new FileRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, List<FileData.ListBean> fileDatas) {
                // 点一行等于点它的勾选框
                if (position >= 0 && position < fileDatas.size()) {
                    fileDatas.get(position).setChecked(!fileDatas.get(position).isChecked());
                    adapter.notifyItemChanged(position);
                }
            }
        });
        rvFile.setAdapter(adapter);
        // The first query starts from initUI, after the adapter is attached, so
        // notifyDataSetChanged has a view to update.
        queryUserFile();
    }

    @Override
    protected void addEventListener() {
        mBack_View.setOnClickListener(this);
        ivFileAdd.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    /** 查询本文件夹的文件，一次取全部（最多 600 个） */
    private void queryUserFile() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mUserInfo.mUserId);
        params.put("c", "FileManager");
        params.put("a", "QueryUserFile");
        params.put("folderid", folderId);
        // Page 0 with size 600 asks for everything at once. Files beyond 600 are never requested,
        // because there is no paging here.
        params.put("pageno", "0");
        params.put("pagesize", "600");
        HttpClient.post().url(url).params(params).build().execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (mInstance == null || isFinishing()) {
                    return;
                }
                StoreUtils.showToast(mInstance, e.toString());
            }

            @Override
            public void onResponse(Object obj) {
                if (mInstance == null || isFinishing()) {
                    return;
                }
                String response = (String) obj;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean and getInt throw JSONException when a key is missing. That lands
                    // in the catch below, which only logs.
                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                        // The reply is parsed twice: org.json for the status check, then fastjson
                        // to map the list into FileData.
                        FileData fileData = JSON.parseObject(response, FileData.class);
                        // 适配器持有同一个列表，这里只换内容
                        fileDatas.clear();
                        if (fileData.getList() != null) {
                            fileDatas.addAll(fileData.getList());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        StoreUtils.showToast(mInstance, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /** 从手机选一个文件 */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The chooser's result comes back to onActivityResult with REQUEST_PICK_FILE.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.activity_file_add)), REQUEST_PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no URI, is ignored without a message.
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The copy runs on the main thread before the upload starts; a null result means no
            // name or no readable stream.
            File file = copyToCache(data.getData());
            if (file != null) {
                uploadFile(file);
            } else {
                StoreUtils.showToast(this, getString(R.string.activity_file_read_error));
            }
        }
    }

    /** 把选中的文件复制到缓存目录，保留原文件名 */
    private File copyToCache(Uri uri) {
        String name = null;
        // The display name comes from the content provider; when that is missing, the URI's last
        // path segment is used instead.
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        // new File(name).getName() drops any directory part, so the copy always lands directly in
        // the cache directory. A file of the same name there is overwritten.
        File file = new File(getCacheDir(), new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1, which marks the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The finally block still runs after this return, closing both streams before the
            // caller uploads the file.
            return file;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /** 先上传文件（Upload/UploadFile），再把它加进本文件夹（FileManager/AddUserFile） */
    private void uploadFile(final File file) {
        // The upload uses the base parameters from StoreUtils rather than the id-only map the
        // FileManager calls build.
        HashMap<String, String> params = StoreUtils.buildBaseParams(this);
        params.put("filename", file.getName());
        HttpClient.post()
                .url(url + "?c=Upload&a=UploadFile")
                .addFile("file", file.getName(), file)
                .params(params)
                .build()
                .connTimeOut(60000)
                .readTimeOut(60000)
                .writeTimeOut(60000)
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (mInstance == null || isFinishing()) {
                            return;
                        }
                        StoreUtils.showToast(mInstance, e.toString());
                    }

                    @Override
                    public void onResponse(Object obj) {
                        if (mInstance == null || isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject((String) obj);
                            if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                // The image field of the upload reply is the stored path;
                                // AddUserFile links that path to this folder under the original
                                // file name.
                                addUserFile(file.getName(), jsonObject.getString("image"));
                            } else {
                                StoreUtils.showToast(mInstance, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            StoreUtils.showToast(mInstance, e.toString());
                        }
                    }
                });
    }

    /**
     * Second step of an upload: records the uploaded file in the current folder, then re-queries
     * so it appears in the list.
     */
    private void addUserFile(String filename, String filepath) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mUserInfo.mUserId);
        params.put("c", "FileManager");
        params.put("a", "AddUserFile");
        params.put("folderid", folderId);
        params.put("filename", filename);
        params.put("filepath", filepath);
        HttpClient.post().url(url).params(params).build().execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (mInstance == null || isFinishing()) {
                    return;
                }
                StoreUtils.showToast(mInstance, e.toString());
            }

            @Override
            public void onResponse(Object obj) {
                if (mInstance == null || isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject((String) obj);
                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                        // The whole folder is fetched again instead of inserting one row, so the
                        // list matches the server's order and ids.
                        queryUserFile();
                    } else {
                        StoreUtils.showToast(mInstance, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    StoreUtils.showToast(mInstance, e.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Quick repeat taps are dropped, so a double tap opens only one picker.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.iv_file_add:
                pickFile();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
