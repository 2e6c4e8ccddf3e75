/*
 * Logs the user out on a background thread by deleting the stored user row and clearing the saved
 * login uid and user name. It then notifies an ExitLoginCustomFilter on the Handler's thread.
 */
package com.norrorix.education.store.utils.thread.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.db.UserDao;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.Util;

public class ExitLoginThread extends Thread {

    private UserInfo mUserInfo;
    private Context mContext;
    private ExitLoginCustomFilter mCustomFilter;
    private WaitDialog mWaitDialog;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread constructing this
     * object. Construction must therefore happen on a thread with a looper, usually the main
     * thread, so that the dialog close and the callback run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Util.closeDialog(mWaitDialog);
            mCustomFilter.exitLoginSuccess();
        }
    };

    public ExitLoginThread(Context context, ExitLoginCustomFilter filter, UserInfo user) {
        mContext = context;
        mCustomFilter = filter;
        mUserInfo = user;

        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_exit_login_loading_dialog_str);
        mWaitDialog.setCancelable(false);
    }

    @Override
    public void run() {
        UserDao.getInstan(mContext).deleteUserByUserId(mUserInfo.mUserId);
        Util.setLoginUid(mContext, "");
        Util.setLoginUserName(mContext, "");
        mHandler.sendEmptyMessage(1);
    }

    public interface ExitLoginCustomFilter {
        void exitLoginSuccess();
    }

}
