/*
 * Lets the user edit an ordered list of text and image rows, upload the picked images one at a
 * time, and return the kept rows to the caller as both a list and a JSON string. The rows arrive
 * in the starting intent; if there are none, one empty image row and one empty text row are added.
 * Picking an image stores the row index in currentIndex, so setImageInfo fills that same row.
 * Saving runs as a chain. startUpload resets the counters, then uploadNext walks the rows in
 * order. Each image row waits for onUploadResult or oneStringFilter to record its MD5 path before
 * the next row starts. After the last row, saveIntroduces builds the result off the main thread.
 */
package com.norrorix.education.store.a.topic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.adapter.IntroduceAdapter;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.upload.UploadProgressDialog;
import com.norrorix.education.store.thread.upload.ImageUploadTask;
import com.norrorix.education.store.thread.upload2.ImageMd5Task;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.filter.ImageSelectListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文介绍
 */
public class GraphicPresentationActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener,
        ImageSelectListener, CodeListener, FilterCallback {

    private RelativeLayout backView;
    private RelativeLayout operateView;
    private TextView titleText, operateText;
    private TextView textBtn, imgBtn, previewBtn;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private IntroduceAdapter adapter;
    /**
     * introduceInfos holds every row being edited, empty ones included; savedInfos is refilled on
     * each save with only the rows that went into the JSON, in the same order.
     */
    private ArrayList<IntroduceInfo> introduceInfos = new ArrayList<>(), savedInfos = new ArrayList<>();
    private JSONArray introduceJson = new JSONArray();
    /**
     * isEmpty is decided once from the incoming list and chooses whether default rows are added.
     */
    private boolean isEmpty, saved = false;
    private UploadProgressDialog uploadDialog;
    /**
     * currentIndex is the row waiting for a picked image. uploadIndex is the row the upload chain
     * is on; the upload callbacks read it, so it must not change while a check or upload is
     * running. uploadTotal is set to the row count when saving starts.
     */
    private int currentIndex, uploadIndex = 0, uploadTotal;
    /**
     * Set in getIntentData and cleared in onDestroy; saveIntroduces uses it as the context for its
     * wait dialog.
     */
    public static GraphicPresentationActivity instance;
    private WaitDialog loadingDialog;
    private final int defaultRowCount = 2;

    public static GraphicPresentationActivity getInstance() {
        return instance;
    }

    /**
     * The list travels as a Serializable extra under the same key the saved result uses, and the
     * caller gets the edited rows back under its request code.
     */
    public static void start(Activity activity, int requestCode, ArrayList<IntroduceInfo> introduceInfos) {
        Intent intent = new Intent(activity, GraphicPresentationActivity.class);
        intent.putExtra("mIntroduceInfos", introduceInfos);
        activity.startActivityForResult(intent, requestCode);
        StoreUtils.animateLeftIn(activity);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_graphic_presentation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start adds default rows or shows the incoming ones; on recreation only the list
        // is rebuilt, so default rows are not added a second time.
        if (savedInstanceState == null) {
            initList();
        } else {
            setupRecyclerView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StoreUtils.hideSoftInput(this);
    }

    @Override
    public void getIntentData() {
        instance = this;
        introduceInfos = (ArrayList<IntroduceInfo>) getIntent().getSerializableExtra("mIntroduceInfos");
        isEmpty = introduceInfos.size() == 0;
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        titleText = (TextView) findViewById(R.id.title_text);
        operateText = (TextView) findViewById(R.id.operate_text);
        titleText.setText(R.string.jm_graphic_presentation_str);
        operateText.setText(R.string.jm_save_str);
        operateText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.color_tv_red));
        operateView.setVisibility(View.VISIBLE);
        textBtn = (TextView) findViewById(R.id.text_btn);
        imgBtn = (TextView) findViewById(R.id.img_btn);
        previewBtn = (TextView) findViewById(R.id.preview_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        textBtn.setOnClickListener(this);
        imgBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
    }

    /**
     * 初始化列表控件
     */
    private void initList() {
        if (isEmpty) {
            addDefaultItems();
        } else {
            setupRecyclerView();
        }
    }

    /**
     * 添加默认项
     */
    private void addDefaultItems() {
        // With defaultRowCount of 2, row 0 becomes an empty image row and row 1 an empty text row.
        for (int i = 0; i < defaultRowCount; i++) {
            IntroduceInfo info = new IntroduceInfo();
            info.mIsImage = i == 0 ? true : false;
            info.mContent = "";
            introduceInfos.add(info);
        }
        setupRecyclerView();
    }

    /**
     * 设置列表项
     */
    private void setupRecyclerView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Each call builds a new adapter over the same introduceInfos list and a new linear layout
        // manager, so callers add rows first and then call this to show them.
        adapter = new IntroduceAdapter(this, this, introduceInfos);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {
        // Taps that StoreUtils reports as a fast double click are dropped, so one tap cannot add
        // two rows or start two saves.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    startUpload();
                    break;
                case R.id.text_btn:
                    addItem(false);
                    break;
                case R.id.img_btn:
                    addItem(true);
                    break;
                case R.id.preview_btn:
                    // The preview gets the current rows with empty ones still in; rows are only
                    // filtered on save.
                    PreviewIntroduceActivity.start(this, introduceInfos);
                    break;
            }
        }
    }

    /**
     * 添加项
     *
     * @param isImage 是否为图片
     */
    private void addItem(boolean isImage) {
        // The keyboard is hidden before the list is rebuilt; each new row starts with empty
        // content and is added at the end.
        StoreUtils.hideSoftInput(this);
        IntroduceInfo info = new IntroduceInfo();
        info.mIsImage = isImage;
        info.mContent = "";
        introduceInfos.add(info);
        setupRecyclerView();
    }

    /**
     * 保存
     */
    private void saveIntroduces() {
        StoreUtils.dismissUploadDialog(uploadDialog);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                loadingDialog = new WaitDialog(instance);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("正在处理数据····");
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The array is rebuilt on each save, and only the first uploadTotal rows are read.
                // An image row is kept only if it has an MD5 path and a positive height and width;
                // a text row only if its text is non-empty. Example: rows [image with a path and
                // size 100x200, empty text, text "hi"] give a two-element array and two entries in
                // savedInfos.
                introduceJson = new JSONArray();
                try {
                    for (int i = 0; i < uploadTotal; i++) {
                        JSONObject introduceInfo = new JSONObject();
                        if (introduceInfos.get(i).mIsImage) {
                            if (!introduceInfos.get(i).mImageMd5Path.isEmpty() && introduceInfos.get(i).mImgHeight > 0 && introduceInfos.get(i).mImgWidth > 0) {
                                introduceInfo.put("isImage", true);
                                introduceInfo.put("image", introduceInfos.get(i).mImageMd5Path);
                                introduceInfo.put("height", introduceInfos.get(i).mImgHeight);
                                introduceInfo.put("width", introduceInfos.get(i).mImgWidth);
                            } else {
                                continue;
                            }
                        } else {
                            if (!introduceInfos.get(i).mContent.isEmpty()) {
                                introduceInfo.put("isImage", false);
                                introduceInfo.put("text", introduceInfos.get(i).mContent);
                            } else {
                                continue;
                            }
                        }
                        savedInfos.add(introduceInfos.get(i));
                        introduceJson.put(introduceInfo);
                    }
                } catch (JSONException e) {
                    // A JSON error ends the loop, and the rows added before it are still returned.
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                StoreUtils.dismissWaitDialog(loadingDialog);
                Intent data = new Intent();
                // The caller gets the kept rows under "mIntroduceInfos" and their JSON text under
                // "mIntroduce"; onBackPressed then finishes with the right-slide transition.
                data.putExtra("mIntroduceInfos", savedInfos);
                data.putExtra("mIntroduce", introduceJson.toString());
                setResult(RESULT_OK, data);
                onBackPressed();
            }
        }.execute();
    }

    @Override
    public void pickImage(int position) {
        // The row position is kept so setImageInfo can write the picked image back into the same
        // row.
        currentIndex = position;
        ImageCategoryActivity.start(this, DiyInfo.Add_INTRODUCE_IMG);
    }

    public void setImageInfo(ImageInfo info) {
        // The picked file name goes into mInfo, which uploadNext checks to decide whether the row
        // needs uploading. The screen height and width become the row size, which saveIntroduces
        // requires to be positive.
        introduceInfos.get(currentIndex).mInfo = info.mFileName;
        introduceInfos.get(currentIndex).mImagePath = info.mMd5Path;
        introduceInfos.get(currentIndex).mImgHeight = info.mScreenHigh;
        introduceInfos.get(currentIndex).mImgWidth = info.mScreenWidth;
        adapter.notifyDataSetChanged();
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        uploadDialog = new UploadProgressDialog(this);
        uploadDialog.setOnCancelListener(this);
        uploadDialog.setProgressTextRes(R.string.jm_upload_album_str);
        // Starting at -1 lets the first uploadNext call move to row 0. Clearing savedInfos stops a
        // repeated save from appending duplicates.
        uploadIndex = -1;
        uploadTotal = introduceInfos.size();
        savedInfos.clear();
        uploadNext();
    }

    /**
     * 上传
     */
    private void uploadNext() {
        uploadIndex++;
        // Progress is the share of rows already passed. With 4 rows it reads 0, 25, 50 and 75 as
        // rows 0 to 3 begin, then 100 when the index reaches 4 and saving starts.
        uploadDialog.setProgress(uploadIndex * 100 / uploadTotal);
        if (uploadIndex >= uploadTotal) {
            saveIntroduces();
        } else {
            // Only image rows with a picked file are checked; text rows and image rows with no
            // pick recurse straight to the next row.
            if (introduceInfos.get(uploadIndex).mIsImage && !introduceInfos.get(uploadIndex).mInfo.isEmpty()) {
                ImageMd5Task task = new ImageMd5Task(this, this, introduceInfos.get(uploadIndex).mInfo);
                task.checkFileExist();
            } else {
                uploadNext();
            }
        }
    }

    @Override
    public void onUploadResult(int result, String fileName) {
        // A result of 0 sends the row to ImageUploadTask along with the shared progress dialog.
        // Any other result takes fileName as the row's MD5 path and moves on without uploading.
        if (result == 0) {
            ImageUploadTask task = new ImageUploadTask(this, this, uploadDialog, introduceInfos.get(uploadIndex));
            task.upload();
        } else {
            introduceInfos.get(uploadIndex).mImageMd5Path = fileName;
            uploadNext();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void oneStringFilter(String fileName) {
        // Records the returned name for the current row and resumes the chain, the same steps as
        // the non-zero branch of onUploadResult.
        introduceInfos.get(uploadIndex).mImageMd5Path = fileName;
        uploadNext();
    }
}
