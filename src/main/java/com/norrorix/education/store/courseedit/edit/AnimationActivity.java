/*
 * Shows one element of a course page, either an image or a styled text box, lets the user pick
 * animations for it, and can save the whole page to the server and open a preview. The element
 * list, the edited index, the background path and the courseware come in through the launching
 * intent. A global layout listener sizes a 3:2 stage once the top area has been measured, then
 * draws the element scaled from the parent page width. The animation catalogue is fetched at start
 * and kept for the picker. Preview builds a JSON array one element at a time, chaining image
 * uploads through callbacks so entries are written in order, then adds the background, posts the
 * page and opens a preview popup on success; Save hands the chosen animations back to
 * CourseMainActivity instead.
 */
package com.norrorix.education.store.courseedit.edit;

import okhttp3.Call;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.BorderEditText;
import com.norrorix.education.store.courseedit.Ui.CategoryPopup;
import com.norrorix.education.store.courseedit.Ui.PreviewPopup;
import com.norrorix.education.store.courseedit.adapter.AnimationItemAdapter;
import com.norrorix.education.store.courseedit.model.CourseItem;
import com.norrorix.education.store.courseedit.model.ElementInfo;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles clicks for its own buttons; the static instance lets other classes reach the open
 * screen.
 */
public class AnimationActivity extends AppCompatActivity implements View.OnClickListener
{
    LinearLayout backLayout;
    LinearLayout saveLayout;

    /**
     * Set in initViews and never cleared here; getInstance returns it, and the request helpers
     * receive it as their context, so it must be set before any request is built.
     */
    static AnimationActivity instance;

    /**
     * The server catalogue, without entries whose id is -1; the isChoose flag on each entry marks
     * what the picker shows as selected.
     */
    ArrayList<CourseItem> allAnimations = new ArrayList<>();

    /**
     * Animations picked for the edited element; showAnimations replaces the whole list, and it is
     * only written into the JSON for the item at editIndex.
     */
    ArrayList<CourseItem> chosenAnimations = new ArrayList<>();

    RelativeLayout topLayout;

    /**
     * Stage sized to a 3:2 box inside topLayout; the element view is added to it centred.
     */
    RelativeLayout editContainer;

    RelativeLayout previewLayout;

    RelativeLayout addAnimLayout;

    ImageView addAnimImage;

    ListView bottomList;

    RelativeLayout textEditLayout;

    /**
     * Every element of the page, in the order they are serialized; the edited one is
     * items.get(editIndex).
     */
    ArrayList<ElementInfo> items;

    ElementInfo currentItem;

    ImageView picView;

    BorderEditText editText;

    /**
     * Size of the drawn element in stage pixels: images are scaled by stage width over
     * parentWidth, text boxes keep their stored size.
     */
    int viewWidth;

    int viewHeight;

    /**
     * Offset from the stage centre, scaled and clamped so the element stays at least 10 px inside
     * the stage.
     */
    int transX;

    int transY;

    int editIndex;

    WareInfo courseWare;

    /**
     * Server-relative path of the image being serialized; it is set just before appendElementJson
     * runs for an image element and is read when that element's src is written.
     */
    String remotePath;

    /**
     * Page background: null or empty means none, an http address is reused, and anything else is a
     * local file that gets uploaded.
     */
    String bgPath;

    /**
     * Width of the page that the element coordinates belong to; 0 skips the scaling block, leaving
     * viewWidth, viewHeight and both offsets at their initial 0.
     */
    int parentWidth;

    /**
     * True after a successful catalogue response; until then the add-animation button fetches
     * again instead of opening the picker.
     */
    boolean dataLoaded = false;

