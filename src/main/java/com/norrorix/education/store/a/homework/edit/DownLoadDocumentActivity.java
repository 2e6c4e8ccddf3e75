/*
 * Shows one homework document's download state and lets the user download it or open it. start
 * packs a WorkItemInfo into the intent, and getIntentData reads it back and publishes the screen
 * through the static instance. updateProgress draws the item's mProValue on the progress bar.
 * onDownloadChanged receives progress and errors, swaps in the newer item and redraws. The single
 * action button either starts a DocumentDownloader or, once progress reaches 100, opens the
 * downloaded file.
 */
package com.norrorix.education.store.a.homework.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.thread.download.DocumentDownloadRegistry;
import com.norrorix.education.store.thread.download.DocumentDownloader;
import com.norrorix.education.store.utils.FileOpenUtils;
import com.norrorix.education.store.utils.StoreUtils;

public class DownLoadDocumentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in getIntentData and cleared in onDestroy if it still refers to the screen being destroyed.
     */
    public static DownLoadDocumentActivity instance;
    private RelativeLayout backView;
    private TextView titleText;
    private TextView nameText;
    private TextView downloadText;
    private ProgressBar progressBar;
    /**
     * Placeholder until getIntentData replaces it with the item from the intent; each matching
     * update in onDownloadChanged then replaces it again.
     */
    private WorkItemInfo workItemInfo=new WorkItemInfo();
    private TextView placeText;
    /**
     * Shared registry from getInstance; onClick looks up this item's mResousePath in it, and while
     * the path is present a tap on the action button does nothing.
     */
    private DocumentDownloadRegistry downloadManager;//下载监听

    public static DownLoadDocumentActivity getInstance() {
        return instance;
    }

    public static void start(Context context, WorkItemInfo workItemInfo) {
        Intent intent = new Intent(context, DownLoadDocumentActivity.class);
        intent.putExtra("mWorkItemInfo", workItemInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_download_document;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawing happens only on a fresh start. The views must already be bound at this point,
        // because updateProgress writes to progressBar, downloadText and placeText.
        if (savedInstanceState == null) {
            updateProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void getIntentData() {
        instance = this;
        workItemInfo = (WorkItemInfo) getIntent().getSerializableExtra("mWorkItemInfo");
        downloadManager = DocumentDownloadRegistry.getInstance();
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        nameText = (TextView) findViewById(R.id.name_text);
        downloadText = (TextView) findViewById(R.id.download_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        placeText = (TextView) this.findViewById(R.id.place_text);
        placeText.setVisibility(View.GONE);
        titleText.setText(R.string.jm_download_document_str);
        downloadText.setText(R.string.jm_download_str);
        nameText.setText(workItemInfo.mDocumentName);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        downloadText.setOnClickListener(this);
    }

    /**
     * 更新进度条
     */
    private void updateProgress() {
        // Values of 100 or more count as finished: the bar is pinned at 100, the button switches
        // to the open label and the saved file path is shown. Below that only the bar moves; for
        // example, mProValue 45 sets the bar to 45 and leaves the button as download.
        if (workItemInfo.mProValue >= 100) {
            progressBar.setProgress(100);
            downloadText.setText(R.string.jm_open_str);
            placeText.setVisibility(View.VISIBLE);
            placeText.setText("文件位置："+workItemInfo.mResousePathDownload);
        } else {
            progressBar.setProgress(workItemInfo.mProValue);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public void onDownloadChanged( WorkItemInfo workItemInfo, String err) {
        // Updates for other downloads are ignored, matched by mResouseMd5Path. A non-null err is a
        // failure and leaves the held item untouched; otherwise the incoming item replaces the
        // held one as a whole before redrawing.
        if (workItemInfo.mResouseMd5Path.equals(this.workItemInfo.mResouseMd5Path)) {
            if (err != null) {
                //下载失败
                StoreUtils.showToast(instance, err);
            } else {
                //下载进度
                this.workItemInfo = workItemInfo;
                updateProgress();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any action runs.
        if (StoreUtils.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            // If the registry already holds this resource's path, the tap is ignored, so a running
            // download is not started a second time. Otherwise a finished item (progress 100 or
            // more) is opened through FileOpenUtils, and nothing happens if no intent comes back.
            // An unfinished item starts a new DocumentDownloader given instance and the current
            // item.
            case R.id.download_text://下载/打开
                //未在下载中
                if(!downloadManager.contains(workItemInfo.mResousePath)) {
                    //已经下载
                    if (workItemInfo.mProValue >= 100) {
                        Intent intent = FileOpenUtils.getOpenIntent(instance, workItemInfo.mResousePathDownload);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else {
                        //开始下载
                        DocumentDownloader downloader = new DocumentDownloader(instance, workItemInfo);
                        downloader.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
