/*
 * Lists a teacher's folders in a RecyclerView and lets each row open, rename or delete its folder.
 * Folder names are kept URL-encoded in the shared list and decoded only for display and for the
 * intent that opens a folder. Each row holder switches between a browse state, where taps open
 * FileActivity, and an edit state entered and left through the edit button, which also shows or
 * hides the soft keyboard. Renames and deletions are posted to the server, and the list changes
 * only after a reply with success true and code 200, except that a failed rename request writes
 * the previous name back.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.adapter;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.teacher.TeacherFileManager.FileActivity;
import com.norrorix.education.store.a.teacher.TeacherFileManager.bean.FolderData;
import com.norrorix.education.store.a.teacher.TeacherFileManager.utils.SoftKeyboardUtils;
import com.norrorix.education.store.a.teacher.TeacherFileManager.utils.StringUtils;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a list of folder entries, where every row is bound by its MyViewHolder through
 * setData.
 */
public class FileManagerRecyclerViewAdapter extends RecyclerView.Adapter<FileManagerRecyclerViewAdapter.MyViewHolder> {

    private String TAG = "trh" + FileManagerRecyclerViewAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * The same list object the caller passed in, not a copy, so the removals and renames made here
     * also change the caller's list.
     */
    private List<FolderData.ListBean> fileManagerDataArrayList;
    private Activity activity;
    private RecyclerView rvFileManager;
    private LayoutInflater mLayoutInflater;
    private UserInfo mUserInfo;

    /**
     * The Context is used for inflation, toasts and starting FileActivity; the Activity is only
     * used to check and hide the soft keyboard; userInfo supplies the id sent with each server
     * request.
     */
    public FileManagerRecyclerViewAdapter(Context context, List<FolderData.ListBean> fileManagerDataArrayList, Activity activity, RecyclerView rvFileManager, UserInfo userInfo) {
        this.mContext = context;
        this.fileManagerDataArrayList = fileManagerDataArrayList;
        this.activity = activity;
        this.rvFileManager = rvFileManager;
        this.mUserInfo = userInfo;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        MyViewHolder myViewHolder = new MyViewHolder(mContext, mLayoutInflater.inflate(R.layout.item_teacher_file_manager, null));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // All binding work, including attaching the click listeners for this position, is done by
        // the holder.
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return fileManagerDataArrayList.size();
    }

    /**
     * One row's views and its edit state, with isEditor deciding whether taps open the folder or
     * the name is being edited.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private Button btnItemFileEdit, btnItemFileDelete;
        private RelativeLayout rlIntoFile;
        private LinearLayout llItem;
        private Context context;
        private View itemView;
        /**
         * False is browse mode; intoEdit sets it and outEdit clears it, and the click listeners
         * check it before opening the folder.
         */
        boolean isEditor = false;
        private GestureDetector detector;
        AlertDialog dialog;
        private EditText etItemFileName;
        /**
         * Decoded name from before an edit, taken again when editing starts, and written back into
         * the list if the rename request fails.
         */
        private String preName;
        boolean isDelete = false;
        int currentPosition = 0;


        /**
         * 构造器
         *
         * @param context
         * @param itemView
         */
        public MyViewHolder(Context context, final View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
            etItemFileName = itemView.findViewById(R.id.et_item_file_name);
            btnItemFileEdit = itemView.findViewById(R.id.btn_item_file_edit);
            btnItemFileDelete = itemView.findViewById(R.id.btn_item_file_delete);
            rlIntoFile = itemView.findViewById(R.id.rl_into_file);
            llItem = itemView.findViewById(R.id.ll_item);

            /** 修改按钮的默认为编辑 **/
            btnItemFileEdit.setText("编辑");
            // The name field starts out unfocusable, so a tap on it reaches its click listener and
            // opens the folder instead of starting text input.
            etItemFileName.setFocusable(false);
            etItemFileName.setFocusableInTouchMode(false);

        }

        /**
         * 设置数据到适配器中
         *
         * @param position
         */
        public void setData(int position) {
            // Listeners are set again on every bind, so each one captures the position this holder
            // is currently showing.
            this.currentPosition = position;
            setListener(position);

            try {
                String foldername = fileManagerDataArrayList.get(position).getFoldername();
                // Stored names are URL-encoded; for example, a stored "my+docs" is shown as "my
                // docs", because URLDecoder turns "+" into a space.
                foldername = URLDecoder.decode(foldername, "UTF-8");
                etItemFileName.setText(foldername);
                // The cursor is placed after the last character so that editing continues at the
                // end of the name.
                etItemFileName.setSelection(foldername.length());//光标移到最后
                preName = foldername;
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

        /**
         * 设置监听的方法
         *
         * @param position
         */
        private void setListener(final int position) {
            // The length filter is reapplied on every bind with a limit of 16 and a warning text.
            StringUtils.lengthFilter(context, etItemFileName, 16, "字数超过了");

            /**整行的点击进入文件夹文件夹**/
            rlIntoFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the row is being renamed, a tap on it does nothing, so the user is not
                    // taken away from an unsaved edit.
                    if (!isEditor) {
                        goStartToFile(position);
                        System.out.println("进入文件夹" + fileManagerDataArrayList.get(position).getFoldername());
                    }
                }
            });

