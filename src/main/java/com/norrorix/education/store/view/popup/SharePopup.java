/*
 * Full-screen share sheet with two targets and a cancel button. Choosing a target loads the
 * thumbnail from imageUrl with Glide. Once the bitmap is ready, it is passed to WxShareHelper with
 * the title, description, page URL and a share type of 0 or 1. The popup is dismissed right after
 * the load starts, so the share call happens later, after the window is gone.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.education.store.R;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.utils.StoreUtils;

public class SharePopup extends PopupWindow implements View.OnClickListener {

	private Button cancelBtn;

    private LinearLayout friendBtnLayout, circleBtnLayout;

	private View contentView;

    private Context context;

	/**
	 * Set from the constructor and read only when a share is sent, which happens after the
	 * asynchronous image load completes.
	 */
	private String shareTitle = "", shareContent = "", shareUrl = "", imageUrl = "";

    public SharePopup(Context context, String shareTitle, String shareContent, String shareUrl, String imageUrl) {

    	super(context);

        this.context = context;

        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;

        initWindow();
        findViews();
        bindListeners();
		
    }

	public void initWindow(){
    	contentView = View.inflate(context, R.layout.popupwindow_share, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key events. The ColorDrawable fills the full-screen
        // window behind the inflated content.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
    
    private void findViews() {
		
		cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);

        circleBtnLayout = (LinearLayout) contentView.findViewById(R.id.circle_view);
        friendBtnLayout = (LinearLayout) contentView.findViewById(R.id.friend_view);
		
	}
	
	private void bindListeners() {

		cancelBtn.setOnClickListener(this);

        friendBtnLayout.setOnClickListener(this);
        circleBtnLayout.setOnClickListener(this);

		
	}

    // Loads the thumbnail first, then shares the web page with it
    private void shareImage(final int shareType){

        // The load is asynchronous, and the share call happens only inside onResourceReady. That
        // is why shareType is final, and nothing is shared until a bitmap arrives.
        Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                WxShareHelper.getInstance().shareWebpage(context, bitmap, shareTitle, shareContent, shareUrl, shareType);
            }
        });

    }

    @Override
	public void onClick(View v) {

		if(StoreUtils.isFastDoubleClick()){
			return;
		}

		switch (v.getId()) {
			case R.id.cancel_btn:
				this.dismiss();
				break;

            case R.id.friend_view:

                // The friend view passes 0 and the circle view passes 1. The value goes unchanged
                // to shareWebpage as its last argument.
                shareImage(0);
                this.dismiss();

                break;

            case R.id.circle_view:

                shareImage(1);
                this.dismiss();

                break;

			// Any other clicked view id only closes the popup.
			default:
				this.dismiss();
				break;
		}
	}

}
