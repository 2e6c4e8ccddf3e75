/*
 * Turns the editor's pages into the server's JSON page format and posts them one page at a time,
 * starting from pageIndex. startPageUpload converts the current page's views into ElementInfo
 * records in the shared elements list, then appendElementsFrom walks that list by index, each step
 * appending one element to a single StringBuffer and calling the next. Image elements first pass
 * through uploadElementImage, so the walk can pause on a network callback and resume there. After
 * the last element, an optional page background is appended, the array is closed and
 * postPageContent sends it. A successful reply advances pageIndex and restarts the chain for the
 * next page. start() calls startPageUpload directly on the calling thread.
 */
package com.norrorix.education.store.courseedit.courseware;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.norrorix.education.store.courseedit.Ui.ImageOrTextView;
import com.norrorix.education.store.courseedit.edit.CourseMainActivity;
import com.norrorix.education.store.courseedit.model.ElementInfo;
import com.norrorix.education.store.courseedit.model.PageContent;
import com.norrorix.education.store.courseedit.model.TextData;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one upload cursor, so an instance works through its page list once, page by page, and does
 * not reset pageIndex.
 */
public class PageUploader extends Thread {

    /**
     * Rebuilt for each page by startPageUpload; appendElementsFrom and appendElementJson read it
     * by index, so it must not change while a page's chain is running.
     */
    private ArrayList<ElementInfo> elements = new ArrayList<>();
    private Context context;
    /**
     * Replaced in the constructor by the caller's list, so the initial empty list is never used.
     */
    private ArrayList<PageContent> pages = new ArrayList<>();
    /**
     * Zero-based index of the page being built, used for pages, for courseInfo.infos page ids and
     * for pagenum; it only advances after the server reports success.
     */
    private int pageIndex = 0;

    /**
     * Read once at construction from CourseMainActivity; infos is indexed by pageIndex, and
     * firstpageid is used when infos is empty.
     */
    private WareInfo courseInfo;

    public PageUploader(Context activity, ArrayList<PageContent> pages) {
        this.context = activity;
        this.pages = pages;
        courseInfo = CourseMainActivity.getInstance().getCourseWare();
    }

    /**
     * Does not call super.start(), so the upload begins on the caller's thread and later steps run
     * in the HTTP callbacks.
     */
    @Override
    public synchronized void start() {
        startPageUpload();
    }

    /**
     * Clears the previous page's elements before rebuilding, because appendElementJson uses
     * elements.size() to decide which element is the last one.
     */
    void startPageUpload() {
        elements.clear();
        StringBuffer pageJson = new StringBuffer();
        // Reached when the cursor is already past the last page; only a toast is shown and nothing
        // is posted.
        if (pageIndex >= pages.size()) {
            Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
        } else {
            // View type 0 is stored as element type 1 (image); every other view type becomes type
            // 2 (text).
            ArrayList<ImageOrTextView> viewList = pages.get(pageIndex).items;
            for (int m = 0; m < viewList.size(); m++) {
                if (viewList.get(m).getViewType() == 0) {
                    ElementInfo elementInfo = new ElementInfo();
                    elementInfo.type = 1;//图片
                    // updatePosition runs before any geometry getter, so the angle, offsets, sizes
                    // and scaled left/top read afterwards are current.
                    viewList.get(m).updatePosition();
                    elementInfo.degreee = viewList.get(m).getRotateDegree();
                    elementInfo.xDis = viewList.get(m).getMoveXDis();
                    elementInfo.yDis = viewList.get(m).getMoveYDis();
                    elementInfo.width = (int) viewList.get(m).getViewWidth();
                    elementInfo.height = (int) viewList.get(m).getViewHeight();
                    elementInfo.playwidth = (int) viewList.get(m).getWidthRatio();
                    elementInfo.playheight = (int) viewList.get(m).getHeightRatio();
                    elementInfo.left = viewList.get(m).getLeftScaled();
                    elementInfo.top = viewList.get(m).getTopScaled();
                    elementInfo.imgPath = viewList.get(m).getImgPath();
                    // One-based list order, e.g. the third view gets 3; it later becomes the
                    // zIndex and the last digits of the element's ids.
                    elementInfo.position = m +1;
                    elementInfo.list = viewList.get(m).getAniList();

                    elements.add(elementInfo);
                } else {
                    ElementInfo elementInfo = new ElementInfo();
                    elementInfo.type = 2;//文字
                    viewList.get(m).updatePosition();
                    elementInfo.degreee = viewList.get(m).getRotateDegree();
                    elementInfo.xDis = viewList.get(m).getMoveXDis();
                    elementInfo.yDis = viewList.get(m).getMoveYDis();
                    elementInfo.width = (int) viewList.get(m).getViewWidth();
                    elementInfo.height = (int) viewList.get(m).getViewHeight();
                    elementInfo.playwidth = (int) viewList.get(m).getWidthRatio();
                    elementInfo.playheight = (int) viewList.get(m).getHeightRatio();
                    elementInfo.left = viewList.get(m).getLeftScaled();
                    elementInfo.top = viewList.get(m).getTopScaled();
                    elementInfo.position = m + 1;
                    elementInfo.list = viewList.get(m).getAniList();
                    // A text view without edit data gets a default TextData whose
                    // whole-transparency is 0xFF, i.e. an opacity of 1.0 once divided by 255,
                    // holding the view's text or the placeholder when that text is null.
                    if (viewList.get(m).getEditData() != null){
                        elementInfo.data = viewList.get(m).getEditData();
                    } else {
                        TextData newData = new TextData();
                        newData.setWholeTran(0xFF);
                        newData.setText(viewList.get(m).getText() == null ? "请输入内容" : viewList.get(m).getText());
                        elementInfo.data = newData;
                    }
                    elements.add(elementInfo);
                }
            }
            // Starts the element walk at index 0, which also writes the opening bracket; the empty
            // imgUrl only matters for image elements, which get their own URL before reaching
            // appendElementJson.
            appendElementsFrom(0, pageJson, "");
        }
    }

