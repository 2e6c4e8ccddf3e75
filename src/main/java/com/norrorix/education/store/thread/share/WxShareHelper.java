/*
 * Shares a webpage card or a mini program card to WeChat through its open SDK. Each call creates
 * and registers an IWXAPI with the app id, and stops with a prompt if WeChat is not installed. It
 * then builds a 100x100 thumbnail, or uses a bundled icon when no bitmap is given, wraps the
 * content in a WXMediaMessage and sends a SendMessageToWX request. The transaction string starts
 * with a timestamp, and timeline and mini program shares add a fixed marker after it that a reply
 * handler can match.
 */
package com.norrorix.education.store.thread.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareHelper
{
    /**
     * Created on the first getInstance call; the share methods keep no fields, so this instance
     * holds no state.
     */
    public static WxShareHelper instance;

    public static WxShareHelper getInstance()
    {
        if (instance == null)
        {
            instance = new WxShareHelper();
        }

        return instance;
    }

    /*
     * type为0时分享给微信好友，title为shareContent，description为shareDes；
     * 其他type分享到朋友圈，title与description互换
     * */
    public synchronized void shareWebpage(Context context, Bitmap imgBmp, String shareContent, String shareDes, String urlStr, int type)
    {
        // The API object is created and registered on every call, so nothing is kept between
        // shares.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Without WeChat installed, the method shows an install prompt and sends nothing.
        if (!api.isWXAppInstalled())
        {
            StoreUtils.showLoadingDialog(context, "请先安装微信");
            return;
        }

        Bitmap newbitmap;
        if (imgBmp == null)
        {
            newbitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        } else {
            // extractThumbnail centre-crops and scales the input to 100x100 whatever its size;
            // without an input, the launcher icon is used as is.
            newbitmap = ThumbnailUtils.extractThumbnail(imgBmp, 100, 100);
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = urlStr;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.thumbData = StoreUtils.bitmapToPngBytes(newbitmap, true);
        // Type 0 uses shareContent as the title and shareDes as the description; any other type
        // swaps them and posts to the timeline.
        msg.title = type == 0 ? shareContent : shareDes;
        msg.description = type == 0 ? shareDes : shareContent;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        //作为区分标志，区分朋友圈分享和微信好友分享
        req.transaction = type == 0 ? System.currentTimeMillis() + "" : System.currentTimeMillis() + "-http://api.learning.example:8081/indexapp.phpEarnCoinAction_ShareAlbumToWXTimeline";
        // A false return shows a share-failed prompt; a true return only means the request was
        // handed to WeChat.
        if (!api.sendReq(req))
        {
            StoreUtils.showLoadingDialog(context, "分享失败");
        }
    }

    public synchronized void shareMiniProgram(Context context, Bitmap imgBmp, String shareContent, String shareDesc, String webPageUrl, String userName, String path)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (!api.isWXAppInstalled())
        {
            StoreUtils.showLoadingDialog(context, "请先安装微信");
            return;
        }

        Bitmap newbitmap;
        if (imgBmp == null)
        {
            // With no bitmap, the mini program icon is used instead of the launcher icon used for
            // webpages.
            newbitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_wxmini);
        } else {
            newbitmap = ThumbnailUtils.extractThumbnail(imgBmp, 100, 100);
        }

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webPageUrl;
        // Always shares the release build of the mini program.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;//正式版
        //小程序原始id
        miniProgram.userName = userName;
        //小程序页面路径
        miniProgram.path = path;

        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = shareContent;
        msg.description = shareDesc;
        msg.thumbData = StoreUtils.bitmapToPngBytes(newbitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        //作为区分标志
        req.transaction = System.currentTimeMillis() + "-http://api.learning.example:8081/indexapp.phpEarnCoinAction_ShareAlbumToWXTimeline";
        req.message = msg;
        // Mini program cards always go to a chat session; this method takes no scene argument.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The sendReq result is ignored here, so a failed send shows no prompt.
        api.sendReq(req);
    }

}