            /**设置文件名称的点击进入文件夹**/
            etItemFileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEditor) {
                        goStartToFile(position);
                    }
                }
            });

            // The listener is set on the whole RecyclerView, and each bind replaces it. Touching
            // the list takes focus away from the name field and hides the keyboard if it is
            // showing.
            rvFileManager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rvFileManager.setFocusable(true);
                    rvFileManager.setFocusableInTouchMode(true);
                    rvFileManager.requestFocus();
                    Log.i("trh", "点击到了外侧  isEditor=" + isEditor);

                    if (SoftKeyboardUtils.isSoftShowing(activity)) {
                        Log.i("trh", "软盘判断是显示的，所要隐藏");
                        StoreUtils.hideSoftInput(activity);
                        Log.i("trh", "关闭软盘");
                    }
                    // Returning false leaves the touch unconsumed, so scrolling and row clicks
                    // still work.
                    return false;
                }
            });
            /** 设置底部按钮的点击状态  **/
            btnItemFileEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /** 设置editText是否可以编辑 **/
                    if (!isEditor) {
                        // The same button both starts an edit and saves it; the second press sends
                        // the rename.
                        intoEdit();
                    } else {
                        outEdit(position);
                    }
                }
            });

            btnItemFileDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClick:第几个 " + position);
                    Log.i(TAG, "onClick: " + fileManagerDataArrayList.get(position).getFoldername());
                    //弹出确认是否删除的对话框
                    EjectDialog(position);
                }
            });
        }

        /**
         * The folder name is passed to FileActivity in decoded form, or as null if decoding fails,
         * together with the folder id as stored in the list.
         */
        private void goStartToFile(int position) {
            Intent intent = new Intent(mContext, FileActivity.class);
            String folderName = null;
            try {
                folderName = fileManagerDataArrayList.get(position).getFoldername();
                folderName = URLDecoder.decode(folderName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "goStartToFile:解码失败");
                ThrowableExtension.printStackTrace(e);
                folderName = null;
            }
            intent.putExtra("folderName", folderName);
            intent.putExtra("folderid", fileManagerDataArrayList.get(position).getId());
            mContext.startActivity(intent);
        }

        private void EjectDialog(final int position) {
            View dialogView = View.inflate(context, R.layout.dialog_teacher_file_manager_delete, null);
            // show() is called before the window attributes are changed, so the size and position
            // below are applied to a dialog that is already showing.
            dialog = new AlertDialog.Builder(context).setView(dialogView).show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_corners_12px_solid);
            Window widow = dialog.getWindow();
            WindowManager.LayoutParams lp = widow.getAttributes();
            // The dialog is pinned to the top of the window, offset 166 down from the top edge,
            // with a size of 289 by 168. All of these values go through dpToPx.
            lp.gravity = Gravity.TOP;
            lp.width = StoreUtils.dpToPx(context, 289);
            lp.height = StoreUtils.dpToPx(context, 168);
            lp.x = StoreUtils.dpToPx(context, 0);
            lp.y = StoreUtils.dpToPx(context, 166);
            widow.setAttributes(lp);

            dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent and the dialog closes right away; the row is
                    // removed only later, if the server replies with success.
                    DeleteUserFile(position);
                    isDelete = true;
                    dialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isDelete = false;
                    dialog.dismiss();
                }
            });
        }

        /**
         * 删除用户文件夹
         *
         * @param position
         */
        private void DeleteUserFile(final int position) {
            Log.i(TAG, "DeleteUserFile: " + position + fileManagerDataArrayList.get(position).getFoldername());
            // The entry object is captured before the request, so the reply removes that exact
            // entry by identity even if the list has changed in the meantime.
            final FolderData.ListBean item = fileManagerDataArrayList.get(position);
            HashMap<String, String> map = new HashMap<>();
            map.put("id", mUserInfo.mUserId);
            map.put("c", "FileManager");
            map.put("a", "DeleteUserFolder");
            map.put("folderid", fileManagerDataArrayList.get(position).getId());
            HttpClient.post().params(map).url("https://www.app-server.example/indexapp.php").build().execute(new HttpCallback() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(Object obj) {
                    String response = (String) obj;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        int code = jsonObject.getInt("code");
                        // Both conditions must hold: a reply with success true but any other code
                        // leaves the list untouched, as does a reply without these keys, which
                        // throws JSONException.
                        if (success == true && code == 200) {
                            fileManagerDataArrayList.remove(item);
                            // The whole list is rebound, so every holder gets listeners with its
                            // new position after the removal shifts the rows.
                            notifyDataSetChanged();
                            Log.d(TAG, "onResponse测试: " + response);
                        }

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }

        private void intoEdit() {
            btnItemFileEdit.setText("保存");
            // The name is captured before any change so that a failed rename can restore it.
            preName = etItemFileName.getText().toString().trim();
            isEditor = true;
            //开启软盘输入
            if (!SoftKeyboardUtils.isSoftShowing(activity)) {
                Log.i("trh", "软盘判断是隐藏的，所要显示");
                InputMethodManager imm = (InputMethodManager) etItemFileName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            setEditorState(isEditor);
            // Sets the cursor at the end of the saved name, whose length is at most the field's
            // length because of the trim.
            etItemFileName.setSelection(preName.length());
        }

        private void outEdit(int position) {
            // The state is cleared before the request, so the row goes back to opening the folder
            // on tap without waiting for the reply.
            isEditor = false;
            btnItemFileEdit.setText("编辑");
            // Same toggle guard as in intoEdit, but reversed: the toggle runs only while the
            // keyboard is showing, so it closes it.
            if (SoftKeyboardUtils.isSoftShowing(activity)) {
                Log.i("trh", "软盘判断是显示的，所要隐藏");
                InputMethodManager imm = (InputMethodManager) etItemFileName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            setEditorState(isEditor);

            // The name is sent trimmed, and a rename request is sent even if the text did not
            // change.
            String newName = etItemFileName.getText().toString().trim();
            UpdateUserFolder(newName, position);
        }

        /**
         * 修改用户的各自的文件夹的名称
         *
         * @param editextString
         * @param position
         */
        public void UpdateUserFolder(String editextString, final int position) {
            // The server tells the two folder actions apart by the "c" and "a" values; this
            // request also carries the user id, the folder id and the new name, which is sent as
            // typed, not URL-encoded.
            HashMap<String, String> UpdateUserData = new HashMap<>();
            UpdateUserData.put("id", mUserInfo.mUserId);   //用户的唯一id标识
            UpdateUserData.put("folderid", fileManagerDataArrayList.get(position).getId());//文件夹id
            UpdateUserData.put("foldername", editextString);   //新的文件夹名称
            UpdateUserData.put("c", "FileManager");
            UpdateUserData.put("a", "UpdateUserFolder");
            HttpClient.post().url("https://www.app-server.example/indexapp.php").params(UpdateUserData).build().execute(new HttpCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    StoreUtils.showToast(mContext, "网络异常重命名失败");
                    try {
                        // preName is encoded again so that the list keeps its encoded form; the
                        // rebind below then decodes it, and the field shows the old name instead
                        // of the rejected one.
                        fileManagerDataArrayList.get(position).setFoldername(URLEncoder.encode(preName, "UTF-8"));
                    } catch (UnsupportedEncodingException e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onResponse(Object obj) {
                    String response = (String) obj;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        int code = jsonObject.getInt("code");
                        // On success the list entry takes the new name, which the field already
                        // shows, so a later rebind keeps it. Any other reply returns before the
                        // response is printed.
                        if (success == true && code == 200) {
                            fileManagerDataArrayList.get(position).setFoldername(URLEncoder.encode(editextString, "UTF-8"));
                            Log.d(TAG, "onResponse测试: " + response);
                        } else {
                            // A reply that fails the check leaves the list unchanged, so the field
                            // keeps showing the new text until the row is rebound with the stored
                            // name.
                            return;
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Reached after a successful rename or after a parse or encoding error, since
                    // the catch does not return.
                    System.out.println(response);
                }
            });
        }


        /**
         * 编辑EditText的编辑状态
         *
         * @param isEditor
         */
        private void setEditorState(boolean isEditor) {
            // Focusable only while editing, which lets the field take typed text in edit mode and
            // leaves taps to the click listeners in browse mode.
            etItemFileName.setFocusable(isEditor);
            etItemFileName.setFocusableInTouchMode(isEditor);
            // Focus is requested in both states; when the field has been made unfocusable, the
            // request has no effect.
            etItemFileName.requestFocus();
        }

    }
}
