/*
 * Lets a teacher attach certificate images to each certificate type and returns them to the
 * calling screen as a JSON string. The types and the teacher arrive through the intent, and on a
 * fresh start the teacher's existing certificate JSON is split into each type's image list as
 * images already on the server. twoIntFilter with type 0 records a type and opens the image
 * picker, and onImagesSelected appends the picks to that type. Save walks every type's images one
 * at a time through uploadNextImage and sends local ones to ImageMd5Task; onUploadResult and
 * oneIntOneString store the server path and continue the walk. At the end, submitCertificates
 * builds the JSON and finishes with RESULT_OK.
 */
package com.norrorix.education.store.a.teacher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.adapter.certificate.CertificateTypeAdapter;
import com.norrorix.education.store.bean.CertificateTypeInfo;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.teacher.CertificateDialog;
import com.norrorix.education.store.dialog.upload.UploadProgressDialog;
import com.norrorix.education.store.thread.upload2.ImageMd5Task;
import com.norrorix.education.store.thread.upload2.ResourceUploadTask;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.ImageSelectListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCertificateActivity extends BaseActivity implements DialogInterface.OnCancelListener, FilterListener, CatalogCallback, ImageSelectListener {
    /**
     * Static handle set in getIntentData and cleared in onDestroy; it serves as the Context
     * throughout, so it must be set before initUI or refreshAdapter run.
     */
    public static TeacherCertificateActivity instance;

    public static TeacherCertificateActivity getInstance() {
        return instance;
    }

    /**
     * Launches for a result; the caller reads the JSON string back from the "mCertificate" extra
     * set in submitCertificates.
     */
    public static void start(Activity context, TeacherInfo teacherInfo, ArrayList<CertificateTypeInfo> mCertificateTypeInfos, int requestCode) {
        Intent intent = new Intent(context, TeacherCertificateActivity.class);
        intent.putExtra("mTeacherInfo", teacherInfo);
        intent.putExtra("mCertificateTypeInfos", mCertificateTypeInfos);

        context.startActivityForResult(intent, requestCode);
        StoreUtils.animateLeftIn(context);
    }

    private UploadProgressDialog progressDialog;///< 上传进度
    private WaitDialog loadingDialog;///< 加载

    @BindView(R.id.back_view)
    RelativeLayout mBack_View;
    @BindView(R.id.title_text)
    TextView mTitle_Text;
    @BindView(R.id.operate_text)
    TextView mOperate_Text;
    @BindView(R.id.operate_view)
    RelativeLayout mOperate_View;
    @BindView(R.id.recycler_view)
    RecyclerView mRecycler_View;
    @BindView(R.id.bottom_view)
    TextView mBottom_View;

    private WrapperAdapter adapter;///< 适配器
    private RecyclerView.LayoutManager layoutManager;///< 布局管理器

    /**
     * Both start empty but are replaced by the intent extras in getIntentData and by the bundle on
     * restore.
     */
    private TeacherInfo teacherInfo = new TeacherInfo();///< 老师信息
    private ArrayList<CertificateTypeInfo> certificateTypes = new ArrayList<>();///< 资质信息
    private JSONArray certificateArray;///< 资质列表
    /**
     * Type that the next picked images belong to; set by twoIntFilter before the picker opens and
     * read by onImagesSelected.
     */
    private int pendingTypeIndex = 0;///< 待决定资质类别索引

    /**
     * Upload cursor made of a type index and an image index within that type; currentImageIndex
     * starts at -1 so the first increment lands on 0.
     */
    private int currentTypeIndex;///< 当前类别索引
    private int currentImageIndex;///< 当前图片索引
    /**
     * Images across all types, counted in startUpload and used as the progress denominator.
     */
    private int totalImageCount;///< 总图片数
    /**
     * Set by onCancel; uploadNextImage and onUploadResult return at once while it is true, so late
     * callbacks end the chain.
     */
    private boolean uploadCancelled;///< 上传已取消

    private final int TYPE_NONE = 0;///< 本地图片，需上传
    private final int TYPE_ALBUM = 1;///< 已在服务器上的图片

    @Override
    protected int layoutView() {
        return R.layout.activity_normal_recyclerview_with_header_bottom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Existing certificates are parsed only on a fresh start; on recreation,
        // onRestoreInstanceState brings the image lists back inside the serialized types.
        if (savedInstanceState == null) {
            fillImagesFromJson();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each type carries its image list and each image's mFromType, so picks and finished
        // uploads survive recreation.
        outState.putSerializable("mCertificateTypeInfos", certificateTypes);
        outState.putSerializable("mTeacherInfo", teacherInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        teacherInfo = (TeacherInfo) savedInstanceState.getSerializable("mTeacherInfo");
        certificateTypes = (ArrayList<CertificateTypeInfo>) savedInstanceState.getSerializable("mCertificateTypeInfos");

        // A recreated screen has no adapter yet, so this builds one over the restored list.
        refreshAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void getIntentData() {
        instance = this;

        // Replaces the field defaults; fillImagesFromJson and the adapter work on these objects.
        certificateTypes = (ArrayList<CertificateTypeInfo>) getIntent().getSerializableExtra("mCertificateTypeInfos");
        teacherInfo = (TeacherInfo) getIntent().getSerializableExtra("mTeacherInfo");
    }

    // 解析资质列表
    private void fillImagesFromJson() {
        JSONArray jsonArray;
        JSONObject imgObject;

        ImageInfo imageInfo;
        CertificateTypeInfo typeInfo;

        // An empty certificate string skips parsing, but the adapter is still built.
        if (!teacherInfo.mCertificate.isEmpty()) {
            try {
                // Expected form: an array of objects, each with an "id" matching a type's mId and
                // a "list" of file paths, the same shape submitCertificates writes.
                jsonArray = new JSONArray(teacherInfo.mCertificate);

                for (int i = 0; i < certificateTypes.size(); i++) {
                    typeInfo = certificateTypes.get(i);

                    for (int j = 0; j < jsonArray.length(); j++) {
                        imgObject = jsonArray.optJSONObject(j);

                        // Each entry is compared with every type by id, so a path list lands on
                        // the type with the same id and entries matching no type are ignored.
                        if (typeInfo.mId.equals(imgObject.optString("id"))) {
                            JSONArray array = imgObject.optJSONArray("list");
                            for (int k = 0; k < array.length(); k++) {
                                imageInfo = new ImageInfo();
                                imageInfo.mFilePrefix = typeInfo.mImagePre;
                                imageInfo.mFilePath = (String) array.opt(k);
                                // The bare path is what save sends back, while the display path
                                // gets the type's prefix; marking the image TYPE_ALBUM makes the
                                // upload walk skip it.
                                imageInfo.mImagePath = typeInfo.mImagePre + array.opt(k);
                                imageInfo.mFromType = TYPE_ALBUM;

                                typeInfo.mImages.add(imageInfo);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // A parse failure is shown as a toast; images added before it stay, and the
                // adapter is still built.
                StoreUtils.showToast(instance, e.toString());
            }
        }

        refreshAdapter();
    }

    @Override
    public void initUI() {
        mTitle_Text.setText(R.string.jm_certificate_str);

        mBottom_View.setText(R.string.jm_upload_certificate_str);
        mBottom_View.setBackgroundColor(ContextCompat.getColor(instance, R.color.color_tv_ff6700));
    }

    @Override
    public void addEventListener() {

        mOperate_View.setVisibility(View.VISIBLE);
        mOperate_Text.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_blue));
        mOperate_Text.setText(R.string.jm_save_str);
    }

    // 刷新适配器
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter holds the certificateTypes list object, so later changes to its images
            // show through notifyDataSetChanged.
            adapter = new WrapperAdapter(new CertificateTypeAdapter(instance, certificateTypes));
            mRecycler_View.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(instance);
            mRecycler_View.setLayoutManager(layoutManager);
        }
    }

    // 图片选择完成
    public void onImagesSelected() {
        ArrayList<ImageInfo> images;
        // The picker leaves its choices in a shared static list on DiyInfo; they are moved to the
        // pending type with mIsChoose reset to 0, and the shared list is then cleared so the next
        // pick starts empty.
        images = DiyInfo.getmImageList();
        for (int i = 0; i < images.size(); i++) {
            images.get(i).mIsChoose = 0;
            certificateTypes.get(pendingTypeIndex).mImages.add(images.get(i));
        }

        DiyInfo.clearImageList();
        refreshAdapter();
    }

    // 开始上传
    private void startUpload() {
        progressDialog = new UploadProgressDialog(this);
        progressDialog.setOnCancelListener(this);
        progressDialog.setProgressTextRes(R.string.jm_upload_album_str);

        // Resets the cursor to type 0, image -1, not cancelled.
        currentTypeIndex = 0;
        uploadCancelled = false;
        currentImageIndex = -1;

        totalImageCount = 0;
        for (int i = 0; i < certificateTypes.size(); i++) {
            totalImageCount += certificateTypes.get(i).mImages.size();
        }

        // With no images in any type, nothing is uploaded and a toast asks the user to choose
        // some.
        if (totalImageCount <= 0) {
            StoreUtils.showToastResId(instance, R.string.jm_please_choose_certificate_str);
        } else {
            uploadNextImage();
        }
    }

    // 上传下一张图片
    private void uploadNextImage() {
        if (uploadCancelled) {
            return;
        }
        // Advances one image; TYPE_ALBUM images are skipped by calling this method again at once,
        // so the walk only waits on local images.
        currentImageIndex++;

        // Percent from the index within the current type over the total: with 4 images in all and
        // index 2 it shows 50.
        progressDialog.setProgress(currentImageIndex * 100 / totalImageCount);

        if (currentImageIndex < certificateTypes.get(currentTypeIndex).mImages.size()) {
            if (certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mFromType == TYPE_NONE) {
                // Local image: its file name goes to ImageMd5Task, and the walk resumes when
                // onUploadResult or oneIntOneString calls this method again.
                new ImageMd5Task(this, this, certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mFileName).checkFileExist();
            } else {
                uploadNextImage();
            }

        } else {
            // Current type is finished: move to the next one with the image index back at -1, or
            // build the result once all types are done.
            currentTypeIndex++;

            if (currentTypeIndex < certificateTypes.size()) {
                currentImageIndex = -1;

                uploadNextImage();
            } else {
                submitCertificates();
            }
        }
    }

    /**
     * Type 1 stores result as the current image's server path, marks the image TYPE_ALBUM and
     * moves on; other types are ignored.
     */
    @Override
    public void oneIntOneString(int type, String result) {
        switch (type) {
            case 1:
                certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mFilePath = result;
                certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mImagePath = certificateTypes.get(0).mImagePre + result;
                certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mFromType = TYPE_ALBUM;

                uploadNextImage();
                break;
        }
    }

    @Override
    public void onUploadResult(int msgWhat, String filePath) {
        if (uploadCancelled) {
            return;
        }
        // msgWhat 0 starts a ResourceUploadTask for the image's mMd5Path file; any other value
        // takes filePath as the stored path and continues with the next image.
        if (msgWhat == 0) {
            new ResourceUploadTask(this, null, instance,
                    new File(certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mMd5Path),
                    certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mFileName,
                    1).upload();
        } else {
            certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mFilePath = filePath;
            certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mImagePath = certificateTypes.get(0).mImagePre + filePath;
            certificateTypes.get(currentTypeIndex).mImages.get(currentImageIndex).mFromType = TYPE_ALBUM;


            uploadNextImage();
        }
    }

    // 整理资质数据并返回结果
    private void submitCertificates() {
        // The upload walk is over, so its dialog is closed before the JSON is put together off the
        // main thread.
        StoreUtils.dismissUploadDialog(progressDialog);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                loadingDialog = new WaitDialog(instance);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("正在处理数据\u00b7\u00b7\u00b7\u00b7");
            }

            @Override
            protected Void doInBackground(Void... params) {
                JSONArray mPicArray;
                JSONObject mContentObject;
                CertificateTypeInfo titleInfo;

                // Rebuilt from scratch each time: one object per type with its id, its name and
                // the file paths of its images in list order; a type with no images gets an empty
                // list.
                certificateArray = new JSONArray();

                try {
                    for (int i = 0; i < certificateTypes.size(); i++) {
                        titleInfo = certificateTypes.get(i);
                        mContentObject = new JSONObject();
                        mContentObject.put("id", titleInfo.mId);
                        mContentObject.put("name", titleInfo.mName);

                        mPicArray = new JSONArray();
                        for (int j = 0; j < titleInfo.mImages.size(); j++) {
                            mPicArray.put(titleInfo.mImages.get(j).mFilePath);
                        }
                        mContentObject.put("list", mPicArray);

                        certificateArray.put(mContentObject);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after doInBackground has filled the array; a
                // JSONException there leaves only the entries added up to that point.
                Intent intentData = new Intent();
                intentData.putExtra("mCertificate", certificateArray.toString());

                setResult(RESULT_OK, intentData);
                // Finishes through onBackPressed so the exit transition plays.
                onBackPressed();
            }
        }.execute();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops the walk and closes both dialogs; images already uploaded keep their TYPE_ALBUM
        // mark and are skipped on the next save.
        uploadCancelled = true;
        StoreUtils.dismissWaitDialog(loadingDialog);
        StoreUtils.dismissUploadDialog(progressDialog);

        refreshAdapter();
    }

    @OnClick({R.id.back_view, R.id.operate_view, R.id.bottom_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                startUpload();
                break;
            case R.id.bottom_view:
                // This screen is passed as the dialog's listener; twoIntFilter with type 0 is the
                // case handled below.
                new CertificateDialog(instance, instance, certificateTypes, 0);
                break;
        }
    }

    @Override
    public void twoIntFilter(int type, int typeIndex) {
        switch (type) {
            case 0:
                // Records the type the next picks belong to, then opens the picker in
                // teacher-certificate mode.
                pendingTypeIndex = typeIndex;

                ImageCategoryActivity.start(instance, DiyInfo.CHOOSE_TEACHER_CERTIFICATE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(instance);
    }
}
