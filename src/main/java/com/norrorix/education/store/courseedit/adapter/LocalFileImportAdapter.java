/*
 * Lists local PDF files and turns a chosen one into courseware for the current lesson in three
 * chained steps. A click on a row not yet imported runs importFile, which copies the file into the
 * courseware directory; uploadFile then posts that copy as multipart data; on success importImages
 * asks the server to build courseware from the uploaded file name. The final success saves a
 * WareInfo through CourseWareManageActivity, marks the PdfFile imported and redraws the list.
 * wareName and progressDialog are fields shared by all three steps, so starting a second import
 * overwrites the values an import still in progress relies on.
 */
package com.norrorix.education.store.courseedit.adapter;

import okhttp3.Call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.courseedit.edit.CourseWareManageActivity;
import com.norrorix.education.store.courseedit.model.PdfFile;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.dialog.OneButtonDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalFileImportAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor argument; the caller's list is kept and its
     * isImported flags are changed in place.
     */
    private ArrayList<PdfFile> files = new ArrayList<>();
    private LessonInfo lessonInfo = new LessonInfo();
    private String wareName;
    private WaitDialog progressDialog;

    public LocalFileImportAdapter(Context context, ArrayList<PdfFile> files, LessonInfo lessonInfo) {
        this.context = context;
        this.files = files;
        this.lessonInfo = lessonInfo;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.import_item, null);
            holder.image = (ImageView) view.findViewById(R.id.img_lv_item);
            holder.name = (TextView) view.findViewById(R.id.text_name1);
            holder.importButton = (TextView) view.findViewById(R.id.text_import);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rel_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Background and icon are set on every bind because the row may be recycled; every row
        // shows the same pdf icon whatever the file.
        holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.image.setImageResource(R.mipmap.pdf);
        holder.name.setText(files.get(i).name);
        // isImported 0 shows the import label with a blue background; any other value shows the
        // imported label in grey.
        if (files.get(i).isImported == 0) {
            holder.importButton.setText("导入");
            holder.importButton.setBackgroundResource(R.drawable.roundcolor_blue_10);
        } else {
            holder.importButton.setText("已导入");
            holder.importButton.setBackgroundResource(R.drawable.round_graysolid);
        }
        holder.importButton.setOnClickListener(new ImportClickListener(i));
        return view;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView importButton;
        RelativeLayout itemLayout;
    }

    class ImportClickListener implements View.OnClickListener {

        int position;

        public ImportClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Only files not yet marked imported start an import; the flag changes only after the
            // last server step succeeds.
            if (files.get(position).isImported == 0) {
                importFile(position);
            }
        }
    }

    /**
     * Starts the chain for the file at position: prepares the wait dialog, keeps the display name
     * in wareName for the later steps, copies the file and uploads the copy.
     */
    void importFile(int position) {
        progressDialog = new WaitDialog(context);
        progressDialog.setMessage("正在导入");
        wareName = files.get(position).name;
        // ext keeps the dot, e.g. the name notes.pdf gives .pdf; the name must contain a dot,
        // because lastIndexOf returns -1 otherwise and substring(-1) throws.
        String ext = wareName.substring(wareName.lastIndexOf("."));
        // The cached copy is what gets uploaded; uploadFile deletes it once the request returns,
        // whether it failed or not.
        File file = copyFileToCache(new File(files.get(position).filepath), ext);
        uploadFile(file, position);
    }

    /**
     * Sends file with a 150-second connect timeout; the reply's image field holds the stored name
     * that importImages passes on as uploadfilename.
     */
    void uploadFile(final File file, final int position) {
        Map<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("filename", file.getName());
        HttpClient.post().params(params)
                .url("http://app.example:8081/indexapp.php?c=Upload&a=UploadFile")
                .addFile("file", file.getName(), file)
                .build().connTimeOut(150 * 1000)
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request removes the cached copy, closes the wait dialog and
                        // shows the jm_hint97_str button text.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        StoreUtils.dismissWaitDialog(progressDialog);
                        showMessage(R.string.jm_hint97_str);
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        // The copy is deleted before parsing, so it is gone whether the reply
                        // reports success or not.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                String filename = jsonObject.getString("image");
                                importImages(filename, position);
                            } else {
                                // A rejected upload shows the server's msg text; optString gives
                                // an empty string when msg is absent instead of throwing.
                                StoreUtils.showToast(context, jsonObject.optString("msg"));
                                StoreUtils.dismissWaitDialog(progressDialog);
                            }
                        } catch (JSONException e) {
                            StoreUtils.dismissWaitDialog(progressDialog);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Second step: asks the server to create courseware in lessonInfo.mLessonId from the uploaded
     * file, sending mSchoolId as rid and the raw wareName as the courseware name, with connect,
     * read and write timeouts all set to 200 seconds.
     */
    void importImages(final String filename, final int position) {
        Map<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "CourseWare");
        params.put("a", "ImportCourseWareFromImages");
        params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
        params.put("rid", String.valueOf(lessonInfo.mSchoolId));
        params.put("coursewarename", wareName);
        params.put("uploadfilename", filename);
        HttpClient.post().url("http://app.example:8081/indexapp.php").params(params).build().connTimeOut(200 * 1000).readTimeOut(200 * 1000).writeTimeOut(200 * 1000).execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e) {
                StoreUtils.dismissWaitDialog(progressDialog);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                // Dismissing before parsing means every reply path, including a JSON error, leaves
                // the dialog closed.
                StoreUtils.dismissWaitDialog(progressDialog);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        WareInfo wareInfo = new WareInfo();
                        wareInfo.warecode = object.getString("coursewarecode");
                        wareInfo.wareid = object.getInt("coursewareid");
                        String decodedName;
                        try {
                            // The saved name is the URL-decoded wareName, e.g. a%20b.pdf becomes a
                            // b.pdf and a plus sign becomes a space; the unsupported-encoding
                            // branch stores a null name.
                            decodedName = URLDecoder.decode(wareName, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            decodedName = null;
                        }
                        wareInfo.warename = decodedName;
                        CourseWareManageActivity.getInstance().saveCourseWare(wareInfo);
                        // Marks by index, so the PdfFile now at position is flagged even if the
                        // list changed during the request.
                        files.get(position).isImported = 1;
                        showMessage(R.string.jm_ok_str);
                        if (CourseWareManageActivity.getInstance() != null) {
                            // Sets the manage screen's refresh flag, guarded against the screen
                            // being absent.
                            CourseWareManageActivity.getInstance().setNeedRefresh(true);
                        }
                        notifyDataSetChanged();
                    } else {
                        showMessage(R.string.jm_hint97_str);
                    }
                } catch (JSONException e) {
                    StoreUtils.dismissWaitDialog(progressDialog);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog message is always jm_hint96_str; str only sets the button text, so callers pick
     * the success or failure wording through the button.
     */
    private void showMessage(int str) {
        OneButtonDialog oneButtonDialog = new OneButtonDialog(context);
        oneButtonDialog.showMessage(R.string.jm_hint96_str);
        oneButtonDialog.setSureButton(str);
    }

    // copies the file into the courseware folder under a name derived from its path
    File copyFileToCache(File file, String ext) {
        // The name is CommonUtils.md5 of the absolute path, cut to its first 20 characters when
        // longer, so the same source path always maps to the same cache file and a repeat import
        // overwrites it.
        String fileName = CommonUtils.md5(file.getAbsolutePath());
        if (fileName.length() > 20) {
            fileName = fileName.substring(0, 20);
        }
        String cachePath = PathUtils.getCoursewarePath(context);
        File dir = new File(cachePath);
        // Creates the whole directory chain on first use.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The path is built by plain concatenation, so the string from PathUtils.getCoursewarePath
        // must already end with a separator for the file to land inside that directory.
        File cacheFile = new File(cachePath + fileName + ext);

        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(cacheFile);
            fis = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Output is flushed and closed first, then the input stream.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cacheFile;
    }

}
