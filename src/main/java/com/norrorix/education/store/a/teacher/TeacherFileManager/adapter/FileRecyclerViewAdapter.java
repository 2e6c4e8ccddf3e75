/*
 * Shows a teacher's file list in a RecyclerView: each row has a type icon, a URL-decoded base name
 * in an EditText, a dotted date, the extension and a checkbox tied to the item's checked flag. The
 * add, edit and delete buttons and the list view are passed in from the screen, and every view
 * holder attaches its own listeners to them, so row code drives the toolbar actions. Renaming runs
 * as follows: the edit button picks the single checked row, rebinding puts that row's EditText
 * into edit mode, losing focus posts a rename request, and a keyboard hide or a touch on the list
 * ends edit mode. Deleting asks for confirmation in a dialog, posts the checked ids and removes
 * checked items from the list only after a success response. The holders share the adapter's
 * fileDatas list, which is changed in place, along with editPosition, isEdit and nowPositon.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.adapter;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.alibaba.fastjson.JSON;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.teacher.TeacherFileManager.bean.FileData;
import com.norrorix.education.store.a.teacher.TeacherFileManager.bean.UpdateUserFileData;
import com.norrorix.education.store.a.teacher.TeacherFileManager.utils.EditTextUtils;
import com.norrorix.education.store.a.teacher.TeacherFileManager.utils.SoftKeyBoardListener;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileRecyclerViewAdapter extends RecyclerView.Adapter<FileRecyclerViewAdapter.MyFileViewHolder> {

    private OnItemClickListener mListener;
    private List<FileData.ListBean> fileDatas;
    private Context mContext;
    private ImageView ivFileAdd;
    private ImageView ivFileEdit;
    private ImageView ivFileDelete;
    private String TAG = "trh FileRecyclerViewAdapter";
    /**
     * Adapter index of the row being renamed, or -1 when none. The edit button sets it, and the
     * first row bound after isEdit turns false resets it to -1.
     */
    private int editPosition = -1;
    /**
     * True from an edit button click until the keyboard hides or the list is touched; setData
     * reads it together with editPosition.
     */
    private boolean isEdit = false;
    private RecyclerView rvFile;
    private final Activity activity;
    private UserInfo mUserInfo;
    /**
     * Position of the most recent rename request, read back by its callbacks. Because it is one
     * adapter-wide value, a late response to an earlier request uses the position of the latest
     * call.
     */
    private int nowPositon = 111;

    /**
     * Nothing is registered here; the toolbar views only get listeners once the first view holder
     * is created.
     */
    public FileRecyclerViewAdapter(Context context, List<FileData.ListBean> fileData,
                                   ImageView ivFileAdd, ImageView ivFileEdit, ImageView ivFileDelete,
                                   RecyclerView rvFile, Activity activity, UserInfo userInfo) {
        this.mContext = context;
        // The caller's list is kept by reference, so renames and removals made here change that
        // same list.
        this.fileDatas = fileData;
        this.ivFileAdd = ivFileAdd;
        this.ivFileEdit = ivFileEdit;
        this.ivFileDelete = ivFileDelete;
        this.rvFile = rvFile;
        this.activity = activity;
        this.mUserInfo = userInfo;
    }

    public interface OnItemClickListener {
        /**
         * Receives the clicked adapter position together with the whole list.
         */
        void onItemClickListener(int position, List<FileData.ListBean> fileDatas);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public MyFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder: 被执行了");
        // Inflated without a parent, so the root view's layout width and height attributes are not
        // applied as layout params.
        View item_view = View.inflate(mContext, R.layout.item_file, null);
        MyFileViewHolder myFileViewHolder = new MyFileViewHolder(item_view);
        // The position is looked up at click time instead of being captured here, so a recycled
        // row reports the item it currently shows.
        item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    int position = rvFile.getChildAdapterPosition(v);
                    mListener.onItemClickListener(position, fileDatas);
                }
            }
        });
        return myFileViewHolder;
    }

    @Override
    public void onBindViewHolder(MyFileViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: 被绑定了");
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // fileDatas must be non-null by the time the RecyclerView asks for the count.
        return fileDatas.size();
    }

    /**
     * Non-static inner class, so each holder reads and writes the adapter's list and edit state
     * directly.
     */
    class MyFileViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivFileIcon;
        private EditText etFileName;
        private TextView tvFileDate;
        private TextView tvFileType;
        private CheckBox cbIsCheck;
        /**
         * Adapter position from the last bind; the checkbox listener and the rename request both
         * use it.
         */
        private int position;
        /**
         * Kept in a field so the button listeners created inside EjectDialog can dismiss it.
         */
        AlertDialog dialog;

        private void init(View view) {
            ivFileIcon = (ImageView) view.findViewById(R.id.iv_file_icon);
            etFileName = (EditText) view.findViewById(R.id.et_file_name);
            tvFileDate = (TextView) view.findViewById(R.id.tv_file_date);
            tvFileType = (TextView) view.findViewById(R.id.tv_file_type);
            cbIsCheck = (CheckBox) view.findViewById(R.id.cb_is_check);
            EditTextUtils.setEditorState(etFileName, false);
            // Runs once per created holder. Every new holder re-registers the click and touch
            // listeners on the shared toolbar views and rvFile, replacing those set by earlier
            // holders; the handlers act on adapter-wide state.
            setListener();
            // Returning true consumes every IME action, so pressing Done or Enter does not run the
            // default editor action.
            etFileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return true;
                }
            });
        }

        public MyFileViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        public void setData(int positon) {
            // Assigned before anything else, so the checkbox listener fired by setChecked at the
            // end of this method writes to this item and not to the one the recycled view showed
            // before.
            this.position = positon;
            this.position = positon;

            // While any row is being renamed, every row that gets bound disables its checkbox and
            // leaves edit mode, so the selection cannot change mid-rename; only the edited row
            // re-enters edit mode below.
            if (editPosition != -1) {
                cbIsCheck.setEnabled(false);
                EditTextUtils.outEdit(activity, etFileName);
            }

//            点击时获取当前编辑的position
            if (isEdit) {
                if (editPosition == positon) {
                    int length = etFileName.getText().length();
                    // This text is replaced further down in the same call by the decoded file
                    // name.
                    etFileName.setText("在绑定里面设置文件名");
                    Log.i(TAG, "setData: " + etFileName.getText() + "  " + length);
                    EditTextUtils.intoEdit(activity, etFileName);
                }
            } else {
                // The first row bound after edit mode ends clears editPosition, so rows bound
                // after it skip the check above.
                cbIsCheck.setEnabled(true);
                editPosition = -1;
                EditTextUtils.outEdit(activity, etFileName);
            }

            FileData.ListBean fileData = fileDatas.get(positon);

//            得到文件的格式
            String fileType = getFileType(fileData.getFilename());
            Log.i(TAG + "determineFormatOfFile", "setData:  fileType" + fileType);
            determineFormatOfFile(fileType);
            tvFileType.setText("." + fileType);

//            文件的日期
            String fileDate = getFileDate(fileData.getUpdatetime());
            tvFileDate.setText(fileDate);

//            文件的名字
            String fileName = getFileName(fileData.getFilename());
            try {
                // A "+" becomes a space and %XX sequences are decoded as UTF-8. If decoding
                // throws, the EditText keeps whatever text it already had.
                fileName = URLDecoder.decode(fileName, "UTF-8");
                etFileName.setText(fileName);

            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "setData:解码错误 ");
                ThrowableExtension.printStackTrace(e);
            }

            // This fires the checkbox listener with the position set above, which writes the same
            // value back into the model.
            cbIsCheck.setChecked(fileData.isChecked());
        }

        /**
         * Returns everything before the last dot, e.g. "a.b.pdf" gives "a.b". A name with no dot
         * gives "", so an extensionless file shows an empty name.
         */
        private String getFileName(String file) {
            String fileName;
            int nameIndex = file.lastIndexOf(".");
            if (nameIndex == -1) {
                fileName = "";
            } else {
                fileName = file.substring(0, nameIndex);
            }
            return fileName;
        }

        /**
         * If there is no space the result is "", and the date view is left blank.
         */
        private String getFileDate(String file) {
            String fileDate;
            int spaceIndex = file.indexOf(" ");
            if (spaceIndex == -1) {
                fileDate = "";
            } else {
                fileDate = file.substring(0, spaceIndex).replace("-", ".");
            }
            return fileDate;
        }

        /**
         * Returns the text after the last dot, e.g. "report.docx" gives "docx". Both "name." and
         * an input with no dot give "". An empty input fails the first test and reaches
         * substring(0, 0), which also gives "".
         */
        private String getFileType(String file) {
            String fileType;
            int typeIndex = file.lastIndexOf(".");
            if (typeIndex == -1 && typeIndex + 1 < file.length()) {
                fileType = "";
            } else {
                fileType = file.substring(typeIndex + 1, file.length());
            }
            return fileType;
        }

        /**
         * Only all-lowercase or all-uppercase extensions match, so "Pdf" or an empty type gets the
         * generic file icon.
         */
        private void determineFormatOfFile(String type) {
            if (type.equals("txt") || type.equals("TXT")) {
                ivFileIcon.setBackgroundResource(R.mipmap.ic_teacher_file_text);

            } else if (type.equals("PDF") || type.equals("pdf")) {
                ivFileIcon.setBackgroundResource(R.mipmap.ic_teacher_file_pdf);
            } else if (type.equals("doc") || type.equals("DOC") || type.equals("docx") || type.equals("DOCX")) {
                ivFileIcon.setBackgroundResource(R.mipmap.ic_teacher_file_word);
            } else if (type.equals("ppt") || type.equals("PPT") || type.equals("pptx") || type.equals("PPTX")) {
                ivFileIcon.setBackgroundResource(R.mipmap.ic_teacher_file_ppt);
            } else if (type.equals("xls") || type.equals("XLS") || type.equals("xlsx") || type.equals("XLSX")) {
                ivFileIcon.setBackgroundResource(R.mipmap.ic_teacher_file_excel);
            } else {
                ivFileIcon.setBackgroundResource(R.mipmap.ic_teacher_file_file);
            }
        }

        private void setListener() {
//            软键盘隐藏监测
            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {

                }

                @Override
                public void keyBoardHide(int height) {
                    if (editPosition != -1) {
                        isEdit = false;
                        notifyDataSetChanged();
                    }
                }
            });

            // Any row's EditText losing focus sends a rename request for that holder's current
            // position, even if the text is unchanged.
            etFileName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {

                        EditText editText = (EditText) v;
                        Log.i(TAG, "UpdateUserFile:修改文件名字111111 " + editText.getText().toString());
                        UpdateUserFile(editText);

                    }
                }
            });

