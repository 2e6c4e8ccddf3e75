/*
 * Shows a loading box with an animated image and a message. The constructor shows an AlertDialog
 * first, then initWindow installs the layout, makes it non-cancelable, sizes it to 180 by 150 dp
 * and starts the frame animation from the image's drawable. dismiss stops the animation and closes
 * the box, while setCancelable and setOnCancelListener let callers allow cancelling or react to
 * it.
 */
package com.norrorix.education.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 说明：等待提示
 */
public class WaitDialog {
	//上下文
	private Context context;
    //对话框
    private AlertDialog dialog;
    //提示信息
    private TextView messageText;
    //加载图片
    private AnimationDrawable loadingAnim;

    public WaitDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        initWindow();
    }

    private void initWindow(){
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_wait);

        //设置为不可取消
        setCancelable(false);

        //设置宽度显示
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Fixed size of 180 by 150 dp, converted to pixels.
        params.width = StoreUtils.dpToPx(context,180);
        params.height = StoreUtils.dpToPx(context,150);
        dialog.getWindow().setAttributes(params);

        //绑定视图和数据
        messageText = (TextView) window.findViewById(R.id.msg_text);
        ImageView loadingImage = (ImageView) window.findViewById(R.id.load_img);
        // The cast requires the layout image's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException.
        loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
        if(!loadingAnim.isRunning())
            loadingAnim.start();

    }

    /**
     * Either overload can be called at any time after construction, because initWindow binds the
     * message view.
     */
    public void setMessage(int id){
        messageText.setText(id);
    }

    public void setMessage(String msg){
        messageText.setText(msg);
    }

    public void dismiss(){
    	// The first call closes the dialog, so later calls do nothing.
    	if(loadingAnim!=null&&loadingAnim.isRunning()){
    		loadingAnim.stop();
		}
    	if(dialog!=null&&dialog.isShowing()){
    		dialog.dismiss();
    		dialog = null;
    	}
    }

    /**
     * 是否可以取消返回键等方式取消
     * @param cancelable
     */
    public void setCancelable(boolean cancelable){
    	// Does nothing unless the dialog is showing, so it has no effect after dismiss; the back
    	// key and outside touches both follow the same flag.
    	if(dialog!=null&&dialog.isShowing()){
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(cancelable);
		}
	}

	/**
	 * 设置取消监听器
	 * @param listener
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener){
    	// The listener fires when the dialog is cancelled, which the back key or an outside touch
    	// can do only after setCancelable(true), because initWindow turns cancelling off.
    	if(dialog!=null){
    		dialog.setOnCancelListener(listener);
		}
	}
}
