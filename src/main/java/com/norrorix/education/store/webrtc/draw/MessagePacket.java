/*
 * Builds and parses the JSON messages that participants of a live class exchange: chat text,
 * courseware and board switching, drawing strokes, voice and brush control, class start, and a
 * full board snapshot. Most builders put a datatype/detailtype pair plus an envelope (status 1,
 * catalog id as a string, type "__msg") around a data object, and return the JSON text, or an
 * empty string if a JSONException occurs. phraseReceivePacket does the reverse, storing decoded
 * values in the public fields for the caller to read; a received stroke is turned into a
 * DrawAction in curAction by pharsePaintObject and setCurAction. jsonSyncPacket serialises every
 * board's strokes into a "livedata" object, and synchronizeDatas replays such an object into the
 * fragments. mutiCallActivity and the fragment fields must be assigned before these methods run,
 * and because one instance both builds and parses, a call can overwrite fields that a later build
 * reads.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Color;
import android.util.Log;

import com.norrorix.education.store.utils.AppConfig;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.webrtc.apprtc.MutiPeerConnectionClient;
import com.norrorix.education.store.webrtc.fragment.ContentFragment;
import com.norrorix.education.store.webrtc.fragment.PictureFragment;
import com.norrorix.education.store.webrtc.fragment.WebViewFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePacket {
    /**
     * datatype picks the message family and detailtype the action within it. The families handled
     * here are 0 chat, 1 drawing, 2 courseware and board switching, 3 member control, 4 class
     * start and 6 picture board. setPacketType and phraseReceivePacket write these fields, and
     * jsonSwitchPpptPacket and jsonSetCurrentPagePacket read them.
     */
    public int datatype;
    public int detailtype;
    public String message;
    public String pptmUrl = "";
    public String pptUrl = "";
    public String pptName = "";
    public String sceneID = "";
    public String userId;
    public String userName;
    public String name;
    /**
     * Cover value copied as an int from received courseware objects.
     */
    public int mCover;
    /**
     * Set by datatype 3 packets: true when data.type is 1, the value the control builders send
     * when the user's mControlVoice or mControlWrite flag is false.
     */
    public boolean switchType;

    public int hbtype;										//画板的类型 0为ppt的画板 1位白板
    public int hbpage;                                        //区别是第几页
    public float linewidth;                                    //画笔宽度
    public int linecolor;                                    //画笔颜色
    public int iseraser;                                    //1为橡皮擦 0为画笔
    /**
     * Codes 0 to 7 follow the mapping shared by parseAction and setCurAction; parseAction writes
     * -1 for any other action type.
     */
    public int shapetype;                                    //画出的图形形状
    public int hbheight;                                    //画板的高度
    /**
     * The local board size. It is sent with each stroke so a receiver can scale the points, and on
     * receipt hbwidth is the target width in that scaling.
     */
    public int hbwidth;                                    //画板的宽度

    /**
     * The action most recently built by setCurAction. pharsePaintObject rebuilds it, and
     * synchronizeDatas reads it after each replayed entry to add it to a fragment.
     */
    public DrawAction curAction;
    private String command;
    private String pointdata;

    public WebViewFragment webViewFragment;
    public ContentFragment webviewBoradFragment;
    public ContentFragment whiteboardFragment;
    public PictureFragment pitBoradFragment;
    /**
     * Ratio between local pixel line widths and wire line widths: parseAction divides by it before
     * sending, and pharsePaintObject multiplies by it on receipt.
     */
    public float mPerPTPX;

    /**
     * Every builder except getpptPacket dereferences this field, mostly for mTimeTableInfo, so it
     * must be set before any packet is built or parsed.
     */
    public MutiCallActivity mutiCallActivity;
    /**
     * Page taken from received courseware data. jsonClearPacket sends it as hbpage, and
     * synchronizeDatas reassigns it for each page it replays.
     */
    public int curPage;
    //图片时存放图片地址
    public String mPicture_AddPath = "";
    /**
     * Gallery index from the last datatype 6 packet, paired with mPicture_AddPath for the image.
     */
    public int mPicture_CurrentPage = 0;

    /**
     * Maps a command string to a (datatype, detailtype) pair, e.g. "cmd_switchpage" gives (2, 5).
     * An unmatched string hits the default case and leaves both fields as they were.
     */
    public void setPacketType(String actionString) {
        switch (actionString) {
            case "cmd_paint":
                datatype = 1;
                detailtype = 0;
                break;
            case "cmd_paintundo":
                datatype = 1;
                detailtype = 1;
                break;
            case "cmd_paintclear":
                datatype = 1;
                detailtype = 2;
                break;
            case "cmd_swtichppt":
                datatype = 2;
                detailtype = 0;
                break;
            case "cmd_showboard":
                datatype = 2;
                detailtype = 1;
                break;
            case "cmd_showwhiteboard":
                datatype = 2;
                detailtype = 2;
                break;
            case "cmd_switchpage":
                datatype = 2;
                detailtype = 5;
                break;
            default:
                break;
        }
    }

    /**
     * 选择PPT
     */
    public String jsonSelectPptPacket() {
        // Stays empty if any put throws, so the caller receives "" rather than partial JSON.
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 2);
            jsonObject.put("detailtype", 0);
            JSONObject data = new JSONObject();
            data.put("name", pptName);
            data.put("scenesid", sceneID);
            // A newly selected deck always starts at page 1. The URLs and cover come from the
            // timetable info rather than from the pptUrl and pptmUrl fields.
            data.put("page", 1);
            data.put("url", mutiCallActivity.mTimeTableInfo.mPptUrl);
            data.put("murl", mutiCallActivity.mTimeTableInfo.mPptMUrl);
            data.put("cover", mutiCallActivity.mTimeTableInfo.mCover);
            // The same envelope (status, catalog id as a string, "__msg") is added by most
            // builders below.
            jsonObject.put("status", 1);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 撤销后的打包
     */
    public String jsonUndoPacket() {
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 1);
            jsonObject.put("detailtype", 1);
            JSONObject data = new JSONObject();
            data.put("iseraser", iseraser);
            // The page sent is the timetable's current page id, not the hbpage field.
            data.put("hbpage", mutiCallActivity.mTimeTableInfo.mPageId);
            data.put("hbtype", hbtype);
            jsonObject.put("status", 1);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            // Attaches the current courseware snapshot so the receiver can update its courseware
            // state along with the undo.
            JSONObject coursewareObject = getNewJsonObject();
            data.put("courseware", coursewareObject);
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 打包当前页信息
     */
    public String jsonSetCurrentPagePacket() {
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 2);
            // detailtype comes from the field, so the caller must set it first, e.g. to 5 through
            // setPacketType("cmd_switchpage").
            jsonObject.put("detailtype", detailtype);
            JSONObject data = new JSONObject();
            data.put("hbpage", hbpage);
            data.put("hbtype", hbtype);
            jsonObject.put("status", 1);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            JSONObject coursewareObject = getNewJsonObject();
            data.put("courseware", coursewareObject);
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 图片画板的打包
     */
    public String jsonSetCurrentPagePackets(int detai, int page, String image, int index) {
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // Datatype 6 is the picture-board family, and detai is passed straight through as its
            // detailtype.
            jsonObject.put("datatype", 6);
            jsonObject.put("detailtype", detai);
            JSONObject data = new JSONObject();
            data.put("hbpage", page);
            // The board type is taken from the activity's current board rather than from the
            // hbtype field.
            data.put("hbtype", mutiCallActivity.showWhiteBoroad);
            jsonObject.put("status", 1);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            // The gallery object always carries both image and index. The checks below
            // additionally copy one of them to the top level of data, depending on detai.
            JSONObject gallery = new JSONObject();
            gallery.put("image", image);
            gallery.put("index", index);
            data.put("gallery", gallery);
            // Example: with detai 1 and image "a.png", data.image is "a.png" and gallery.image
            // holds the same value.
            if (detai == 1) {
                data.put("image", image);
            }
            // Example: with detai 2 and index 3, data.index is 3 and so is gallery.index.
            if (detai == 2) {
                data.put("index", index);
            }
            JSONObject coursewareObject = getNewJsonObject();
            data.put("courseware", coursewareObject);
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * Produces the same structure as jsonSetCurrentPagePacket from the same fields: datatype 2,
     * detailtype from the field, hbpage and hbtype, and the courseware snapshot.
     */
    public String jsonSetCurrentPicture() {
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 2);
            jsonObject.put("detailtype", detailtype);
            JSONObject data = new JSONObject();
            data.put("hbpage", hbpage);
            data.put("hbtype", hbtype);
            jsonObject.put("status", 1);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            JSONObject coursewareObject = getNewJsonObject();
            data.put("courseware", coursewareObject);
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 切换PPT和白板的时候
     */
    public String jsonSwitchPpptPacket() {
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // Both codes come from the fields, normally set by setPacketType beforehand; if
            // nothing has set them, both are 0.
            jsonObject.put("datatype", datatype);
            jsonObject.put("detailtype", detailtype);
            JSONObject data = new JSONObject();
            data.put("scenesid", sceneID);
            data.put("hbpage", hbpage);
            data.put("hbtype", hbtype);
            // For the picture board the current image and index are read from the activity's
            // picture fragment.
            if (datatype == 6) {
                PictureFragment pitBoradFragment = mutiCallActivity.getPictureBoradFragment();
                JSONObject gallery = new JSONObject();
                if (pitBoradFragment != null) {
                    gallery.put("image", pitBoradFragment.getmCurrentImage());
                    gallery.put("index", pitBoradFragment.getCurrentPage());
                } else {
                    gallery.put("image", "");
                    gallery.put("index", 0);
                }
                data.put("gallery", gallery);
            }
            JSONObject coursewareObject = getNewJsonObject();
            data.put("courseware", coursewareObject);
            jsonObject.put("status", 1);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 清屏
     */
    public String jsonClearPacket() {
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 1);
            jsonObject.put("detailtype", 2);

            jsonObject.put("status", 1);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            JSONObject data = new JSONObject();
            // hbpage here is the curPage field, not hbpage.
            data.put("hbpage", curPage);
            data.put("hbtype", hbtype);
            JSONObject coursewareObject = getNewJsonObject();
            // On the PPT board the courseware page is forced to 1; on the other boards it is the
            // timetable page. Either way this replaces the page value that getNewJsonObject
            // already put.
            if (hbtype == MutiCallActivity.BOARD_PPT) {
                coursewareObject.put("page", 1);
            } else {
                coursewareObject.put("page", mutiCallActivity.mTimeTableInfo.mPageId);
            }
            data.put("courseware", coursewareObject);
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 解析出画笔数据
     */
    private void parseAction(DrawAction action) {
        // The shape codes mirror the switch in setCurAction, so a stroke sent with code n is
        // rebuilt by a receiver as the same action class.
        if (action.type == DrawView.ActionType.Path) {
            shapetype = 0;
        } else if (action.type == DrawView.ActionType.Line) {
            shapetype = 1;
        } else if (action.type == DrawView.ActionType.Circle) {
            shapetype = 2;
        } else if (action.type == DrawView.ActionType.Rect) {
            shapetype = 3;
        } else if (action.type == DrawView.ActionType.FilledCircle) {
            shapetype = 4;
        } else if (action.type == DrawView.ActionType.FillecRect) {
            shapetype = 5;
        } else if (action.type == DrawView.ActionType.Polygon) {
            shapetype = 6;
        } else if (action.type == DrawView.ActionType.String) {
            shapetype = 7;
        } else {
            shapetype = -1;
        }
        // An action that is not drawable is treated as an eraser stroke (iseraser 1).
        if (action.isDrawable()) {
            iseraser = 0;
        } else {
            iseraser = 1;
        }
        linecolor = action.color;
        linewidth = action.getSize();
        // Converts the local width to wire units. Example: a size of 6 with mPerPTPX 2 gives 3.0.
        linewidth = linewidth / mPerPTPX;
    }

    /**
     * 画点的时候打包
     */
    public String jsonActionPacket(DrawAction action) {
        // parseAction runs first and overwrites shapetype, iseraser, linecolor and linewidth on
        // this instance, which is also true when jsonSyncPacket calls this method for stored
        // actions.
        parseAction(action);
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 1);
            jsonObject.put("detailtype", 0);
            jsonObject.put("status", 1);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            JSONObject data = new JSONObject();
            data.put("iseraser", iseraser);
            // Masks off the alpha byte and formats RGB as six hex digits. Example: 0xFFFF0000
            // becomes "#FF0000".
            data.put("linecolor", String.format("#%06X", 0xFFFFFF & linecolor));
            data.put("linewidth", linewidth);
            // Sending the sender's board size lets pharsePaintObject scale the coordinates by the
            // ratio of the receiver's width to this width.
            data.put("hbwidth", hbwidth);
            data.put("hbheight", hbheight);
            data.put("hbpage", hbpage);
            data.put("hbtype", hbtype);
            data.put("shapetype", shapetype);
            JSONArray jsonArray = new JSONArray();
            List<PathXY> listxy = null;
            // Freehand paths (mode 0) and polygons (mode 1) send every recorded point; the casts
            // rely on these types being MyPath and MyPolygon.
            if (action.type == DrawView.ActionType.Path || action.type == DrawView.ActionType.Polygon) {
                if (action.type == DrawView.ActionType.Path) {
                    listxy = ((MyPath) action).listxy;
                    data.put("mode", 0);
                } else {
                    data.put("mode", 1);
                    listxy = ((MyPolygon) action).listxy;
                }
                for (int i = 0; i < listxy.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("X", listxy.get(i).x);
                    object.put("Y", listxy.get(i).y);
                    // S marks each point's role: 0 for the first, 2 for the last, 1 between.
                    // Example: three points give 0, 1, 2, while a single point gets only 0.
                    if (i == 0) {
                        object.put("S", 0);
                    } else if (i == listxy.size() - 1) {
                        object.put("S", 2);
                    } else {
                        object.put("S", 1);
                    }
                    jsonArray.put(object);
                }
            } else if (action.type == DrawView.ActionType.Line || action.type == DrawView.ActionType.Rect || action.type == DrawView.ActionType.FillecRect || action.type == DrawView.ActionType.Circle || action.type == DrawView.ActionType.FilledCircle) {
                JSONObject start = new JSONObject();
                start.put("X", action.startX);
                start.put("Y", action.startY);
                start.put("S", 0);
                jsonArray.put(start);

                JSONObject end = new JSONObject();
                end.put("X", action.stopX);
                end.put("Y", action.stopY);
                end.put("S", 2);
                jsonArray.put(end);
            } else if (action.type == DrawView.ActionType.String) {
                //添加文字数据
                JSONObject textdata = new JSONObject();
                textdata.put("X", action.startX);
                textdata.put("Y", action.startY);
                // The text is URL-encoded for the wire and decoded with UrlCodec.decode in
                // pharsePaintObject; for text the pointlist stays empty.
                String encodeString = UrlCodec.encode(action.mDataString);
                textdata.put("text", encodeString);
                data.put("textdata", textdata);
            }
            // pointlist is always present, even when it is empty, as it is for text.
            data.put("pointlist", jsonArray);
            JSONObject coursewareObject = getNewJsonObject();
            data.put("courseware", coursewareObject);
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 聊天消息的打包
     */
    public String getMessagePacket(String userName, String sendMessage) {
        // The receiver (datatype 0 in phraseReceivePacket) reads only message and name from data.
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 0);
            JSONObject data = new JSONObject();
            data.put("message", sendMessage);
            data.put("name", userName);
            data.put("userid", mutiCallActivity.mCurUserSetting.mUserId);
            data.put("avatar", mutiCallActivity.mUserInfo.mAvatarImagePath);
            jsonObject.put("status", 1);
            jsonObject.put("detailtype", 0);
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            jsonObject.put("type", "__msg");
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * Unlike the other builders, this one adds no status, catalog id or "__msg" type, and sends
     * the same path as both url and murl.
     */
    public String getpptPacket(String path, String name, int currentPage) {
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 2);
            jsonObject.put("detailtype", 0);
            JSONObject data = new JSONObject();
            data.put("url", path);
            data.put("murl", path);
            data.put("name", name);
            data.put("page", currentPage);
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 开启上课老师发送给学生的
     */
    public String getMessageStartClassFromTeacher(int cmd) {
        // cmd travels as the detailtype and data is left empty; a receiver with datatype 4 reads
        // only the detailtype.
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 4);
            jsonObject.put("detailtype", cmd);
            jsonObject.put("status", 1);
            jsonObject.put("type", "__msg");
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            JSONObject data = new JSONObject();
            jsonObject.put("data", data);
            message = jsonObject.toString();
        } catch (JSONException e) {

        }
        return message;
    }

    /**
     * 语音控制
     */
    public String getMessageVoiceControl(UserSetting curSetting) {
        String packetData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 3);
            jsonObject.put("detailtype", 0);
            jsonObject.put("status", 1);
            jsonObject.put("type", "__msg");
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            JSONObject data = new JSONObject();
            data.put("userid", curSetting.mUserId);
            // The flag is inverted on the wire: 0 when mControlVoice is true, 1 otherwise. A
            // receiver turns 1 into switchType true.
            int paramBoolean = 0;
            if (curSetting.mControlVoice) {
                paramBoolean = 0;
            } else {
                paramBoolean = 1;
            }
            data.put("type", paramBoolean);
            data.put("name", String.valueOf(curSetting.mUserName));
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 画笔的控制
     */
    public String getMessageWriteControl(UserSetting curSetting) {
        String packetData = "";
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datatype", 3);
            jsonObject.put("detailtype", 1);
            jsonObject.put("status", 1);
            jsonObject.put("type", "__msg");
            jsonObject.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            JSONObject data = new JSONObject();
            data.put("userid", curSetting.mUserId);
            data.put("hbtype", hbtype);
            data.put("hbpage", mutiCallActivity.mTimeTableInfo.mPageId);
            // Same inversion as voice control: 0 when mControlWrite is true, 1 otherwise.
            int paramBoolean = 0;
            if (curSetting.mControlWrite) {
                paramBoolean = 0;
            } else {
                paramBoolean = 1;
            }
            data.put("type", paramBoolean);
            data.put("name", String.valueOf(curSetting.mUserName));
            JSONObject coursewareObject = getNewJsonObject();
            data.put("courseware", coursewareObject);
            jsonObject.put("data", data);
            packetData = jsonObject.toString();
        } catch (JSONException e) {

        }
        return packetData;
    }

    /**
     * 接收打包数据
     */
    public boolean phraseReceivePacket(String response) {
        // Returns true when a known family was parsed far enough to set the flag. It stays false
        // for an absent datatype, an absent data object, an unknown family, or a JSONException
        // thrown before the flag is set.
        boolean isRefreshUI = false;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // optInt with -1 as the default means a missing or non-numeric datatype skips all
            // parsing.
            datatype = jsonObject.optInt("datatype", -1);
            if (datatype != -1) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    //表示普通的消息
                    if (datatype == 0) {
                        message = data.optString("message");
                        name = data.optString("name");
                        isRefreshUI = true;
                    }
                    //ppt的操作
                    else if (datatype == 2) {
                        // detailtype 0 announces a new deck with its fields directly in data.
                        // Detailtypes 1 to 4 carry them in a nested courseware object and also
                        // update the timetable info.
                        detailtype = jsonObject.optInt("detailtype");
                        if (detailtype == 0) {
                            pptmUrl = data.optString("murl");
                            pptUrl = data.optString("url");
                            mCover = data.optInt("cover");
                            pptName = data.optString("name");
                            curPage = data.optInt("page");
                            sceneID = data.optString("scenesid");
                        } else if (detailtype == 4) {
                            // getJSONObject throws if courseware is missing; the exception is
                            // caught below before isRefreshUI is set, so the method then returns
                            // false.
                            JSONObject courseWareObject = data.getJSONObject("courseware");
                            pptmUrl = courseWareObject.optString("murl");
                            pptUrl = courseWareObject.optString("url");
                            mCover = courseWareObject.optInt("cover");
                            curPage = courseWareObject.optInt("page");
                            sceneID = courseWareObject.optString("scenesid", "");
                            hbtype = data.optInt("hbtype");
                            if (!sceneID.isEmpty()) {
                                // Integer.valueOf needs a decimal scene id here. A
                                // NumberFormatException is not a JSONException, so the catch below
                                // does not handle it.
                                mutiCallActivity.mTimeTableInfo.mTeacherHelpId = Integer.valueOf(sceneID);
                            }
                            // Storing the page in the timetable info means later builders (through
                            // getNewJsonObject) send the same page.
                            mutiCallActivity.mTimeTableInfo.mPageId = curPage;
                        } else if (detailtype == 1 || detailtype == 3 || detailtype == 2) {
                            JSONObject courseWareObject = data.getJSONObject("courseware");
                            pptmUrl = courseWareObject.optString("murl");
                            pptUrl = courseWareObject.optString("url");
                            mCover = courseWareObject.optInt("cover");
                            curPage = courseWareObject.optInt("page");
                            sceneID = courseWareObject.optString("scenesid", "");
                            hbtype = data.optInt("hbtype");
                            if (!sceneID.isEmpty()) {
                                mutiCallActivity.mTimeTableInfo.mTeacherHelpId = Integer.valueOf(sceneID);
                            }
                            mutiCallActivity.mTimeTableInfo.mPageId = curPage;
                        }
                        // Any detailtype in family 2 refreshes the UI, including ones with no
                        // branch above, such as 5.
                        isRefreshUI = true;
                    }
                    //白板的操作
                    else if (datatype == 1) {
                        // getInt throws when detailtype is absent, unlike the optInt used for
                        // families 2 and 6.
                        detailtype = jsonObject.getInt("detailtype");
                        if (datatype == 1 && detailtype == 0) {
                            // Only detailtype 0 carries a stroke to rebuild into curAction; undo
                            // (1) and clear (2) only update the board type and page below.
                            pharsePaintObject(data, false);
                            isRefreshUI = true;
                        } else if (detailtype == 1) {

                        } else if (detailtype == 2) {

                        }
                        // This overwrites the hbtype and hbpage that pharsePaintObject also set,
                        // so the page rule below applies to every drawing packet.
                        hbtype = data.optInt("hbtype");
                        // On the picture board (hbtype 2) the page index comes from gallery.index
                        // when a gallery is present, otherwise from "hbpage".
                        if (hbtype != MutiCallActivity.BOARD_PICTURE) {
                            hbpage = data.optInt("hbpage");
                        } else {
                            JSONObject gallery = data.optJSONObject("gallery");
                            hbpage = gallery != null ? gallery.optInt("index") : data.optInt("hbpage");
                        }
                        isRefreshUI = true;
                    } else if (datatype == 3) {
                        detailtype = jsonObject.getInt("detailtype");
                        // getInt and getString throw if type, userid or name are missing, which
                        // leaves isRefreshUI false.
                        int type = data.getInt("type");
                        if (type == 1) {
                            switchType = true;
                        } else {
                            switchType = false;
                        }
                        userId = data.getString("userid");
                        userName = data.getString("name");
                        isRefreshUI = true;
                    } else if (datatype == 4) {
                        detailtype = jsonObject.getInt("detailtype");
                        isRefreshUI = true;
                    } else if (datatype == 6) {
                        // The picture-board family is delegated to pictureData, whose result
                        // becomes the refresh flag.
                        detailtype = jsonObject.optInt("detailtype");
                        isRefreshUI = pictureData(data);
                    }
                }

            }
        } catch (JSONException e) {
            Log.d("MessagePacket", e.toString());
        }
        return isRefreshUI;
    }

    /**
     * Reads the courseware fields, the board type and page, and then the attached gallery image
     * and index into mPicture_AddPath and mPicture_CurrentPage. It returns true once all reads
     * finish.
     */
    private boolean pictureData(JSONObject data) {
        JSONObject courseWareObject = data.optJSONObject("courseware");
        pptmUrl = courseWareObject.optString("murl");
        pptUrl = courseWareObject.optString("url");
        mCover = courseWareObject.optInt("cover");
        pptName = courseWareObject.optString("name");
        curPage = courseWareObject.optInt("page");
        sceneID = courseWareObject.optString("scenesid");
        hbtype = data.optInt("hbtype");
        hbpage = data.optInt("hbpage");
        //对附带图片进行解析
        JSONObject gallery = data.optJSONObject("gallery");
        mPicture_AddPath = gallery.optString("image");
        mPicture_CurrentPage = gallery.optInt("index");
        return true;
    }

    /**
     * 白板数据的加载
     */
    private boolean pharsePaintObject(JSONObject data, boolean isOnc) {
        // isOnc is true during snapshot replay, which leaves hbtype and hbpage untouched; live
        // packets pass false. The method returns false on a JSONException and true otherwise.
        try {
            shapetype = data.optInt("shapetype");
            iseraser = data.optInt("iseraser");
            linewidth = (float) data.optDouble("linewidth");
            // The cast applies to mPerPTPX alone, so the factor is truncated before multiplying.
            // Example: mPerPTPX 2.5 becomes 2, and a wire width of 3.0 becomes 6.0.
            linewidth = (int) mPerPTPX * linewidth;
            int fromHeight = data.optInt("hbheight");
            int fromWidth = data.optInt("hbwidth");
            //获取基础比例
            double proportion = (double) hbwidth / fromWidth;
            if (!isOnc) {
                hbtype = data.optInt("hbtype");
                hbpage = data.optInt("hbpage");
            }
            // Reverses the "#RRGGBB" form written by jsonActionPacket into an opaque ARGB int.
            linecolor = Color.parseColor(data.getString("linecolor"));
            if (shapetype != 7) {
                JSONArray pointListArray = data.getJSONArray("pointlist");
                if (pointListArray == null) {
                    return false;
                }
                // The first point creates the action through setCurAction, and every following
                // point extends it through move.
                for (int i = 0; i < pointListArray.length(); i++) {
                    JSONObject entry = pointListArray.getJSONObject(i);
                    double x = entry.getDouble("X") * proportion;
                    double y = entry.getDouble("Y") * proportion;
                    if (i == 0) {
                        setCurAction((float) x, (float) y, proportion);
                    } else {
                        curAction.move((float) x, (float) y);
                    }
                }
            } else {
                //表示是文字
                JSONObject entry = data.optJSONObject("textdata");
                // A text action is placed at its scaled anchor and receives the scale so its
                // rendering can follow it; the text itself is URL-decoded.
                setCurAction((float) (entry.getDouble("X") * proportion), (float) (entry.getDouble("Y") * proportion), proportion);
                curAction.mDataString = UrlCodec.decode(entry.optString("text"));
            }
        } catch (JSONException e) {
            Log.d("MessagePacket", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds curAction from the shapetype, iseraser, linewidth and linecolor fields, so those must
     * be set before calling, as pharsePaintObject does.
     */
    public void setCurAction(float x, float y, double pro) {
        // The width is truncated to an int, and a result of 0 becomes 1. Example: 0.6 truncates to
        // 0 and is drawn at width 1.
        int size = (int) linewidth;                    //画笔宽度
        int color = linecolor;                    //画笔颜色
        if (size == 0) {
            size = 1;
        }
        // An eraser ignores shapetype and is created with color 0.
        if (iseraser == 1)//橡皮擦
        {
            curAction = new MyEraser(x, y, size, 0);
        } else {
            // A shapetype outside 0 to 7 matches no case, and curAction keeps whatever it held
            // before.
            switch (shapetype) {
                case 0://曲线
                    curAction = new MyPath(x, y, size, color);
                    curAction.type = DrawView.ActionType.Path;
                    break;
                case 1://直线
                    curAction = new MyLine(x, y, size, color);
                    curAction.type = DrawView.ActionType.Line;
                    break;
                case 2://空心圆
                    curAction = new MyCircle(x, y, size, color);
                    curAction.type = DrawView.ActionType.Circle;
                    break;
                case 3://空心方形
                    curAction = new MyRect(x, y, size, color);
                    curAction.type = DrawView.ActionType.Rect;
                    break;
                case 4://实心圆
                    curAction = new MyFillCircle(x, y, size, color);
                    curAction.type = DrawView.ActionType.FilledCircle;
                    break;
                case 5://实心方形
                    curAction = new MyFillRect(x, y, size, color);
                    curAction.type = DrawView.ActionType.FillecRect;
                    break;
                case 6://多边形
                    curAction = new MyPolygon(x, y, size, color);
                    curAction.type = DrawView.ActionType.Polygon;
                    break;
                case 7://文字
                    // Only the text action receives the scaling ratio.
                    curAction = new MyStringRect(x, y, size, color, pro);
                    curAction.type = DrawView.ActionType.String;
                    break;
            }
        }
    }

    /**
     * 数据同步
     */
    public void synchronizeDatas(JSONObject jsonObject) {
        // Applies a snapshot shaped like the one jsonSyncPacket builds. Without a livedata object
        // nothing happens.
        JSONObject livedata;
        try {
            livedata = jsonObject.optJSONObject("livedata");
            if (livedata != null) {
                // All three objects are required: if any is missing, getJSONObject throws and the
                // rest of the sync is skipped, with only a log line.
                JSONObject courseData = livedata.getJSONObject("courseware");
                JSONObject courseinfo = livedata.getJSONObject("courseinfo");
                JSONObject gallery = livedata.getJSONObject("gallery");
                //课程时间的显示
                mutiCallActivity.setStartButtonStatus(courseinfo.optInt("duration"), courseinfo.optInt("remainingtime"));

                JSONArray membermanager = livedata.getJSONArray("membermanager");
                for (int i = 0, len = membermanager.length(); i < len; i++) {
                    JSONObject o = membermanager.getJSONObject(i);
                    if (o != null) {
                        // Each member entry is decoded into a fresh UserSetting, with video,
                        // microphone and brush read as 0/1 flags.
                        UserSetting userSetting = new UserSetting();
                        int video = o.getInt("video");
                        userSetting.mUserId = o.getString("userid");
                        userSetting.mUserName = o.getString("name");
                        userSetting.mIdentity = o.getString("identity");
                        userSetting.mControlVideo = true;
                        if (video == 1) {
                            userSetting.mFullScreenVideo = true;
                        } else {
                            userSetting.mFullScreenVideo = false;
                        }
                        // microphone 1 means mControlVoice false, the inverse of how
                        // jsonSyncPacket writes it; brush maps directly to mControlWrite.
                        if (o.getInt("microphone") == 1) {
                            userSetting.mControlVoice = false;
                        } else {
                            userSetting.mControlVoice = true;
                        }
                        if (o.getInt("brush") == 1) {
                            userSetting.mControlWrite = true;
                        } else {
                            userSetting.mControlWrite = false;
                        }
                    }
                }
                //更新课程的地址
                pptmUrl = courseData.optString("murl");
                pptUrl = courseData.optString("url");
                // The timetable URLs are replaced only by non-empty values, so a snapshot without
                // URLs keeps the local ones.
                if (pptUrl != null && !pptUrl.isEmpty()) {
                    mutiCallActivity.mTimeTableInfo.mPptUrl = pptUrl;
                }
                if (pptmUrl != null && !pptmUrl.isEmpty()) {
                    mutiCallActivity.mTimeTableInfo.mPptMUrl = pptmUrl;
                }

                mutiCallActivity.mTimeTableInfo.mCover = courseData.optInt("cover");
                curPage = courseData.optInt("page");
                pptName = courseData.optString("name");
                sceneID = courseData.optString("scenesid");
                mutiCallActivity.mTimeTableInfo.mScenesId = sceneID;
                // The PPT is reloaded only when a mobile URL is present.
                if (webViewFragment != null && pptmUrl.length() > 0) {
                    webViewFragment.loadPPT(String.valueOf(sceneID), pptmUrl, pptName, curPage);
                }
                if (webviewBoradFragment != null) {
                    webviewBoradFragment.setSceneID(String.valueOf(sceneID));
                    webviewBoradFragment.setCurrentPage(curPage);
                }


                //画板操作
                JSONObject paint = livedata.optJSONObject("paint");
                // This local hbtype shadows the field and is used only at the end to choose which
                // board to show.
                int hbtype = paint.optInt("hbtype");
                JSONArray courseware = paint.optJSONArray("courseware");
                String sceneId;
                // Replays every scene's pages: for each page the fragment is pointed at that scene
                // and page and its canvas is cleared before the page's strokes are added.
                for (int i = 0; i < courseware.length(); i++) {
                    JSONObject object = courseware.optJSONObject(i);
                    if (object != null) {
                        sceneId = object.optString("scenesid");
                        JSONArray dataArray = object.optJSONArray("data");
                        if (dataArray != null) {
                            for (int j = 0; j < dataArray.length(); j++) {
                                JSONObject pageObject = dataArray.optJSONObject(j);
                                if (pageObject != null) {
                                    curPage = pageObject.getInt("page");
                                    JSONArray drawboard = pageObject.getJSONArray("drawboard");
                                    if (webviewBoradFragment != null) {
                                        webviewBoradFragment.setSceneID(sceneId);
                                        webviewBoradFragment.setCurrentPage(curPage);
                                        webviewBoradFragment.clearCanvas();
                                    }
                                    if (drawboard != null) {
                                        for (int z = 0; z < drawboard.length(); z++) {
                                            // isOnc true keeps the hbtype and hbpage fields
                                            // unchanged while historical strokes are replayed.
                                            pharsePaintObject(drawboard.getJSONObject(z), true);
                                            if (webviewBoradFragment != null && curAction != null) {
                                                webviewBoradFragment.addAction(curAction);
                                            }
                                        }
                                    }


                                }
                            }
                        }


                    }
                }
                //白板
                boolean isAddBoard = false;
                // When the snapshot has a whiteboard array, the whiteboard fragment is reset to
                // page 0 and cleared. A non-empty array also switches to the white board before
                // its strokes are replayed.
                JSONArray whiteboard = paint.optJSONArray("whiteboard");
                if (whiteboard != null) {
                    whiteboardFragment = mutiCallActivity.getWhiteBoradFragment();
                    if (whiteboardFragment != null) {
                        whiteboardFragment.setCurrentPage(0);
                        whiteboardFragment.clearCanvas();
                    }
                    if (whiteboard.length() > 0) {
                        // Recording that the white board was already shown stops the final board
                        // switch from switching to it again.
                        isAddBoard = true;
                        mutiCallActivity.switchWhiteBoard(MutiCallActivity.BOARD_WHITE, false, false);
                        for (int j = 0; j < whiteboard.length(); j++) {
                            pharsePaintObject(whiteboard.getJSONObject(j), true);
                            if (whiteboardFragment != null && curAction != null) {
                                whiteboardFragment.addAction(curAction);
                            }
                        }
                    }
                }
                //图片操作
                JSONArray pictures = paint.optJSONArray("gallery");
                // The picture fragment's images are cleared even when the snapshot has no gallery
                // array.
                if (pitBoradFragment != null) {
                    pitBoradFragment.clearImages();
                }
                if (pictures != null && pictures.length() > 0) {
                    for (int i = 0; i < pictures.length(); i++) {
                        JSONObject object = pictures.optJSONObject(i);
                        if (pitBoradFragment != null) {
                            pitBoradFragment.addImage(object.optString("image"), false, false);
                            // Each image is added, made the current page by its index i and
                            // cleared, so its strokes attach to that image.
                            pitBoradFragment.setmCurrentPage(i);
                            pitBoradFragment.clearCanvas();
                        }
                        JSONArray imageBoard = object.optJSONArray("imageboard");
                        for (int j = 0; j < imageBoard.length(); j++) {
                            pharsePaintObject(imageBoard.getJSONObject(j), true);
                            if (pitBoradFragment != null && curAction != null) {
                                pitBoradFragment.addAction(curAction);
                            }
                        }
                    }
                }
                if (pitBoradFragment != null) {
                    // The current gallery page is restored only when the snapshot names a current
                    // image; 4 is passed through as given.
                    if (!gallery.optString("image", "").isEmpty()) {
                        pitBoradFragment.setCurrentPage(gallery.optInt("index"), false, 4);
                    }
                }
                //显示画板
                if (hbtype == MutiCallActivity.BOARD_WHITE) {
                    if (!isAddBoard) {
                        mutiCallActivity.switchWhiteBoard(MutiCallActivity.BOARD_WHITE, false, false);
                    }
                } else if (hbtype == MutiCallActivity.BOARD_PPT) {
                    mutiCallActivity.switchWhiteBoard(MutiCallActivity.BOARD_PPT, false, false);
                } else if (hbtype == MutiCallActivity.BOARD_PICTURE) {
                    mutiCallActivity.switchWhiteBoard(MutiCallActivity.BOARD_PICTURE, false, false);
                }
            }
        } catch (JSONException e) {
            Log.d("MessagePacket", e.toString());
        }
    }


    //生成同步数据包，出错时返回null
    public JSONObject jsonSyncPacket(String userId) {
        // Builds the livedata snapshot that synchronizeDatas reads, addressed from the current
        // user to userId. It returns null if any JSONException occurs.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("from", mutiCallActivity.mCurUserSetting.mUserId);
            jsonObject.put("to", userId);
            jsonObject.put("type", "answer");
            JSONObject livedata = new JSONObject();
            JSONObject courseinfo = new JSONObject();
            courseinfo.put("room", mutiCallActivity.mTimeTableInfo.mClassId);
            courseinfo.put("catalogid", String.valueOf(mutiCallActivity.mTimeTableInfo.mClasscatalogId));
            courseinfo.put("lessonname", mutiCallActivity.mTimeTableInfo.mLessonName);
            courseinfo.put("catalogindex", String.valueOf(mutiCallActivity.mTimeTableInfo.mCatalog_Index));
            courseinfo.put("status", 1);
            courseinfo.put("classdemo", String.valueOf(mutiCallActivity.mTimeTableInfo.mDemoClass));
            courseinfo.put("remainingtime", MutiCallActivity.getmIntance().getmSecond());
            // The planned start-to-end gap in minutes is converted to seconds. Example: a
            // 45-minute gap gives 2700.
            courseinfo.put("duration", Integer.valueOf(DateUtil.timeGapMinutes(mutiCallActivity.mTimeTableInfo.mPlanStartTime, mutiCallActivity.mTimeTableInfo.mPlanEndTime)).intValue() * 60);
            livedata.put("version", AppConfig.version);
            livedata.put("transportMode", 0);
            livedata.put("courseinfo", courseinfo);
            JSONObject courseware = new JSONObject();
            courseware.put("name", webViewFragment.pptName);
            courseware.put("url", mutiCallActivity.mTimeTableInfo.mPptUrl);
            courseware.put("murl", mutiCallActivity.mTimeTableInfo.mPptMUrl);
            // A page of 0 or less is sent as 1.
            courseware.put("page", webViewFragment.currentPage > 0 ? webViewFragment.currentPage : 1);
            courseware.put("scenesid", webViewFragment.sceneID);
            courseware.put("cover", mutiCallActivity.mTimeTableInfo.mCover);
            livedata.put("courseware", courseware);
            JSONObject gallery = new JSONObject();
            gallery.put("image", pitBoradFragment.getmCurrentImage());
            gallery.put("index", pitBoradFragment.getCurrentPage());
            livedata.put("gallery", gallery);
            //成员管理
            JSONArray membermanager = new JSONArray();
            // The current user is listed first, then one entry for each peer in the peers map.
            UserSetting userSetting = mutiCallActivity.mCurUserSetting;
            JSONObject object = new JSONObject();
            object.put("userid", userSetting.mUserId);
            if (userSetting.mFullScreenVideo) {
                object.put("video", 1);
            } else {
                object.put("video", 0);
            }
            object.put("name", userSetting.mUserName);
            // Microphone is inverted (0 when mControlVoice is true) and brush is direct, matching
            // the decoding in synchronizeDatas.
            if (userSetting.mControlVoice) {
                object.put("microphone", 0);
            } else {
                object.put("microphone", 1);
            }
            // identity is stored as a string but sent as an int, so it must parse as an integer.
            object.put("identity", Integer.parseInt(userSetting.mIdentity));
            if (userSetting.mControlWrite) {
                object.put("brush", 1);
            } else {
                object.put("brush", 0);
            }
            membermanager.put(object);
            for (MutiPeerConnectionClient.Peer peer : mutiCallActivity.mPeersMap.values()) {
                UserSetting peerSetting = peer.userSetting;
                object = new JSONObject();
                object.put("userid", peerSetting.mUserId);
                if (peerSetting.mFullScreenVideo) {
                    object.put("video", 1);
                } else {
                    object.put("video", 0);
                }
                object.put("name", peerSetting.mUserName);
                if (peerSetting.mControlVoice) {
                    object.put("microphone", 0);
                } else {
                    object.put("microphone", 1);
                }
                object.put("identity", Integer.parseInt(peerSetting.mIdentity));
                if (peerSetting.mControlWrite) {
                    object.put("brush", 1);
                } else {
                    object.put("brush", 0);
                }
                membermanager.put(object);
            }
            livedata.put("membermanager", membermanager);
            //画板操作数据--
            JSONObject paint = new JSONObject();
            paint.put("hbtype", mutiCallActivity.showWhiteBoroad);
            //ppt画板
            Iterator<Map.Entry<String, onePptDrawData>> entries = webviewBoradFragment.controlView.mActionPageArrays.entrySet().iterator();
            JSONArray programs = new JSONArray();
            while (entries.hasNext()) {
                Map.Entry<String, onePptDrawData> entry = entries.next();
                // Each key is written into the sceneID field, so after the loop the field holds
                // the last key iterated.
                sceneID = entry.getKey();
                onePptDrawData value = entry.getValue();
                object = new JSONObject();
                object.put("scenesid", value.sceneId);
                JSONArray data = new JSONArray();
                Iterator<Map.Entry<String, List<DrawAction>>> entries1 = value.actionPageArray.entrySet().iterator();
                while (entries1.hasNext()) {
                    Map.Entry<String, List<DrawAction>> dataEntry = entries1.next();
                    String key = dataEntry.getKey();
                    List<DrawAction> actions = dataEntry.getValue();
                    JSONObject drawboard = new JSONObject();
                    JSONArray databoards = new JSONArray();
                    for (int j = 0; j < actions.size(); j++) {
                        // Each stroke is serialised through jsonActionPacket and only its data
                        // object is kept. If that call returned "", parsing it throws and the
                        // whole snapshot becomes null.
                        JSONObject actionObject = new JSONObject(jsonActionPacket(actions.get(j)));
                        databoards.put(actionObject.getJSONObject("data"));
                    }
                    drawboard.put("drawboard", databoards);
                    // The page is stored under the map's string key.
                    drawboard.put("page", key);
                    data.put(drawboard);
                }
                object.put("data", data);
                programs.put(object);
            }
            paint.put("courseware", programs);
            //白板
            JSONArray boardActions = new JSONArray();
            // Whiteboard strokes go into one flat array, because synchronizeDatas replays the
            // whiteboard onto page 0.
            for (int i = 0; i < whiteboardFragment.controlView.mActions.size(); i++) {
                JSONObject actionObject = new JSONObject(jsonActionPacket(whiteboardFragment.controlView.mActions.get(i)));
                boardActions.put(actionObject.getJSONObject("data"));
            }
            paint.put("whiteboard", boardActions);
            //图片
            ArrayList<String> mImages = pitBoradFragment.getmImages();
            JSONArray galleryArray = new JSONArray();
            for (int i = 0; i < mImages.size(); i++) {
                // Strokes are looked up by image; an image without strokes still gets an entry
                // with an empty imageboard.
                List<DrawAction> pictureActions = pitBoradFragment.mDraw_View.mActionPageArrays.get(mImages.get(i));
                if (pictureActions == null) {
                    pictureActions = new ArrayList<>();
                }
                JSONObject imagesGallery = new JSONObject();
                JSONArray imageboards = new JSONArray();
                for (int x = 0; x < pictureActions.size(); x++) {
                    JSONObject actionObject = new JSONObject(jsonActionPacket(pictureActions.get(x)));
                    imageboards.put(actionObject.getJSONObject("data"));
                }
                imagesGallery.put("imageboard", imageboards);
                imagesGallery.put("image", mImages.get(i));
                galleryArray.put(imagesGallery);
            }
            paint.put("gallery", galleryArray);
            livedata.put("paint", paint);
            jsonObject.put("livedata", livedata);
        } catch (JSONException e) {
            Log.d("MessagePakcet", e.toString());
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 拿到course数据
     */
    private JSONObject getNewJsonObject() {
        // Snapshot of the current courseware (name, URLs, scene id, page and cover) from the
        // timetable info, attached as "courseware" to most drawing and page packets so receivers
        // can update their courseware state. Any exception is swallowed, and the object is
        // returned with whatever keys were added.
        JSONObject object = new JSONObject();
        try {
            object.put("name", mutiCallActivity.mTimeTableInfo.mSenceName);
            object.put("url", mutiCallActivity.mTimeTableInfo.mPptUrl);
            object.put("murl", mutiCallActivity.mTimeTableInfo.mPptMUrl);
            object.put("scenesid", mutiCallActivity.mTimeTableInfo.mScenesId);
            object.put("page", mutiCallActivity.mTimeTableInfo.mPageId);
            object.put("cover", mutiCallActivity.mTimeTableInfo.mCover);
        } catch (Exception e) {

        }
        return object;
    }
}