//            点击空白处监听
            rvFile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (editPosition != -1) {
                        isEdit = false;
                        notifyDataSetChanged();
                    }
                    return false;
                }
            });

//            checkBox监听
            cbIsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fileDatas.get(position).setChecked(isChecked);
                }
            });

//            ivFileEdit编辑的监听
            ivFileEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int checkNum = numCheck();
                    if (checkNum == 1 && editPosition == -1) {
                        isEdit = true;
                        editPosition = getCheckPosition();
                        // Only the chosen row is rebound, so other visible rows keep enabled
                        // checkboxes until the next full rebind.
                        notifyItemChanged(editPosition);
                    } else if (checkNum == 0) {
                        StoreUtils.showToast(mContext, "请选择文件");
                    } else if (checkNum > 1) {
                        StoreUtils.showToast(mContext, "请只选择一个文件");
                    }
                }
            });

//            ivFileDelete删除的监听
            ivFileDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EjectDialog();
                }
            });
        }


        private void EjectDialog() {
            View exit_dialog_view = View.inflate(mContext, R.layout.dialog_teacher_file_manager_delete, null);
            TextView tvDialogContext = (TextView) exit_dialog_view.findViewById(R.id.tv_context);

            tvDialogContext.setText("文件将会消失");

            // The window attributes are changed after show(), once the dialog window is set up.
            dialog = new AlertDialog.Builder(mContext).setView(exit_dialog_view).show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_corners_12px_solid);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;//弹窗的位置

            // Size and offset are given in dp and converted to pixels, so the dialog keeps the
            // same physical size on every screen density.
            lp.width = StoreUtils.dpToPx(mContext, 289);
            lp.height = StoreUtils.dpToPx(mContext, 168);

            lp.x = StoreUtils.dpToPx(mContext, 0);                //弹窗的偏移量
            lp.y = StoreUtils.dpToPx(mContext, 166);
            window.setAttributes(lp);
            View btnConfirm = exit_dialog_view.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only sends the request; items leave the list later, in the success
                    // callback.
                    getCheckPositionsAndDelete();
                    notifyDataSetChanged();
                    dialog.dismiss();

                }
            });

            View btnCancel = exit_dialog_view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        //        返回选择的个数
        private int numCheck() {
            // Counts the checked items; a null list counts as 0.
            int numCheck = 0;
            if (fileDatas != null) {
                for (int i = 0; i < fileDatas.size(); i++) {
                    boolean isCheck = fileDatas.get(i).isChecked();
                    if (isCheck) {
                        numCheck++;
                    }
                }
            }
            return numCheck;
        }

        //        返回选择的单个绑定的position
        public int getCheckPosition() {
            // Returns -1 unless exactly one item is checked, otherwise that item's index, found in
            // a second pass over the list.
            int checkPosition = -1;
            int numCheck = numCheck();
            if (numCheck == 1) {
//                查询绑定的position
                if (fileDatas != null) {
                    for (int i = 0; i < fileDatas.size(); i++) {
                        boolean isCheck = fileDatas.get(i).isChecked();
                        if (isCheck) {
                            checkPosition = i;
                            break;
                        }
                    }
                }
            }
            return checkPosition;
        }

        //        收集选中的position并请求删除
        public void getCheckPositionsAndDelete() {
            System.out.println("删除了什么内容总量" + fileDatas.size());
            if (fileDatas != null) {
                // Indices are collected in ascending order, e.g. items checked at 0 and 2 give [0,
                // 2].
                List<Integer> positionList = new ArrayList<>();
                for (int i = 0; i < fileDatas.size(); i++) {
                    if (fileDatas.get(i).isChecked()) {
                        positionList.add(i);
                    }
                    positionList.size();
                }
                notifyDataSetChanged();
                // With nothing checked, no request is sent.
                if (positionList.size() > 0) {
                    DeleteUserFile(positionList);
                }
            }
        }

        //        文件的删除
        private void deleteFile() {
            // Removes items by their current checked flags, not by the ids that were sent. The i--
            // makes the loop look at the same index again after the shift: with items 1 and 2
            // checked, removing 1 moves the old item 2 into slot 1, which is then checked again.
            for (int i = 0; i < fileDatas.size(); i++) {
                if (fileDatas.get(i).isChecked()) {
                    fileDatas.remove(i);
                    i--;
                }
            }
            notifyDataSetChanged();
        }

        //        修改文件名
        public void UpdateUserFile(EditText editText) {
            // The extension comes from the stored name before the request, so the user edits only
            // the base name and the original extension is added back.
            String fileType = getFileType(fileDatas.get(position).getFilename());
            nowPositon = position;
            // Posts the user id, the action and the file id, with filename set to the edited text
            // plus "." plus the old type, e.g. "notes" and "pdf" give "notes.pdf".
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("id", mUserInfo.mUserId);
            params1.put("c", "FileManager");
            params1.put("a", "UpdateUserFile");
            params1.put("fileid", fileDatas.get(position).getId());
            Log.i(TAG + "dgahahjasda", "UpdateUserFile position: " + position + " fileDatas.get(position).getId():" + fileDatas.get(position).getId());
            Log.i(TAG, "UpdateUserFile:修改文件名字 " + editText.getText().toString() + "." + fileType);
            params1.put("filename", editText.getText().toString() + "." + fileType);
            HttpClient.post()
                    .url("https://api.store.example/indexapp.php")
                    .params(params1).build()
                    .execute(new HttpCallback() {
                        @Override
                        public void onError(Call httpCall, Exception e) {
                            // On a network error, puts the base name of the stored filename back
                            // into the EditText that started the request.
                            String oldTxt = getFileName(fileDatas.get(nowPositon).getFilename());
                            editText.setText(oldTxt);
                            StoreUtils.showToast(mContext, "网络问题修改失败");
                            Log.d(TAG, "网络问题修改失败: ");
                        }

                        @Override
                        public void onResponse(Object obj) {
                            String response = (String) obj;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Success needs both success true and code 200. A missing key or a
                                // non-JSON body throws JSONException, which is only printed, so no
                                // toast appears.
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    Log.d(TAG, "onResponse测试: " + response);
                                    UpdateUserFileData updateUserFileData = JSON.parseObject(response, UpdateUserFileData.class);
                                    // The name returned by the server replaces the model's name,
                                    // and the item is rebound so it shows the decoded result.
                                    fileDatas.get(nowPositon).setFilename(updateUserFileData.getObj().getFilename());

                                    notifyItemChanged(nowPositon);
                                    Log.i(TAG, "onResponse: fileDatas 里的getFilename " + fileDatas.get(nowPositon).getFilename() + "editPosition " + nowPositon);
                                    Log.d(TAG, "onResponse   editText 文件名字: " + editText.getText().toString() + "." + fileType);
                                } else {
                                    StoreUtils.showToast(mContext, "网络问题修改失败");
                                    Log.d(TAG, "网络问题修改失败: " + response);
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    });
        }


        public void DeleteUserFile(List<Integer> list) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", mUserInfo.mUserId);
            params.put("c", "FileManager");
            params.put("a", "DeleteUserFile");
            // Joins the ids with commas and no trailing comma, e.g. ids 7 and 9 give "7,9".
            String fileids = "";
            for (int i = 0; i < list.size(); i++) {
                fileids = fileids + fileDatas.get(list.get(i)).getId();
                if (i < list.size() - 1) {
                    fileids = fileids + ",";
                }
            }
            Log.e(TAG, "我认为会出现 越界错误DeleteUserFile: " + fileids);
            params.put("fileids", fileids);
            HttpClient.post()
                    .url("https://api.store.example/indexapp.php")
                    .params(params).build()
                    .execute(new HttpCallback() {
                        @Override
                        public void onError(Call httpCall, Exception e) {
                            StoreUtils.showToast(mContext, "网络问题删除失败");
                        }

                        @Override
                        public void onResponse(Object obj) {
                            String string = (String) obj;
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    Log.d(TAG, "onResponse测试: " + string);
                                    // Items are removed locally only after the server confirms; on
                                    // error or a failed response the list stays unchanged.
                                    deleteFile();
                                    Log.e(TAG, " 删除数据 这边可能会错onResponse: ");
                                } else {
                                    StoreUtils.showToast(mContext, "网络问题删除失败");
                                    Log.d(TAG, "网络问题修改失败: " + string);
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    });
        }
    }

}