    /**
     * Appends one element object for elements[position], then either recurses to position + 1 or
     * finishes the page. imgUrl is used only for image elements (as "src"). The css block is
     * filled from TextData for text and from fixed values for images.
     */
    void appendElementJson(final StringBuffer pageJson, final ElementInfo info, final int position, String imgUrl) {
        pageJson.append("{");
        // Element type 1 (image) is sent as JSON type 4 and text as type 2; appendUploadedImage
        // uses type 3 for the background.
        pageJson.append("\"type\":" + (info.type == 1 ? 4 : 2) + ",");
        pageJson.append("\"title\":\"<null>\",");

        int pageId = 0;
        // If infos is non-empty but shorter than the page list, the lookup throws; the method then
        // returns after a toast, so this page is never posted and the chain stops.
        try {
            pageId = courseInfo.infos.size() == 0 ? courseInfo.firstpageid : courseInfo.infos.get(pageIndex).pageid;
        } catch (IndexOutOfBoundsException e) {
            //如果页数对不上，直接退出
            Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // The id joins the page id, five clock digits, a marker 0 and the position: page id 12,
        // suffix 34567 and position 3 give "123456703".
        pageJson.append("\"id\":" + "\"" + pageId + timeSuffix() + "0" + info.position + "\"" + ",");
        pageJson.append("\"sceneId\":" + "\"" + courseInfo.wareid + "\"" + ",");
        pageJson.append("\"num\":" + 1 + ",");
        pageJson.append("\"pageId\":" + pageId + ",");
        // Images carry an empty content string; text content is an HTML fragment whose quotes are
        // already escaped as \" so it can sit inside the JSON string.
        if (info.type == 1) {//图片
            pageJson.append("\"content\":" + "\"\"" + ",");
        } else {
            StringBuffer text = new StringBuffer();
            text.append("<div style=\\\"text-align:");
            // Only the exact LEFT, RIGHT and CENTER values match; any other gravity, including
            // combined flags, falls back to left.
            switch (info.data.getGravity()) {
                case Gravity.LEFT:
                    text.append("left");
                    break;
                case Gravity.RIGHT:
                    text.append("right");
                    break;
                case Gravity.CENTER:
                    text.append("center");
                    break;
                default:
                    text.append("left");
                    break;
            }
            text.append(";\\\">");
            if (info.data.getTextColor() != null && !info.data.getTextColor().equals("")) {
                int[] textColor = parseColor(info.data.getTextColor());
                // Colour channels come from parseColor, so an alpha byte in an eight-digit colour
                // is dropped and alpha is written as 1.00.
                text.append("<span style=\\\"color:rgba(" + textColor[0] + ",+" + textColor[1] + ",+" + textColor[2] + ",+1.00);");
            } else {
                text.append("<span style=\\\"color:rgba(0,+0,+0,+1.00);");
            }
            if (info.data.getTextBgColor() != null && !info.data.getTextBgColor().equals("")) {
                int[] textBgColor = parseColor(info.data.getTextBgColor());
                text.append("background-color:rgba(" + textBgColor[0] + ",+" + textBgColor[1] + ",+" + textBgColor[2] + ",+1.00);");
            }

            // Style codes are 1 bold, 2 line-through, 3 italic and 4 underline, each declaration
            // ending in ";". Underline and line-through share one text-decoration property, so
            // whichever comes second is added into the first one's value.
            if (info.data.getList().size() > 0) {
                // Codes are applied in list order; an unknown code adds nothing.
                for (int i = 0; i < info.data.getList().size(); i++) {
                    switch (info.data.getList().get(i)) {
                        case 1:
                            text.append("font-weight:bold;");
                            break;
                        case 4:
                            if (text.toString().contains("text-decoration:")) {
                                // The offset 16 is the length of "text-decoration:", so the new
                                // keyword lands right after the colon:
                                // "text-decoration:underline;" then code 2 gives
                                // "text-decoration:line-through underline;".
                                text.insert(text.indexOf("text-decoration:") + 16, "underline ");
                            } else {
                                text.append("text-decoration:underline;");
                            }
                            break;
                        case 3:
                            text.append("font-style:italic;");
                            break;
                        case 2:
                            if (text.toString().contains("text-decoration:")) {
                                text.insert(text.indexOf("text-decoration:") + 16, "line-through ");
                            } else {
                                text.append("text-decoration:line-through;");
                            }
                            break;
                    }
                }
            }



            text.append("\\\">");
            // Non-empty text is HTML-encoded and JSON-escaped by encodeContentText before the
            // closing span and div tags; empty text is replaced by the placeholder.
            pageJson.append("\"content\":\"" + text + (info.data.getText().equals("") ? "请输入内容" : encodeContentText(info.data.getText()) + "<\\/span><\\/div>") + "\",");
        }
        pageJson.append("\"css\":{");

        // Text boxes get their background, border, font and alignment from TextData; the else
        // branch gives image elements fixed values such as no border and opacity 1.
        if (info.type == 2) {

            // Transparency 0–255 maps to 0–1: 255 gives 1.0 and 128 gives 0.50196…, which the
            // "#.0" pattern formats as ".5" and the prefix turns into "0.5".
            double bgAlpha;
            if (info.data.getWholeTran() == 0) {
                bgAlpha = 0;
            } else {
                bgAlpha = (double) info.data.getWholeTran() / 255;
            }
            // Locale.ROOT keeps the decimal separator a dot whatever the device locale, which the
            // JSON number needs.
            DecimalFormat decimalFormat=new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
            String bgOpacity=decimalFormat.format(bgAlpha);
            if (bgOpacity.startsWith(".")) {
                bgOpacity="0"+bgOpacity;
            }
            // A fully transparent black whole colour forces the background alpha to "0", whatever
            // the transparency value says.
            if (info.data.getWholeColor() != null && info.data.getWholeColor().equals("#00000000")) {
                bgOpacity = "0";
            }
            if (info.data.getWholeColor() != null && !info.data.getWholeColor().equals("")) {
                int[] wholeColor = parseColor(info.data.getWholeColor());
                pageJson.append("\"backgroundColor\":" + "\"rgba" + "(" + wholeColor[0] + "," + wholeColor[1] + "," + wholeColor[2] + "," + bgOpacity + ")\"" + ",");
            } else {
                pageJson.append("\"backgroundColor\":" + "\"rgba" + "(0,0,0,0)\"" + ",");
            }

            pageJson.append("\"borderBottomLeftRadius\":" + "\"" + (int) info.data.getBorderArc() + "px\"" + ",");
            pageJson.append("\"borderBottomRightRadius\":" + "\"" + (int) info.data.getBorderArc() + "px\"" + ",");

            // Unlike the background alpha, this value is not rounded, so 128 is written as
            // 0.5019607843137255.
            double borderAlpha;
            if (info.data.getBorderTran() == 0) {
                borderAlpha = 0f;
            } else {
                borderAlpha = (double) info.data.getBorderTran() / 255;
            }

            if (info.data.getBorderColor() != null && !info.data.getBorderColor().equals("")) {
                int[] borderColor = parseColor(info.data.getBorderColor());
                pageJson.append("\"borderColor\":" + "\"rgba" + "(" + borderColor[0] + "," + borderColor[1] + "," + borderColor[2] + "," + borderAlpha + ")\"" + ",");
            } else {
                pageJson.append("\"borderColor\":" + "\"rgba" + "(0,0,0,0)\"" + ",");
            }
            pageJson.append("\"borderRadius\":" + "\"" + (int) info.data.getBorderArc() + "px\"" + ",");
            pageJson.append("\"borderRadiusPerc\":" + 0 + ",");
            // Style 1 is solid, 2 dashed and 3 dotted; any other value also becomes dotted.
            switch (info.data.getBorderStyle()) {
                case 1:
                    pageJson.append("\"borderStyle\":" + "\"" + "solid\"" + ",");
                    break;
                case 2:
                    pageJson.append("\"borderStyle\":" + "\"" + "dashed\"" + ",");
                    break;
                case 3:
                    pageJson.append("\"borderStyle\":" + "\"" + "dotted\"" + ",");
                    break;
                default:
                    pageJson.append("\"borderStyle\":" + "\"" + "dotted\"" + ",");
                    break;
            }
            pageJson.append("\"borderTopLeftRadius\":" + "\"" + (int) info.data.getBorderArc() + "px\"" + ",");
            pageJson.append("\"borderTopRightRadius\":" + "\"" + (int) info.data.getBorderArc() + "px\"" + ",");
            pageJson.append("\"borderWidth\":" + ((int) (info.data.getBorderW())) + ",");
            pageJson.append("\"boxShadow\":" + "\"0px+0px+0px+rgba(0,0,0,0.5)\"" + ",");
            pageJson.append("\"boxShadowSize\":" + 0 + ",");
            pageJson.append("\"boxShadowDirection\":" + 0 + ",");
            if (info.data.getTextColor() != null && !info.data.getTextColor().equals("")) {
                int[] textColor = parseColor(info.data.getTextColor());
                pageJson.append("\"color\":" + "\"rgba" + "(" + textColor[0] + "," + textColor[1] + "," + textColor[2] + ",1.00)\"" + ",");
            } else {
                pageJson.append("\"color\":" + "\"rgba" + "(0,0,0,1.00)\"" + ",");
            }
            // A font size of 0 is taken as unset and sent as 24.0; a line height of 0 is likewise
            // sent as 1.0.
            pageJson.append("\"fontSize\":" + (info.data.getTextSize() == 0.0f ? 24.0f : info.data.getTextSize()) + ",");
            pageJson.append("\"paddingTop\":" + 0 + ",");
            pageJson.append("\"paddingBottom\":" + 0 + ",");

            switch (info.data.getGravity()) {
                case Gravity.LEFT:
                    pageJson.append("\"textAlign\":" + "\"left\"" + ",");
                    break;
                case Gravity.RIGHT:
                    pageJson.append("\"textAlign\":" + "\"right\"" + ",");
                    break;
                case Gravity.CENTER:
                    pageJson.append("\"textAlign\":" + "\" center\"" + ",");
                    break;
                default:
                    pageJson.append("\"textAlign\":" + "\"left\"" + ",");
                    break;
            }
            pageJson.append("\"lineHeight\":" + (info.data.getLineHeight() == 0.0f ? 1.0f : info.data.getLineHeight()) + ",");
            // Computed and formatted the same way as the background alpha, but without the
            // transparent-colour override.
            double opacity;
            if (info.data.getWholeTran() == 0) {
                opacity = 0;
            } else {
                opacity = (double) info.data.getWholeTran() / 255;
            }
            String opacityText=decimalFormat.format(opacity);
            if (opacityText.startsWith(".")) {
                opacityText="0"+opacityText;
            }

            pageJson.append("\"opacity\":" + opacityText+",");
        } else {
            pageJson.append("\"backgroundColor\":" + "\"\"" + ",");
            pageJson.append("\"borderBottomLeftRadius\":" + "\"" + 0 + "px\"" + ",");
            pageJson.append("\"borderBottomRightRadius\":" + "\"" + 0 + "px\"" + ",");
            pageJson.append("\"borderColor\":" + "\"rgba" + "(0,0,0,1.00)\"" + ",");
            pageJson.append("\"borderRadius\":" + "\"" + 0 + "px\"" + ",");
            pageJson.append("\"borderRadiusPerc\":" + 0 + ",");
            pageJson.append("\"borderStyle\":" + "\"" + "solid\"" + ",");
            pageJson.append("\"borderTopLeftRadius\":" + "\"" + 0 + "px\"" + ",");
            pageJson.append("\"borderTopRightRadius\":" + "\"" + 0 + "px\"" + ",");
            pageJson.append("\"borderWidth\":" + 0 + ",");
            pageJson.append("\"boxShadow\":" + "\"0px+0px+0px+rgba(0,0,0,0.5)\"" + ",");
            pageJson.append("\"boxShadowSize\":" + 0 + ",");
            pageJson.append("\"boxShadowDirection\":" + 0 + ",");
            pageJson.append("\"color\":" + "\"rgba" + "(0,0,0,1.00)\"" + ",");
            pageJson.append("\"paddingTop\":" + 0 + ",");
            pageJson.append("\"paddingBottom\":" + 0 + ",");
            pageJson.append("\"textAlign\":" + "\"left\"" + ",");
            pageJson.append("\"lineHeight\":" + "\"" + 1.0 + "\"" + ",");
            pageJson.append("\"opacity\":" + 1 + ",");
        }
        // Position and size use the scaled left/top and the int-truncated width and height ratios
        // captured in startPageUpload.
        pageJson.append("\"top\":" + info.top + ",");
        pageJson.append("\"left\":" + info.left + ",");
        pageJson.append("\"zIndex\":" + info.position + ",");
        pageJson.append("\"width\":" + info.playwidth + ",");
        pageJson.append("\"height\":" + info.playheight + ",");
        // The angle is truncated to int, and only angles beyond a full turn are reduced, keeping
        // their sign. 450 becomes 90, -450 becomes -90, -720 becomes 0, while 360 and -360 are
        // sent unchanged.
        int rotation = (int) info.degreee;
        if (rotation > 360 || rotation < -360) {
            rotation %= 360;
        }
        pageJson.append("\"transform\":\"rotateZ(" + rotation + "deg)" + "\"");
        pageJson.append("},");

        pageJson.append("\"properties\":{");
        pageJson.append("\"width\":" + info.playwidth + ",");
        pageJson.append("\"height\":" + info.playheight + ",");
        // Each animation becomes one object with a comma only between entries, so an empty list
        // writes "anim":[].
        pageJson.append("\"anim\":" + "[");
        if (info.list.size() > 0) {
            for (int i = 0; i < info.list.size(); i++) {
                pageJson.append("{");
                pageJson.append("\"countNum\":" + 1 + ",");
                pageJson.append("\"delay\":" + ((int) info.list.get(i).delaytime) + ",");
                pageJson.append("\"direction\":" + 0 + ",");
                // A total time of 0 is sent as a duration of 2; delay and duration are truncated
                // to whole numbers.
                pageJson.append("\"duration\":" + (info.list.get(i).totaltime == 0? 2 :((int) info.list.get(i).totaltime)) + ",");
                pageJson.append("\"interval\":" + 0 + ",");
                pageJson.append("\"type\":" + info.list.get(i).id);
                if (i != (info.list.size() - 1)) {
                    pageJson.append("},");
                } else {
                    pageJson.append("}");
                }
            }
        }

        pageJson.append("]");
        // Only images get src and a second id, which uses marker 1 instead of 0; timeSuffix is
        // called again, so its clock digits can differ from the outer id's.
        if (info.type == 1) {
            pageJson.append(",");
            pageJson.append("\"src\":" + "\"" + imgUrl + "\"" + ",");
            pageJson.append("\"id\":" + "\"" + pageId + timeSuffix()+ "1" + info.position + "\"" + ",");
            pageJson.append("\"imgStyle\":{");
            pageJson.append("\"width\":" + info.playwidth + ",");
            pageJson.append("\"height\":" + info.playheight + ",");
            pageJson.append("\"marginTop\":" + "\"0px\"" + ",");
            pageJson.append("\"marginLeft\":" + "\"0px\"");
            pageJson.append("}");
        }
        // The first brace closes "properties" and the second closes the element object.
        pageJson.append("}");
        pageJson.append("}");

        // Not the last element: a comma separates objects, and the walk continues with the next
        // index, so a page with n elements nests n calls.
        if (position != elements.size() - 1) {
            pageJson.append(",");
            appendElementsFrom(position + 1, pageJson, imgUrl);
        } else {
            // The page's title field holds the background image location; when it is set, the
            // background entry is appended after a comma, and that path closes the array and
            // posts.
            String pageTitle = pages.get(pageIndex).title;
            if (pageTitle != null && !pageTitle.equals("")) {
                pageJson.append(",");
                uploadBackgroundImage(pageJson, pageId, courseInfo.wareid);
            } else {
                pageJson.append("]");
                postPageContent(pageJson.toString());
            }
        }
    }

    /**
     * Appends the type 3 background entry, closes the array and posts the page, so it must be the
     * last thing added. Its ids end with the marker and pageIndex, e.g. id 12, suffix 34567 and
     * page index 2 give "123456702".
     */
    void appendUploadedImage(StringBuffer pageJson, String imgSrc, final int id, int sceneid) {
        pageJson.append("{");
        pageJson.append("\"type\":" + 3 + ",");
        pageJson.append("\"id\":" + "\"" + id + timeSuffix() + "0" + pageIndex + "\"" + ",");
        pageJson.append("\"sceneId\":" + "\"" + sceneid + "\"" + ",");
        pageJson.append("\"num\":" + 0 + ",");
        pageJson.append("\"pageId\":" + id + ",");
        // The background entry sends css as an empty array rather than an object.
        pageJson.append("\"css\":" + "[]" + ",");
        pageJson.append("\"properties\":{");
        pageJson.append("\"id\":" + "\"" + id + timeSuffix() + "1" + pageIndex + "\"" + ",");
        pageJson.append("\"imgSrc\":" + "\"" + imgSrc + "\"");
        pageJson.append("}");
        pageJson.append("}");
        pageJson.append("]");
        postPageContent(pageJson.toString());
    }

    /**
     * Takes the background from the page's title: an http address is reused, while any other value
     * is read as a local file and uploaded first. The chain continues only on success.
     */
    void uploadBackgroundImage(final StringBuffer pageJson, final int pageId, final int sceneid) {
        //背景地址是http://xxxx，否则为文件路径
        if (pages.get(pageIndex).title.startsWith("http")){
            String[] path = pages.get(pageIndex).title.split("/");
            int pathLength = path.length;
            String imgUrl = path[pathLength - 3] + "/" + path[pathLength - 2] + "/" + path[pathLength - 1];
            appendUploadedImage(pageJson, imgUrl, pageId, sceneid);
        } else {
            Map<String, String> headParam = StoreUtils.buildBaseParams(context);
            final File file = new File(pages.get(pageIndex).title);
            headParam.put("filename", file.getName());
            HttpClient.post().params(headParam).url("http://api.courseware.example:8081/indexapp.php?c=Upload&a=UploadFile").addFile("file", file.getName(), file).build().connTimeOut(5000).execute(new HttpCallback() {
                @Override
                public void onResponse(Object response) {
                    String json = (String) response;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // When success is false, nothing else runs, so this page is not posted and
                        // the cursor stays put.
                        if (jsonObject.getBoolean("success")) {
                            String imgUrl = jsonObject.getString("image");
                            appendUploadedImage(pageJson, imgUrl, pageId, sceneid);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onError(Call httpCall, Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * Sends one page's finished JSON with the school id, the page id and the one-based page
     * number. A reply with success true advances to the next page.
     */
    void postPageContent(String content) {
        Map<String, String> param = StoreUtils.buildBaseParams(context);
        param.put("rid", String.valueOf(StoreUtils.getSchoolId(context)));
        // Picks the page id the same way as appendElementJson: infos entry for the current page,
        // or firstpageid when infos is empty.
        if (courseInfo.infos.size() > 0) {
            param.put("pageid", String.valueOf(courseInfo.infos.get(pageIndex).pageid));
        } else {
            param.put("pageid", String.valueOf(courseInfo.firstpageid));
        }
        param.put("content", content);
        Log.e("56567777",content);
        // pagenum is one-based, so pageIndex 0 is sent as 1.
        param.put("pagenum", String.valueOf(pageIndex + 1));
        HttpClient.post().url("http://api.courseware.example:8081/indexapp.php?c=CourseWare&a=UpdatePageContent").params(param).build().connTimeOut(5000).execute(new HttpCallback() {
            @Override
            public void onResponse(Object o) {
                String result = (String) o;
                handleResponse(result);
            }

            @Override
            public void onError(Call httpCall, Exception e1) {
                ThrowableExtension.printStackTrace(e1);
                Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }

            // Only a parsed success of true moves pageIndex forward. It then rebuilds the next
            // page or, after the last page, shows the finished toast. A false or unparsable reply
            // leaves the cursor unchanged.
            void handleResponse(String result) {
                Log.e("56568888", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        pageIndex++;

                        if (pageIndex < pages.size()) {
                            startPageUpload();
                        } else {
                            Toast.makeText(context, "更新完毕", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * HTML-encodes the text, then JSON-quotes it and strips the surrounding quotes, so the result
     * can go inside an already open JSON string: a"b becomes a&quot;b and a newline becomes \n.
     */
    private static String encodeContentText(String text) {
        String quoted = JSONObject.quote(TextUtils.htmlEncode(text));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Returns the last five digits of the current millisecond clock, e.g. a count ending in 12345
     * gives "12345", to make ids differ between uploads.
     */
    String timeSuffix() {
        String s = String.valueOf(System.currentTimeMillis());
        return s.substring(s.length() - 5);
    }

    /**
     * Returns red, green and blue from "#RRGGBB" or "#AARRGGBB"; callers only pass non-null,
     * non-empty strings.
     */
    int[] parseColor(String colorStr) {
        int[] result = new int[3];
        // A nine-character colour has an alpha byte, which is dropped: "#80FF8000" becomes
        // "#FF8000" and parses to 255, 128, 0.
        if (colorStr.length() == 9) {
            colorStr = "#" + colorStr.substring(3);
        }
        if (colorStr != null && !colorStr.isEmpty()) {
            colorStr = colorStr.substring(1);
            result[0] = Integer.parseInt(colorStr.substring(0, 2), 16);
            result[1] = Integer.parseInt(colorStr.substring(2, 4), 16);
            result[2] = Integer.parseInt(colorStr.substring(4), 16);
        }
        return result;
    }

    /**
     * Dispatches the element at position: images go through uploadElementImage to get a URL, and
     * text goes straight to appendElementJson. Both continue the walk from there.
     */
    void appendElementsFrom(int position, final StringBuffer pageJson, String imgUrl) {
        // Only the first call opens the array; later calls come from appendElementJson after it
        // has added a comma.
        if (position == 0) {
            pageJson.append("[");
        }

        // A page with no views is still sent: as a background-only array if it has a background,
        // otherwise as an empty array "[]".
        if (elements.size() == 0) {
            if (pages.get(pageIndex).title != null && !pages.get(pageIndex).title.equals("")) {
                int pageId = 0;
                try {
                    pageId = courseInfo.infos.size() == 0 ? courseInfo.firstpageid : courseInfo.infos.get(pageIndex).pageid;
                } catch (IndexOutOfBoundsException e) {
                    //如果页数对不上，直接退出
                    Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadBackgroundImage(pageJson, pageId, courseInfo.wareid);
            } else {
                pageJson.append("]");
                postPageContent(pageJson.toString());
            }
        } else {
            ElementInfo info = elements.get(position);
            if (info.type == 1) {//图片
                uploadElementImage(pageJson, info, position);
            } else {
                appendElementJson(pageJson, info, position, imgUrl);
            }
        }
    }

    /**
     * Gives an image element a server path before its JSON is written. An http path is shortened
     * to its last three segments; a local file is uploaded, and the returned image path is used.
     */
    void uploadElementImage(final StringBuffer pageJson, final ElementInfo info, final int position) {
        if (info.imgPath.startsWith("http")){
            String[] path = info.imgPath.split("/");
            int pathLength = path.length;
            String imgUrl = path[pathLength - 3] + "/" + path[pathLength - 2] + "/" + path[pathLength - 1];
            appendElementJson(pageJson, info, position, imgUrl);
        } else {
            Map<String, String> headParam = StoreUtils.buildBaseParams(context);
            final File file = new File(info.imgPath);
            headParam.put("filename", file.getName());
            HttpClient.post().params(headParam).url("http://api.courseware.example:8081/indexapp.php?c=Upload&a=UploadFile").addFile("file", file.getName(), file).build().connTimeOut(5000).execute(new HttpCallback() {
                @Override
                public void onResponse(Object response) {
                    String json = (String) response;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The walk resumes in this callback with the server's image path; when
                        // success is false it stops here, leaving the page unposted.
                        if (jsonObject.getBoolean("success")) {
                            String imgUrl = jsonObject.getString("image");
                            appendElementJson(pageJson, info, position, imgUrl);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onError(Call httpCall, Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

}
