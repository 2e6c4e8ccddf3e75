/*
 * Shares a web page link to WeChat as a chat message or a timeline post. A single instance is
 * created lazily and reached through getIntance. start() registers the app, checks that WeChat is
 * installed and supports the API, and builds a thumbnail, title and description before sending the
 * request. A dialog message is shown whenever a check or the send fails.
 */
package com.norrorix.education.store.utils.thread.school;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//分享网页到微信
public class InviteTeacherHelperThread {
    /**
     * Created on the first call to getIntance and reused after that.
     */
    public static InviteTeacherHelperThread intance;
    public static InviteTeacherHelperThread getIntance(){
        if (intance == null){
            intance = new InviteTeacherHelperThread();
        }
        return intance;
    }

    /**
     * synchronized on the shared instance, so two calls run one after the other.
     */
    synchronized public void start(Context context ,Bitmap bitmap ,String title ,String description ,String url ,int type){
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI mIwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        mIwxapi.registerApp("YOUR_WECHAT_APP_ID");
        //判断是否有安装微信
        if(!mIwxapi.isWXAppInstalled()){
            Util.toastDialogMessage(context ,"请先安装微信");
            return;
        }

        if(!mIwxapi.isWXAppSupportAPI()){
            Util.toastDialogMessage(context ,"当前微信版本不支持分享");
            return;
        }


        // With no bitmap the launcher icon is used as it is; a given bitmap is cut down to a 100
        // by 100 thumbnail.
        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }else{
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        }
        //初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.thumbData = Util.bmpToByteArray(bitmap, true);
        // type 0 keeps title and description as given; any other value, not just 1, swaps them and
        // posts to the timeline.
        msg.title = type == 0 ?title :description; //标题
        msg.description = type == 0 ?description :title; //描述
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = (type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline); //0--->发送到微信 ;1--->朋友圈
        // transaction is the current time in milliseconds, with a fixed suffix added in the
        // timeline case.
        req.transaction = type == 0 ? ""+System.currentTimeMillis() : System.currentTimeMillis()+"-http://api.learnhub.example:8081/indexapp.phpEarnCoinAction_ShareAlbumToWXTimeline";
        //调用api接口发送数据到微信
        boolean resilt = mIwxapi.sendReq(req);
        // sendReq returning false is the only failure reported after the request is built.
        if (!resilt){
            Util.toastDialogMessage(context , "分享失败");
        }
    }

}