    /**
     * Guards the global layout listener, which fires on every layout pass, so the element view is
     * added only once.
     */
    boolean layoutReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_animation);

        // Intent data must load before the views, because the layout listener reads currentItem;
        // the views must come before loadAnimationTypes, because initViews sets the static
        // instance used as the request context.
        loadIntentData();
        initViews();
        bindListeners();
        loadAnimationTypes();
    }

    void loadIntentData()
    {
        Intent intent = getIntent();
        // The intent must carry this list with an entry at editIndex, or the lookup below throws.
        items = (ArrayList<ElementInfo>) intent.getSerializableExtra("data");
        // Defaults to 0, which edits the first element.
        editIndex = intent.getIntExtra("edpoi", 0);
        bgPath = intent.getStringExtra("bgpath");
        courseWare = (WareInfo) intent.getSerializableExtra("mdata");
        parentWidth = intent.getIntExtra("parentw", 0);
        currentItem = items.get(editIndex);
    }

    void loadAnimationTypes()
    {
        Map<String, String> map = StoreUtils.buildBaseParams(instance);
        // This controller/action pair selects the animation catalogue query on the server.
        map.put("c", "Material");
        map.put("a", "QueryAnimationType");
        HttpClient.get()
                .url("http://edu.example:8081/indexapp.php")
                .params(map)
                .build()
                .execute(new HttpCallback()
                {
                    @Override
                    public void onResponse(Object o)
                    {
                        handleResponse((String) o);
                    }

                    // Failures are ignored here; dataLoaded stays false, so the next tap on the
                    // add button retries.
                    @Override
                    public void onError(Call call, Exception e)
                    {

                    }

                    void handleResponse(String data)
                    {
                        AnimationActivity.this.parseAnimationList(data);
                    }
                });
    }

    void addElementView()
    {
        RelativeLayout.LayoutParams layoutParams = null;
        // Type 1 is an image and any other type is treated as a text box; the later blocks test
        // the same field to pick which view to act on.
        if (currentItem.type == 1)
        {
            picView = new ImageView(this);
            // Remote images load through Glide into a target, so the bitmap appears once it
            // arrives; local paths are decoded synchronously from disk.
            if (currentItem.imgPath.startsWith("http"))
            {
                Glide
                        .with(this)
                        .load(currentItem.imgPath)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                AnimationActivity.this.picView.setImageBitmap(bitmap);
                            }
                        });
            } else
            {
                picView.setImageBitmap(BitmapFactory.decodeFile(currentItem.imgPath));
            }
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The explicit size from the layout pass replaces WRAP_CONTENT.
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
            editContainer.addView(picView, layoutParams);
            editContainer.setGravity(Gravity.CENTER);
        } else
        {
            editText = new BorderEditText(this, viewWidth, viewHeight);
            editText.setBackgroundColor(getResources().getColor(R.color.transparent));
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
            editText.setPadding(5, 5, 5, 5);
            editContainer.addView(editText, layoutParams);
            editContainer.setGravity(Gravity.CENTER);
            // Not focusable, so the text box only displays the element on this screen and cannot
            // be edited here.
            editText.setFocusable(false);
        }
        // A 10 ms animator moves the view to the computed offset almost at once; the view starts
        // centred, so the offset is measured from the stage centre.
        if (transX != 0 || transY != 0)
        {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat((currentItem.type == 1) ? picView
                    : editText, "translationX", 0, transX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat((currentItem.type == 1) ? picView
                    : editText, "translationY", 0, transY);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(10);
            set.play(animatorX).with(animatorY);
            set.start();
        }

        // The pivot is set to half of viewWidth and viewHeight, so the view turns about its own
        // middle.
        if (currentItem.degreee != 0)
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat((currentItem.type == 1) ? picView
                    : editText, "rotation", 0, currentItem.degreee);
            animator.setDuration(10);
            ((currentItem.type == 1) ? picView
                    : editText).setPivotX(viewWidth / 2);
            ((currentItem.type == 1) ? picView
                    : editText).setPivotY(viewHeight / 2);
            animator.start();
        }

        // Styling applies only to text; when there is no data the plain empty box is kept and the
        // layout flag is still set.
        if (currentItem.type == 2)
        {
            if (currentItem.data == null)
            {
                layoutReady = true;
                return;
            }
            // Missing or empty text shows a fixed placeholder, the same one appendElementJson
            // writes.
            editText.setText((currentItem.data.getText() == null || currentItem
                    .data.getText().equals("")) ? "请输入内容" : currentItem
                    .data.getText());
            String text = editText.getText().toString();
            final SpannableString ss = new SpannableString(text);
            // Style codes: 1 bold, applied as the view's typeface, 2 strikethrough, 3 italic, 4
            // underline; codes 2 to 4 become spans over the whole text, and other codes are
            // ignored.
            for (int j = 0; j < currentItem.data.getList().size(); j++)
            {
                switch (currentItem.data.getList().get(j))
                {
                    case 1:
                        editText.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 2:
                        StrikethroughSpan span = new StrikethroughSpan();
                        ss.setSpan(span, 0, text.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    case 3:
                        StyleSpan span2 = new StyleSpan(Typeface.ITALIC);
                        ss.setSpan(span2, 0, text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 4:
                        UnderlineSpan span3 = new UnderlineSpan();
                        ss.setSpan(span3, 0, text.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    default:
                        break;
                }
            }
            // The spans only show once the SpannableString is set back as the text.
            editText.setText(ss);
            editText.setGravity(currentItem.data.getGravity());
            // A size of 0 means unset and falls back to 12.
            editText.setTextSize(currentItem.data.getTextSize() == 0 ? 12
                    : currentItem.data.getTextSize());

            if (currentItem.data.getLineHeight() != 0)
            {
                // The line height is used as the spacing multiplier, with no extra spacing added.
                editText.setLineSpacing(0, currentItem.data.getLineHeight());
            }
            // Colors are strings that Color.parseColor accepts, such as #RRGGBB or #AARRGGBB.
            if (currentItem.data.getTextColor() != null
                    && !currentItem.data.getTextColor().isEmpty())
                editText.setTextColor(Color.parseColor(currentItem.data
                        .getTextColor()));

            if (currentItem.data.getTextBgColor() != null
                    && !currentItem.data.getTextBgColor().isEmpty())
            {
                // The background span is added to the same SpannableString, so the earlier spans
                // stay, and the text is set again.
                BackgroundColorSpan colorSpan = new BackgroundColorSpan(
                        Color.parseColor(currentItem.data
                                .getTextBgColor()));
                ss.setSpan(colorSpan, 0, text.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                editText.setText(ss);
            }

            // A zero width or radius keeps BorderEditText's own values; border transparency is
            // always applied.
            if (currentItem.data.getBorderW() != 0f)
                editText.setSize(currentItem.data.getBorderW());
            if (currentItem.data.getBorderArc() != 0f)
                editText.setArc(currentItem.data.getBorderArc());
            if (currentItem.data.getBorderColor() != null
                    && !currentItem.data.getBorderColor().isEmpty())
                editText.setColor(currentItem.data.getBorderColor());
            editText.setTran(currentItem.data.getBorderTran());
            // Border style 1 is solid, 2 long dash and 3 short dash; other values leave the dash
            // as it is.
            switch (currentItem.data.getBorderStyle())
            {
                case 1:
                    editText.clearDash();
                    break;
                case 2:
                    editText.setLongDash();
                    break;
                case 3:
                    editText.setShortDash();
                    break;
                default:
                    break;
            }
            if (currentItem.data.getWholeColor() != null
                    && !currentItem.data.getWholeColor().isEmpty())
                editText.setSolid(currentItem.data.getWholeColor());
            // Whole transparency runs from 0 to 255 and maps to view alpha 0 to 1, so 128 gives
            // about 0.50 and 0 makes the box invisible.
            editText.setAlpha(currentItem.data.getWholeTran() / 255.0f);
        }
        layoutReady = true;
    }

    /**
     * Posts the finished JSON array as the current page's content. On a success flag a popup opens
     * the public page for this courseware at currentpage. Network errors show a toast; a false
     * flag or an unparsable reply shows nothing.
     */
    void savePageContent(String content)
    {
        Map map = StoreUtils.buildBaseParams(instance);
        map.put("rid", StoreUtils.getSchoolId(instance));
        // currentpage counts from 1 into infos; with no infos the courseware's first page id is
        // used, the same rule appendElementJson follows.
        if (courseWare.infos.size() > 0)
        {
            map.put(
                    "pageid",
                    String.valueOf(courseWare.infos.get(courseWare.currentpage - 1).pageid));
        } else
        {
            map.put("pageid", String.valueOf(courseWare.firstpageid));
        }
        map.put("content", content);
        map.put("pagenum", String.valueOf(courseWare.currentpage));
        HttpClient.post()
                .url("http://edu.example:8081/indexapp.php?c=CourseWare&a=UpdatePageContent")
                .params(map)
                .build()
                .connTimeOut(5000)
                .execute(new HttpCallback()
                {
                    @Override
                    public void onResponse(Object response)
                    {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(Call call, Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(AnimationActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT)
                                .show();
                    }

                    void handleResponse(String data)
                    {
                        try
                        {
                            JSONObject obj = new JSONObject(data);
                            if (obj.getBoolean("success"))
                            {
                                String addressUrl = "https://edu.example/v/"
                                        + courseWare.warecode
                                        + "?toPage="
                                        + courseWare.currentpage;
                                new PreviewPopup(
                                        AnimationActivity.this,
                                        addressUrl, textEditLayout);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The save bar starts invisible in initViews, and this is the only method here that reveals
     * it.
     */
    public void showSaveButton()
    {
        saveLayout.setVisibility(View.VISIBLE);
    }

    // Accepts "#RRGGBB" or "#AARRGGBB"; the alpha part is dropped.
    int[] parseRgb(String color)
    {
        int[] rgb = new int[3];
        // Nine characters means #AARRGGBB: keeping everything from index 3 drops the # and the
        // alpha, so #80FF0000 becomes #FF0000, which parses to 255, 0, 0.
        if (color.length() == 9)
            color = "#" + color.substring(3);
        color = color.substring(1);
        rgb[0] = Integer.parseInt(color.substring(0, 2), 16);
        rgb[1] = Integer.parseInt(color.substring(2, 4), 16);
        // The last pair is read to the end of the string, so the method expects six hex digits
        // after the #; non-hex input throws NumberFormatException.
        rgb[2] = Integer.parseInt(color.substring(4), 16);
        return rgb;
    }

    /**
     * Resolves the server path for an image element, then continues the serialization chain by
     * calling appendElementJson.
     */
    void uploadElementImage(final StringBuffer buffer, final ElementInfo info,
                            final int pos)
    {
        // An http address already points at the server, so only its last three path segments are
        // kept; for example, a path ending in res/pic/p1.png gives res/pic/p1.png.
        if (info.imgPath.startsWith("http"))
        {
            String[] splits = info.imgPath.split("/");
            int length = splits.length;
            remotePath = splits[length - 3] + "/" + splits[length - 2] + "/"
                    + splits[length - 1];
            appendElementJson(buffer, info, pos);
        } else
        {
            // Local files are uploaded first, and the chain continues only from the success
            // callback, so the next element waits for this upload.
            Map<String, String> map = StoreUtils.buildBaseParams(instance);
            File file = new File(info.imgPath);
            map.put("filename", file.getName());
            HttpClient.post().params(map)
                    .url("http://edu.example:8081/indexapp.php?c=Upload&a=UploadFile")
                    .addFile("file", file.getName(), file)
                    .build()
                    .connTimeOut(5000)
                    .execute(new HttpCallback()
                    {
                        @Override
                        public void onResponse(Object response)
                        {
                            handleResponse((String) response);
                        }

                        // On failure the chain stops here: no further elements are appended and
                        // nothing is saved.
                        @Override
                        public void onError(Call call, Exception e)
                        {

                        }

                        void handleResponse(String data)
                        {
                            try
                            {
                                JSONObject object = new JSONObject(data);
                                if (object.getBoolean("success"))
                                {
                                    String path = object.getString("image");
                                    // Stored in the shared field right before appendElementJson
                                    // reads it for src.
                                    remotePath = path;
                                    appendElementJson(buffer, info, pos);
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Appends one element's JSON object to buffer, then either recurses to the next element or
     * closes the array, so it drives the whole serialization chain. The JSON is built by hand, so
     * every value must already be escaped: text goes through encodeText, and the quotes inside the
     * HTML are written as backslash escapes.
     */
    void appendElementJson(StringBuffer buffer, ElementInfo info, int pos)
    {
        buffer.append("{");
        // Image elements are written as type 4 and text as type 2; the background uses type 3 in
        // appendImageJson.
        buffer.append("\"type\":"
                + (info.type == 1 ? 4 : 2) + ",");
        buffer.append("\"title\":\"<null>\",");
        int pageid = 0;
        // Same page id rule as savePageContent: the first page id when infos is empty, otherwise
        // the entry at currentpage - 1.
        if (courseWare.infos.size() == 0)
            pageid = courseWare.firstpageid;
        else
        {
            pageid = courseWare.infos.get(courseWare.currentpage - 1).pageid;
        }
        // The id joins the page id, five time digits, a 0 and the element position into one
        // string: page 12, suffix 34567 and position 3 give 123456703. The image id further down
        // uses 1 instead of 0.
        buffer.append("\"id\":" + "\"" + pageid + timeSuffix() + 0
                + info.position + "\",");
        buffer.append("\"sceneId\":" + "\"" + courseWare.wareid + "\",");
        buffer.append("\"num\":1,");
        buffer.append("\"pageId\":" + pageid + ",");
        // Images carry no HTML content; text is wrapped in a div for alignment and a span for
        // color and style.
        if (info.type == 1)
        {
            buffer.append("\"content\":\"\",");
        } else
        {
            StringBuffer buffer2 = new StringBuffer();
            // The escaped quotes become \" inside the JSON string, so the HTML attribute quotes do
            // not end the content value.
            buffer2.append("<div style=\\\"text-align:");
            // Only an exact LEFT, CENTER or RIGHT matches; combined gravity flags fall through to
            // left.
            switch (info.data.getGravity())
            {
                case Gravity.LEFT:
                    buffer2.append("left");
                    break;
                case Gravity.CENTER:
                    buffer2.append("center");
                    break;
                case Gravity.RIGHT:
                    buffer2.append("right");
                    break;
                default:
                    buffer2.append("left");
                    break;
            }
            buffer2.append(";\\\">");
            // With no text color the span is opaque black; the channels come from parseRgb, so any
            // alpha in the stored color is ignored and 1.00 is always written.
            if (info.data.getTextColor() != null
                    && !info.data.getTextColor().equals(""))
            {
                int[] color = parseRgb(info.data.getTextColor());
                buffer2.append("<span style=\\\"color:rgba(" + color[0]
                        + ",+" + color[1] + ",+" + color[2]
                        + "," + "+1.00);");
            } else
            {
                buffer2.append("<span style=\\\"color:rgba(" + "0" + ",+"
                        + "0" + ",+" + "0" + "," + "+1.00);");
            }
            if (info.data.getTextBgColor() != null
                    && !info.data.getTextBgColor().equals(""))
            {
                int[] color = parseRgb(info.data.getTextBgColor());
                buffer2.append("background-color:rgba("
                        + color[0] + ",+" + color[1] + ",+"
                        + color[2] + "," + "+1.00);");
            }
            // Same style codes as addElementView; bold and italic add their own property each time
            // they appear.
            if (info.data.getList().size() > 0)
            {
                for (int i = 0; i < info.data.getList().size(); i++)
                {
                    switch (info.data.getList().get(i))
                    {
                        case 1:
                            buffer2.append("font-weight:bold;");
                            break;
                        case 2:
                            // Strikethrough and underline share one text-decoration property: if
                            // it already exists, the new value is inserted right after its
                            // 16-character key, so codes 2 then 4 give text-decoration:underline
                            // line-through;.
                            if (buffer2.toString().contains("text-decoration:"))
                            {
                                buffer2.insert(buffer2.indexOf("text-decoration:") + 16, "line-through ");
                            } else
                            {
                                buffer2.append("text-decoration:line-through;");
                            }
                            break;
                        case 3:
                            buffer2.append("font-style:italic;");
                            break;
                        case 4:
                            if (buffer2.toString().contains(
                                    "text-decoration:"))
                            {
                                buffer2.insert(buffer2.indexOf("text-decoration:") + 16, "underline ");
                            } else
                            {
                                buffer2.append("text-decoration:underline;");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Closes the span's style attribute and its opening tag; the encoded text and the
            // closing tags follow.
            buffer2.append("\\\">");
            String text = info.data.getText();
            // The closing tags are written with \/ as escaped slashes; empty text falls back to
            // the placeholder.
            buffer.append("\"content\":\"" + buffer2.append(encodeText((text.equals("")) ? "请输入内容" : text) + "<\\/span>" + "<\\/div>").toString() + "\",");
        }
        buffer.append("\"css\":" + "{");
        if (info.type == 2)
        {
            // Whole transparency becomes a one-decimal opacity: 128 gives 0.50196, which #.0
            // formats as .5 and the next line prefixes to 0.5; 255 gives 1.0 and 0 gives 0.0.
            // Locale.ROOT keeps the decimal separator a dot.
            double tran = info.data.getWholeTran() == 0 ? 0 : (double) info
                    .data.getWholeTran() / 255;
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
            String mTran = df.format(tran);
            mTran = mTran.startsWith(".") ? ("0" + mTran) : mTran;
            // A fully transparent #00000000 fill forces the alpha to 0, whatever the transparency
            // is.
            if (info.data.getWholeColor() != null
                    && info.data.getWholeColor().equals("#00000000"))
                mTran = "0";
            if (info.data.getWholeColor() != null
                    && !info.data.getWholeColor().equals(""))
            {
                int rgb[] = parseRgb(info.data.getWholeColor());
                buffer.append("\"backgroundColor\":" + "\"rgba(" + rgb[0]
                        + "," + rgb[1] + "," + rgb[2] + "," + mTran + ")\",");
            } else
            {
                buffer.append("\"backgroundColor\":" + "\"rgba(0,0,0,0)\",");
            }
            // The same radius, truncated to an int, is written for all four corners and for the
            // overall radius.
            buffer.append("\"borderBottomLeftRadius\":" + "\""
                    + (int) info.data.getBorderArc() + "px\"" + ",");
            buffer.append("\"borderBottomRightRadius\":" + "\""
                    + (int) info.data.getBorderArc() + "px\"" + ",");
            // Border transparency is written as the raw quotient, so 128 gives 0.5019607843137255,
            // unlike the one-decimal fill alpha.
            tran = info.data.getBorderTran() == 0 ? 0 : (double) info.data
                    .getBorderTran() / 255;
            if (info.data.getBorderColor() != null
                    && !info.data.getBorderColor().equals(""))
            {
                int mRgb[] = parseRgb(info.data.getBorderColor());
                buffer.append("\"borderColor\":" + "\"rgba(" + mRgb[0]
                        + "," + mRgb[1] + "," + mRgb[2] + "," + tran + ")\",");
            } else
            {
                buffer.append("\"borderColor\":\"rgba(0,0,0,0)\"" + ",");
            }
            buffer.append("\"borderRadius\":" + "\""
                    + (int) info.data.getBorderArc() + "px\"" + ",");
            buffer.append("\"borderRadiusPerc\":0,");
            // 1 is solid, 2 dashed, and anything else dotted, so an unset style of 0 is written as
            // dotted.
            switch (info.data.getBorderStyle())
            {
                case 1:
                    buffer.append("\"borderStyle\":\"solid\",");
                    break;
                case 2:
                    buffer.append("\"borderStyle\":\"dashed\",");
                    break;
                case 3:
                    buffer.append("\"borderStyle\":\"dotted\",");
                    break;
                default:
                    buffer.append("\"borderStyle\":\"dotted\",");
                    break;
            }
            buffer.append("\"borderTopLeftRadius\":" + "\""
                    + (int) info.data.getBorderArc() + "px\"" + ",");
            buffer.append("\"borderTopRightRadius\":" + "\""
                    + (int) info.data.getBorderArc() + "px\"" + ",");
            buffer.append("\"borderWidth\":" + (int) info.data.getBorderW()
                    + ",");
            // The shadow fields are fixed values; the element has no shadow settings.
            buffer.append("\"boxShadow\":\"0px+0px+0px+rgba(0,0,0,0.5)\",");
            buffer.append("\"boxShadowSize\":0,");
            buffer.append("\"boxShadowDirection\":0,");

            if (info.data.getTextColor() != null
                    && !info.data.getTextColor().equals(""))
            {
                int[] rgb = parseRgb(info.data.getTextColor());
                buffer.append("\"color\":" + "\"rgba(" + rgb[0] + "," + rgb[1]
                        + "," + rgb[2] + "," + "1.00)\",");
            } else
            {
                buffer.append("\"color\":\"rgba(0,0,0,1.00)\",");
            }
            // An unset size of 0 is written as 24 here, while the on-screen view falls back to 12.
            buffer.append("\"fontSize\":"
                    + (info.data.getTextSize() == 0 ? 24 : info.data
                    .getTextSize()) + ",");
            buffer.append("\"paddingTop\":0,");
            buffer.append("\"paddingBottom\":0,");
            switch (info.data.getGravity())
            {
                case Gravity.LEFT:
                    buffer.append("\"textAlign\":" + "\"left\",");
                    break;
                case Gravity.RIGHT:
                    buffer.append("\"textAlign\":" + "\"right\",");
                    break;
                case Gravity.CENTER:
                    buffer.append("\"textAlign\":\" center\"" + ",");
                    break;
                default:
                    buffer.append("\"textAlign\":" + "\"left\",");
                    break;
            }
            // A line height of 0 is written as 1.
            buffer.append("\"lineHeight\":"
                    + (info.data.getLineHeight() == 0 ? 1
                    : info.data.getLineHeight()) + ",");
            // Opacity repeats the fill computation, so it has the same one-decimal format.
            tran = info.data.getWholeTran() == 0 ? 0.0 : (double) info.data
                    .getWholeTran() / 255;
            DecimalFormat format = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
            mTran = format.format(tran);
            mTran = mTran.startsWith(".") ? ("0" + mTran) : mTran;
            buffer.append("\"opacity\":" + mTran + ",");
        } else
        {
            // Images get fixed styling: no background, no border, opaque black text and full
            // opacity.
            buffer.append("\"backgroundColor\":\"\",");
            buffer.append("\"borderBottomLeftRadius\":\"0px\"" + ",");
            buffer.append("\"borderBottomRightRadius\":\"0px\"" + ",");
            buffer.append("\"borderColor\":\"rgba(0,0,0,1.00)\",");
            buffer.append("\"borderRadius\":\"0px\"" + ",");
            buffer.append("\"borderRadiusPerc\":0,");
            buffer.append("\"borderStyle\":\"solid\",");
            buffer.append("\"borderTopLeftRadius\":\"0px\"" + ",");
            buffer.append("\"borderTopRightRadius\":\"0px\"" + ",");
            buffer.append("\"borderWidth\":0,");
            buffer.append("\"boxShadow\":\"0px+0px+0px+rgba(0,0,0,0.5)\",");
            buffer.append("\"boxShadowSize\":0,");
            buffer.append("\"boxShadowDirection\":0,");
            buffer.append("\"color\":" + "\"rgba(0,0,0,1.00)\",");
            buffer.append("\"paddingTop\":0,");
            buffer.append("\"paddingBottom\":0,");
            buffer.append("\"textAlign\":" + "\"left\",");
            buffer.append("\"lineHeight\":\"1.0\",");
            buffer.append("\"opacity\":1,");
        }
        // Position and size come from the element's stored page values, not from the scaled stage
        // view.
        buffer.append("\"top\":" + info.top + ",");
        buffer.append("\"left\":" + info.left + ",");
        buffer.append("\"zIndex\":" + info.position + ",");
        buffer.append("\"width\":" + info.playwidth + ",");
        buffer.append("\"height\":" + info.playheight + ",");
        // Rotation is truncated to whole degrees; values above 360 wrap, so 370 gives 10, and
        // values from -360 to 360 pass through unchanged.
        int degree = (int) info.degreee;
        if (degree > 360)
        {
            degree = degree % 360;
        } else if (degree < -360)
        {
            degree = -(degree % 360);
        }
        buffer.append("\"transform\":" + "\"rotateZ(" + degree + "deg)\"");
        buffer.append("},");
        buffer.append("\"properties\":" + "{");
        buffer.append("\"width\":" + info.playwidth + ",");
        buffer.append("\"height\":" + info.playheight + ",");
        buffer.append("\"anim\":" + "[");
        // Only the element being edited receives the chosen animations; every other element is
        // written with an empty anim array.
        if (pos == editIndex && chosenAnimations.size() > 0)
        {
            for (int i = 0; i < chosenAnimations.size(); i++)
            {
                buffer.append("{");
                buffer.append("\"countNum\":1" + ",");
                // delaytime and totaltime are truncated to ints, and a total time of 0 is written
                // as a duration of 2.
                buffer.append("\"delay\":"
                        + (int) chosenAnimations.get(i).delaytime + ",");
                buffer.append("\"direction\":0,");
                buffer.append("\"duration\":"
                        + (chosenAnimations.get(i).totaltime == 0 ? 2
                        : (int) chosenAnimations.get(i).totaltime)
                        + ",");
                buffer.append("\"interval\":0,");
                buffer.append("\"type\":" + chosenAnimations.get(i).id);
                // A comma goes between entries but not after the last one.
                if (i != chosenAnimations.size() - 1)
                    buffer.append("},");
                else
                    buffer.append("}");
            }
        }
        buffer.append("]");
        if (info.type == 1)
        {
            buffer.append(",");
            // remotePath was set by uploadElementImage for this element just before this call.
            buffer.append("\"src\":" + "\"" + remotePath + "\",");
            buffer.append("\"id\":" + "\"" + pageid + timeSuffix() + 1
                    + info.position + "\",");
            buffer.append("\"imgStyle\":{");
            buffer.append("\"width\":" + info.playwidth + ",");
            buffer.append("\"height\":" + info.playheight + ",");
            buffer.append("\"marginTop\":" + "\"0px\",");
            buffer.append("\"marginLeft\":" + "\"0px\"");
            buffer.append("}");
        }
        buffer.append("}");
        buffer.append("}");
        // When this is not the last element, a separator is added and the next element follows,
        // which may wait on another upload.
        if (pos != items.size() - 1)
        {
            buffer.append(",");
            appendElements(pos + 1, buffer);
        } else
        {
            // For the last element, the array closes and is saved when there is no background;
            // otherwise the background entry is added and closes the array instead.
            if (bgPath == null || bgPath.equals(""))
            {
                buffer.append("]");
                savePageContent(buffer.toString());
            } else
            {
                buffer.append(",");
                appendBackgroundJson(buffer, pageid, courseWare.wareid);
            }
        }
    }

    /**
     * Appends the page background as a type 3 entry, closes the array and posts it, ending the
     * chain when a background exists. Its ids use editIndex where elements use their position, and
     * its css is an empty array.
     */
    void appendImageJson(StringBuffer buffer, String src, int pageId, int wareId)
    {
        buffer.append("{");
        buffer.append("\"type\":3,");
        buffer.append("\"id\":" + "\"" + pageId + timeSuffix() + 0 + editIndex
                + "\",");
        buffer.append("\"sceneId\":" + "\"" + wareId + "\",");
        buffer.append("\"num\":0,");
        buffer.append("\"pageId\":" + pageId + ",");
        buffer.append("\"css\":[],");
        buffer.append("\"properties\":{");
        buffer.append("\"id\":" + "\"" + pageId + timeSuffix() + 1 + editIndex
                + "\",");
        buffer.append("\"imgSrc\":" + "\"" + src + "\"");
        buffer.append("}");
        buffer.append("}");
        buffer.append("]");
        savePageContent(buffer.toString());
    }

    void appendBackgroundJson(final StringBuffer buffer, final int pageId,
                              final int wareId)
    {
        // Same path rule as element images: keep the last three segments of an http address, or
        // upload the local file and use the path the server returns.
        if (bgPath.startsWith("http"))
        {
            String[] splits = bgPath.split("/");
            int length = splits.length;
            String relativePath = (splits[length - 3] + "/" + splits[length - 2] + "/"
                    + splits[length - 1]);
            appendImageJson(buffer, relativePath, pageId, wareId);
        } else
        {
            Map<String, String> map = StoreUtils.buildBaseParams(instance);
            File file = new File(bgPath);
            map.put("filename", file.getName());
            HttpClient.post().params(map)
                    .url("http://edu.example:8081/indexapp.php?c=Upload&a=UploadFile")
                    .addFile("file", file.getName(), file)
                    .build()
                    .connTimeOut(5000)
                    .execute(new HttpCallback()
                    {
                        @Override
                        public void onResponse(Object response)
                        {
                            handleResponse((String) response);
                        }

                        // On failure the chain ends and the page is not saved.
                        @Override
                        public void onError(Call call, Exception e)
                        {

                        }

                        void handleResponse(String data)
                        {
                            try
                            {
                                JSONObject object = new JSONObject(data);
                                if (object.getBoolean("success"))
                                {
                                    String image = object.getString("image");
                                    appendImageJson(buffer, image, pageId, wareId);
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    // Encodes plain text as HTML and escapes it for use inside a JSON string.
    private String encodeText(String text)
    {
        // quote wraps the result in double quotes, which the substring removes; for example, a<b
        // becomes a&lt;b.
        String quoted = JSONObject.quote(TextUtils.htmlEncode(text));
        return quoted.substring(1, quoted.length() - 1);
    }

    // Last five digits of the current time, used to build element ids.
    String timeSuffix()
    {
        // Each call reads the clock again, so the two ids of one element can differ in their
        // middle digits; a time ending in 98765 gives 98765.
        long time = System.currentTimeMillis();
        String timeString = String.valueOf(time);
        timeString = timeString.substring(timeString.length() - 5);
        return timeString;
    }

    void parseAnimationList(String data)
    {
        try
        {
            JSONObject obj = new JSONObject(data);
            // dataLoaded is set before the loop, so a parse error part-way through still counts as
            // loaded, with the entries read so far.
            if (obj.getBoolean("success"))
            {
                dataLoaded = true;
                JSONArray array = obj.getJSONArray("list");
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    int id = object.getInt("id");
                    String name = object.getString("name");
                    String cat = null;
                    // cat is optional and stays null when it is missing; name and cat are
                    // URL-decoded as UTF-8.
                    if (object.has("cat"))
                        cat = URLDecoder.decode(object.getString("cat"), "utf-8");
                    name = URLDecoder.decode(name, "utf-8");
                    // Entries with id -1 are dropped.
                    if (id != -1)
                    {
                        CourseItem item = new CourseItem();
                        item.id = id;
                        item.name = name;
                        item.cat = cat;
                        // New entries start unselected; onClick marks them from chosenAnimations
                        // before the picker opens.
                        item.isChoose = 0;
                        allAnimations.add(item);
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    public static AnimationActivity getInstance()
    {
        return instance;
    }

    void initViews()
    {
        // Set first, so the request helpers and getInstance see this screen.
        instance = this;
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        topLayout = (RelativeLayout) findViewById(R.id.rel_et_top);
        editContainer = (RelativeLayout) findViewById(R.id.rel_et_top_child);
        previewLayout = (RelativeLayout) findViewById(R.id.rel_preview);
        addAnimLayout = (RelativeLayout) findViewById(R.id.rel_addani);
        addAnimImage = (ImageView) findViewById(R.id.img_addani);
        bottomList = (ListView) findViewById(R.id.list_bottom);
        saveLayout = (LinearLayout) findViewById(R.id.ll_save);
        textEditLayout = (RelativeLayout) findViewById(R.id.activity_text_edit);
        saveLayout.setVisibility(View.INVISIBLE);

        // The listener runs after every layout; until addElementView sets layoutReady, it sizes
        // the stage and computes the element's size and offset.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (!layoutReady)
                        {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editContainer
                                    .getLayoutParams();
                            // The stage height is the top area minus a 20 dp margin, and the width
                            // is 3:2 of that: if topLayout is 620 px and dpToPx gives 40, the
                            // stage is 580 by 870.
                            params.height = topLayout
                                    .getHeight() - CommonUtils.dpToPx(AnimationActivity.this, 20.0f);
                            params.width = (int) (params.height * 3.0f / 2.0f);
                            editContainer.setLayoutParams(params);
                            if (parentWidth != 0)
                            {
                                // scale maps page coordinates onto the stage: 870 / 1740 = 0.5, so
                                // a 400 by 300 image is drawn at 200 by 150.
                                float scale = (float) params.width / (float) parentWidth;
                                if (currentItem.type == 1)
                                {
                                    viewWidth = (int) (currentItem.width * scale);
                                    viewHeight = (int) (currentItem.height * scale);
                                } else
                                {
                                    viewWidth = currentItem.width;
                                    viewHeight = currentItem.height;
                                }
                                // Offsets move 3 dp for x, or 33 dp for y, toward zero before
                                // scaling: xDis 100, with 3 dp as 6 px, gives (100 - 6) * 0.5 =
                                // 47; a negative xDis adds the margin instead.
                                if (currentItem.xDis == 0)
                                    transX = 0;
                                else
                                    transX = (int) (currentItem.xDis > 0 ? (currentItem.xDis - CommonUtils.dpToPx(AnimationActivity.this, 3.0f))
                                            * scale
                                            : (currentItem.xDis + CommonUtils.dpToPx(AnimationActivity.this, 3.0f))
                                            * scale);
                                if (currentItem.yDis == 0)
                                    transY = 0;
                                else
                                    transY = (int) (currentItem.yDis > 0 ? (currentItem.yDis - CommonUtils.dpToPx(AnimationActivity.this, 33.0f))
                                            * scale
                                            : (currentItem.yDis + CommonUtils.dpToPx(AnimationActivity.this, 33.0f))
                                            * scale);
                                // The clamp keeps a 10 px margin: a 200 px wide view on an 870 px
                                // stage allows at most (870 - 200) / 2 - 10 = 325 px either way.
                                int maxTransX = (params.width - viewWidth) / 2
                                        - 10;
                                int maxTransY = (params.height - viewHeight) / 2
                                        - 10;
                                if (Math.abs(transX) > maxTransX)
                                {
                                    if (transX < 0)
                                        transX = -maxTransX;
                                    else
                                        transX = maxTransX;
                                }
                                if (Math.abs(transY) > maxTransY)
                                {
                                    if (transY < 0)
                                        transY = -maxTransY;
                                    else
                                        transY = maxTransY;
                                }
                            }
                            // addElementView sets layoutReady on every path, so the view is added
                            // only on the first pass.
                            addElementView();
                        }
                    }
                });
    }

    void bindListeners()
    {
        addAnimLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Fast repeated taps are dropped.
        if (!StoreUtils.isFastDoubleClick())
        {
            switch (v.getId())
            {
                case R.id.rel_addani:
                    if (dataLoaded)
                    {
                        // Before the picker opens, every catalogue entry is unmarked and those
                        // whose id matches a chosen animation are marked, so the popup reflects
                        // the current choice.
                        if (chosenAnimations.size() > 0)
                        {
                            for (int i = 0; i < allAnimations.size(); i++)
                                allAnimations.get(i).isChoose = 0;
                            for (int i = 0; i < chosenAnimations.size(); i++)
                            {
                                for (int j = 0; j < allAnimations.size(); j++)
                                {
                                    if (allAnimations.get(j).id == chosenAnimations
                                            .get(i).id)
                                    {
                                        allAnimations.get(j).isChoose = 1;
                                    }
                                }
                            }
                        }
                        new CategoryPopup(this, addAnimLayout, allAnimations,
                                addAnimImage);
                        addAnimImage
                                .setImageResource(R.mipmap.triarrow_down);
                    } else
                    {
                        Toast.makeText(this, "动画数据还未获取，重试", Toast.LENGTH_SHORT)
                                .show();
                        // Fetches again on demand when the first request failed or has not
                        // returned.
                        loadAnimationTypes();
                    }
                    break;
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.ll_save:
                    // Hands the chosen animations for editIndex back to the main editor before
                    // closing; nothing is posted to the server.
                    CourseMainActivity.getInstance().setAnimations(editIndex,
                            chosenAnimations);
                    finish();
                    break;
                case R.id.rel_preview:
                    // Preview starts a fresh buffer and serializes from the first element; the
                    // server save and the popup happen at the end of the chain.
                    StringBuffer buffer = new StringBuffer();
                    appendElements(0, buffer);
                    break;
            }
        }
    }

    /**
     * Entry point and each step of the element chain: position 0 opens the array, image elements
     * go through the upload step first, and text goes straight to appendElementJson. items must
     * not be empty.
     */
    void appendElements(int pos, StringBuffer buffer)
    {
        if (pos == 0)
            buffer.append("[");
        ElementInfo info = items.get(pos);
        if (info.type == 1)
            uploadElementImage(buffer, info, pos);
        else
            appendElementJson(buffer, info, pos);
    }

    public void showAnimations(ArrayList<CourseItem> list)
    {
        // Stores the given list itself rather than a copy, so this field and the adapter share it.
        chosenAnimations = list;
        AnimationItemAdapter adapter = new AnimationItemAdapter(this, list);
        bottomList.setAdapter(adapter);
    }
}
