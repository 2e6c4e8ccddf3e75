/*
 * Edits a courseware as a list of pages drawn on a 3:2 canvas. getIntentData loads the ware and
 * its page records, layoutCanvas sizes the canvas, and loadPages parses each page's JSON into
 * PageContent entries that hold ImageOrTextView components and a background path. Only the shown
 * page lives in views and bgPath; each page change writes them back into the pages entry at
 * currentPage - 1 and rebuilds the canvas from the target entry. Tabs and component taps shrink
 * the canvas with a scale animation and show a panel in hideContainer. Save passes all pages to
 * PageUploader, while page add and delete post to the server and adjust courseWare.infos and
 * pageCount.
 */
package com.norrorix.education.store.courseedit.edit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import okhttp3.Call;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.courseedit.Ui.ImageOrTextView;
import com.norrorix.education.store.courseedit.Ui.EditControlView;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.courseedit.model.PageInfo;
import com.norrorix.education.store.courseedit.model.TextData;
import com.norrorix.education.store.courseedit.model.PageContent;
import com.norrorix.education.store.courseedit.model.CourseItem;
import com.norrorix.education.store.courseedit.callback.OnItemClickedListener;
import com.norrorix.education.store.courseedit.courseware.PageUploader;
import com.norrorix.education.store.courseedit.courseware.MaterialBrowser;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseMainActivity extends BaseActivity implements View.OnClickListener, OnItemClickedListener, CatalogCallback {

    /**
     * Set in getIntentData and cleared in onDestroy, so it is null before data loading and after
     * destruction. buildBaseParams and the last-page toast use it as their context.
     */
    public static CourseMainActivity instance;

    /**
     * Returns the running editor, or null outside the span from getIntentData to onDestroy.
     */
    public static CourseMainActivity getInstance() {
        return instance;
    }

    /**
     * These are static, so they carry over into the next instance of the activity. currentTab is 0
     * with no tab open, 1 for materials, 2 for settings and 3 for add. The four sizes are set when
     * a panel opens and read by the collapse animations. expandedHeight goes back to 0 on
     * collapse, so the next opening starts from pageHeight again.
     */
    private static int currentTab = 0, expandedHeight, shrinkHeight, shrinkWidth, expandedWidth;

    /**
     * pageHeight and pageWidth are the canvas size in pixels chosen by layoutCanvas, and every
     * design coordinate in loadPages is scaled against them. gapPx holds 10dp in pixels.
     */
    private static int pageHeight, pageWidth, gapPx;//画布尺寸

    /**
     * Starts as the number of page records after getIntentData. It grows on page add and copy,
     * drops when the server confirms a delete, and is the page number goToLastPage moves to.
     */
    private static int pageCount = 0;

    /**
     * Appending the load time makes the tag differ each time the class is loaded.
     */
    private static final String TAG = CourseMainActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * One-based number of the shown page. Its entry in pages is at currentPage - 1, and pageText
     * shows it over pages.size().
     */
    private static int currentPage = 1;

    /**
     * Kind of the edit panel shown last, 0 for image and 1 for text. onItemClicked compares it
     * with the tapped component's kind to decide whether the open panel can stay.
     */
    private static int lastType = -1;

    /**
     * bgImage is the shown page's background view. It is added at child index 0 so the components
     * lie above it, and page changes either create a new one or reuse it through ensureBgImage.
     */
    ImageView bgImage, lockIcon;

    TextView sourceText, pageText, addText;

    LayoutInflater inflater;

    FrameLayout canvas;

    /**
     * Background of the shown page, where null or empty means none. It is copied into the page's
     * title whenever the page is written back, so it must match the background on the canvas.
     */
    String bgPath;

    /**
     * Image and text edit panels. onItemClicked reuses their layouts when present, while addImage
     * and the add-text button build new ones.
     */
    EditControlView editPanel, textPanel;//图片、文字编辑面板

    /**
     * Ware loaded from WareDao, with its page records in infos. infos is indexed like pages: a
     * delete removes the same index from both.
     */
    WareInfo courseWare;//课程相关

    RelativeLayout sourceBtn, addBtn, setBtn, topBar,//素材,添加，设置
            addBlankBtn, deleteBtn, copyBtn, moveLastBtn, moveNextBtn,//设置:添加空白页，删除当前页，复制当前页，前移当前页，后移当前页
            addPhotoBtn, addTextBtn, addBgBtn, lockLayout;//添加图片，添加文字，添加背景，锁定

    LinearLayout backLayout, saveLayout, addPanel, hideContainer, //添加面板,底部面板容器
            centerSetPanel, storehousePanel, editPanelView, textPanelView;//设置面板,素材面板,图片/文字编辑面板

    ImageView lastImg, nextImg, addIcon, setIcon, sourceIcon;

    @Override
    protected int layoutView() {
        return R.layout.activity_course_main;
    }

    /**
     * layoutCanvas reads canvas, pages and courseWare, which only getIntentData, initUI and
     * initPanels fill, so those must already have run inside super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the editor window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layoutCanvas();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from clearing Glide's caches is swallowed, so destruction still
            // reaches super.onDestroy.
            Glide.get(this).clearDiskCache();
            Glide.get(this).clearMemory();
        }catch (Exception e){

        }
        // Clearing the static reference makes getInstance report that no editor is live.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // finish clears the same caches, so a finish followed by onDestroy clears them twice.
        // Failures are ignored here too.
        try {
            Glide.get(this).clearDiskCache();
            Glide.get(this).clearMemory();
        }catch (Exception e){

        }
        super.finish();
    }

    @Override
    public void getIntentData() {
        // instance must be set before createFirstPage, which passes it to buildBaseParams.
        instance = this;
        // The ware id comes from the int extra "data", and a missing extra gives 0.
        int id = getIntent().getIntExtra("data", 0);
        courseWare = WareDao.getInstance(this).getWare(id);
        // infos is emptied before the stored pages are added, so it holds only what the database
        // returns.
        courseWare.infos.clear();
        courseWare.infos.addAll(WareDao.getInstance(this).getPages(courseWare.wareid));
        // A ware with no stored pages gets one local placeholder numbered 1 that uses firstpageid.
        // createFirstPage then asks the server for a page and, if the reply reports success,
        // writes the returned pageid into this placeholder later, asynchronously.
        if (courseWare.infos.size() == 0){
            PageInfo emptyInfo = new PageInfo();
            emptyInfo.pageid = courseWare.firstpageid;
            emptyInfo.pagenum = 1;
            courseWare.infos.add(emptyInfo);
            createFirstPage();
        }
        // pageCount is at least 1 here, and initPanels makes one empty PageContent for each
        // counted page.
        pageCount = courseWare.infos.size();
    }

    @Override
    public void initUI() {
        canvas = (FrameLayout) findViewById(R.id.rel_center);
        sourceBtn = (RelativeLayout) findViewById(R.id.rel_source);
        addBtn = (RelativeLayout) findViewById(R.id.rel_add);
        setBtn = (RelativeLayout) findViewById(R.id.rel_set);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        saveLayout = (LinearLayout) findViewById(R.id.ll_save);
        lastImg = (ImageView) findViewById(R.id.img_last);
        nextImg = (ImageView) findViewById(R.id.img_next);
        sourceText = (TextView) findViewById(R.id.tv_source);
        pageText = (TextView) findViewById(R.id.tv_currentpage);
        // The label starts at page 1 because loadPages shows the first page.
        pageText.setText("1/" + pageCount);
        addText = (TextView) findViewById(R.id.add_text);
        sourceIcon = (ImageView) findViewById(R.id.img_source);
        setIcon = (ImageView) findViewById(R.id.img_set);
        addIcon = (ImageView) findViewById(R.id.img_add);
        topBar = (RelativeLayout) findViewById(R.id.rel_top);
        hideContainer = (LinearLayout) findViewById(R.id.rel_hide);
        lockLayout = (RelativeLayout) findViewById(R.id.rel_lock);
        lockIcon = (ImageView) findViewById(R.id.img_lock);
        // The lock toggle stays hidden until a component is added or selected.
        lockLayout.setVisibility(View.INVISIBLE);
        inflater = LayoutInflater.from(this);
        // Both panels are inflated without a parent. Each is attached to hideContainer only when
        // its tab opens.
        addPanel = (LinearLayout) inflater.inflate(R.layout.add_layout, null);
        centerSetPanel = (LinearLayout) inflater.inflate(R.layout.centerset_layout, null);
        // initPanels looks up buttons inside the two inflated panels, so it must run after
        // inflation. addEventListener then needs those buttons to be assigned.
        initPanels();
    }

    //添加事件点击监听
    @Override
    public void addEventListener() {
        // The add and settings panel buttons are wired here as well, so the single onClick switch
        // handles them even while their panel is detached.
        backLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        sourceBtn.setOnClickListener(this);
        setBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        lastImg.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        addBlankBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        moveLastBtn.setOnClickListener(this);
        moveNextBtn.setOnClickListener(this);
        addPhotoBtn.setOnClickListener(this);
        addTextBtn.setOnClickListener(this);
        addBgBtn.setOnClickListener(this);
        lockLayout.setOnClickListener(this);
        canvas.setOnClickListener(this);
    }

    /**
     * Storage permissions that requestPermissions checks on API 23 and above.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    ArrayList<String> mPermissionList = new ArrayList<>();

    /**
     * Components of the shown page. Loaded pages place each one at zIndex - 1, and new components
     * are appended with their list position as their layer.
     */
    private ArrayList<ImageOrTextView> views = new ArrayList<>();

    public String getBgPath() {
        return bgPath;
    }

    //各页内容：组件、背景图、页码
    private ArrayList<PageContent> pages = new ArrayList<>();

    //当前选中组件的下标，-1 表示未选中
    private int selectedIndex = -1;

    /**
     * Reset to -1 on every page change.
     */
    int focusIndex = -1;

    /**
     * Stamps the shown page number into the ware before handing it out.
     */
    public WareInfo getCourseWare() {
        courseWare.currentpage = currentPage;
        return courseWare;
    }

    /**
     * Returns the live list, so callers see and change the shown page's components directly.
     */
    public ArrayList<ImageOrTextView> getViews() {
        return views;
    }

    //页面各编辑面板布局初始化
    void initPanels() {
        // Button lookups inside the settings panel and the add panel.
        addBlankBtn = (RelativeLayout) centerSetPanel.findViewById(R.id.rel_addblank);
        deleteBtn = (RelativeLayout) centerSetPanel.findViewById(R.id.rel_deletecurrent);
        copyBtn = (RelativeLayout) centerSetPanel.findViewById(R.id.rel_copycurrent);
        moveLastBtn = (RelativeLayout) centerSetPanel.findViewById(R.id.rel_movetolast);
        moveNextBtn = (RelativeLayout) centerSetPanel.findViewById(R.id.rel_movetonext);
        addPhotoBtn = (RelativeLayout) addPanel.findViewById(R.id.rel_addphoto);
        addTextBtn = (RelativeLayout) addPanel.findViewById(R.id.rel_addtext);
        addBgBtn = (RelativeLayout) addPanel.findViewById(R.id.rel_addbg);
        // Creates one empty PageContent per counted page, so loadPages can fill pages.get(i) for
        // each infos.get(i).
        for (int m = 0; m < pageCount; m++) {
            PageContent page = new PageContent();
            pages.add(page);
        }
        // api >= 23 动态申请权限
        requestPermissions();
        // 10dp converted to pixels for the current screen density.
        gapPx = CommonUtils.dpToPx(this, 10);
    }

    /**
     * Parses each page record's content_text, a JSON array of elements, into pages, then shows
     * page 1. Type 3 gives the background URL, type 2 a text component and type 4 an image
     * component; any other type leaves only a null slot. Each page's components are built in views
     * and then moved into that page's items, so views is empty again before page 1 is drawn. Sizes
     * and positions come in a 738 by 486 design space and are scaled to pageWidth and pageHeight.
     */
    void loadPages() {
        // getIntentData leaves at least one record, so this check passes whenever it has run.
        if (courseWare.infos.size() != 0) {
            for (int i = 0; i < courseWare.infos.size(); i++) {
                String str = courseWare.infos.get(i).content_text;
                // A page with null or "[]" content stays an empty PageContent entry, and loading
                // goes on with the next page.
                if (str == null || str.equals("[]")) {
                    continue;
                }
                // The entry exists because initPanels created pageCount entries, and pageCount
                // equals infos.size() at load.
                PageContent page = pages.get(i);
                // Records the stored page number on the entry.
                page.index = courseWare.infos.get(i).pagenum;
                try {
                    JSONArray contentArray = new JSONArray(str);
                    // An empty array returns from loadPages itself, not just from this page. Later
                    // pages are then not parsed and page 1 is not drawn.
                    if (contentArray.length() == 0) {
                        return;
                    }
                    for (int j = 0; j < contentArray.length(); j++) {
                        JSONObject perObject = contentArray.getJSONObject(j);
                        // getInt throws JSONException when type is missing, which ends parsing of
                        // this page at the catch below.
                        int type = perObject.getInt("type");
                        // Type 3 only sets the page background: imgprefix plus imgSrc becomes the
                        // page title. No component and no slot is added.
                        if (type == 3) {
                            if (perObject.has("properties")) {
                                JSONObject propertyObject = perObject.getJSONObject("properties");
                                if (propertyObject.has("imgSrc")) {
                                    page.title = courseWare.imgprefix + propertyObject.getString("imgSrc");
                                }
                            }
                        } else {
                            // A null slot is appended for every non-background element before its
                            // component is built, so views.set at zIndex - 1 has a position to
                            // fill. zIndex must lie between 1 and the number of such elements seen
                            // so far on this page, or set throws. A slot that no element fills
                            // stays null.
                            views.add(null);
                            // Every non-background element needs a css object. Without one, a
                            // JSONException ends this page's parsing.
                            JSONObject cssObject = perObject.getJSONObject("css");
                            JSONObject propertyObject = null;
                            if (perObject.has("properties")) {
                                // If properties exists but is not an object, the element is
                                // skipped and its null slot stays.
                                try {
                                    propertyObject = perObject.getJSONObject("properties");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                            switch (type) {
                                case 2://文本
                                    // zIndex is 1-based. Both the component's layer and its slot
                                    // in views are zIndex - 1.
                                    int zIndex = cssObject.getInt("zIndex");//层级
                                    // Text components are created with viewType 1, "normal" status
                                    // and no path.
                                    ImageOrTextView iot = new ImageOrTextView(this, 1, null, canvas, "normal", zIndex - 1, this, pageWidth, pageHeight);
                                    int width = cssObject.getInt("width"), height = cssObject.getInt("height");
                                    // Design width and height are scaled from the 738 by 486
                                    // space. With pageWidth 1260, a width of 369 becomes 369 / 738
                                    // * 1260 = 630 pixels.
                                    int w3 = (int) (width / 738f * pageWidth), h3 = (int) (height / 486f * pageHeight);
                                    iot.setEtWidth(w3);
                                    iot.setEtHeight(h3);
                                    String tran = cssObject.getString("transform");
                                    // The angle is the text between "(" and the first "d", so
                                    // "rotate(30deg)" yields 30. A transform with no "d" after "("
                                    // throws.
                                    iot.setRotateDegree(Float.parseFloat(tran.substring(tran.indexOf("(") + 1, tran.indexOf("d"))));
                                    int left = cssObject.getInt("left"), top = cssObject.getInt("top");
                                    // The raw design left and top are kept on the component next
                                    // to the scaled values.
                                    iot.setleft(left);
                                    iot.settop(top);
                                    Log.e("5656eee", left + "/" + top);
                                    // The scaled left is moved 3dp left and the scaled top 33dp
                                    // up. The centring below adds 6dp to the width and 36dp to the
                                    // height.
                                    int left2 = (int) (left / 738f * pageWidth) - CommonUtils.dpToPx(this, 3);
                                    int top2 = (int) (top / 486f * pageHeight) - CommonUtils.dpToPx(this, 30 + 3);
                                    iot.setLeft1(left2);
                                    iot.setTop1(top2);
                                    // Move distances are measured from the spot a centred
                                    // component would take, because added components are placed
                                    // with Gravity.CENTER. Example at density 3 with pageWidth
                                    // 1260, w3 630 and left 369: left2 = 630 - 9 = 621, centred
                                    // left = (1260 - (630 + 18)) / 2 = 306, so disX = 315.
                                    int disX = left2 - (pageWidth - (w3 + CommonUtils.dpToPx(this, 6))) / 2;
                                    int disY = top2 - (pageHeight - (h3 + CommonUtils.dpToPx(this, 30 + 6))) / 2;
                                    iot.setMoveXDis(disX);
                                    iot.setMoveYDis(disY);
                                    TextData data = new TextData();
                                    // borderRadius is read as the number before the first "p", so
                                    // "4px" gives 4. A value with no "p" throws.
                                    float radius = Float.parseFloat(cssObject.getString("borderRadius").substring
                                            (0, cssObject.getString("borderRadius").indexOf("p")));
                                    data.setBorderArc(radius);
                                    data.setBorderW(cssObject.getInt("borderWidth"));
                                    // lineHeight must be a plain number string; a unit suffix
                                    // makes parseFloat throw.
                                    data.setLineHeight(Float.parseFloat(cssObject.getString("lineHeight")));
                                    {
                                        //背景颜色
                                        String bc = cssObject.getString("backgroundColor");
                                        // The rgba text between the parentheses is split on
                                        // commas. A fourth field of exactly "0" gives alpha "00",
                                        // and anything else gives "ff". For "rgba(255,0,0,0)" the
                                        // result is "#00ff0000". Fewer than four fields throws.
                                        String bc1 = bc.substring(bc.indexOf("(") + 1, bc.indexOf(")"));
                                        String[] split = bc1.split(",");
                                        data.setWholeColor("#" + (split[3].equals("0") ? "00" : "ff") + rgbToHex(split[0], split[1], split[2]));
                                    }
                                    // Opacity from 0 to 1 becomes 0 to 255, truncated, so 0.5
                                    // gives 127.
                                    data.setWholeTran((int) (Float.parseFloat(cssObject.getString("opacity")) * 255));
                                    //边框样式
                                    String borderStyle = cssObject.getString("borderStyle");
                                    // Only solid, dashed and dotted map to styles 1, 2 and 3. Any
                                    // other value leaves data's border style unchanged.
                                    switch (borderStyle) {
                                        case "solid":
                                            data.setBorderStyle(1);
                                            break;
                                        case "dashed":
                                            data.setBorderStyle(2);
                                            break;
                                        case "dotted":
                                            data.setBorderStyle(3);
                                            break;
                                    }
                                    {
                                        //边框色
                                        String bc = cssObject.getString("borderColor");
                                        // borderColor is parsed twice, here for the colour and
                                        // below for its alpha, so it must carry four
                                        // comma-separated fields.
                                        String substring = bc.substring(bc.indexOf("(") + 1, bc.indexOf(")"));
                                        String[] split = substring.split(",");
                                        data.setBorderColor("#" + rgbToHex(split[0], split[1], split[2]));
                                    }

                                    {
                                        //边框色不透明度
                                        String bc = cssObject.getString("borderColor");
                                        String substring = bc.substring(bc.indexOf("(") + 1, bc.indexOf(")"));
                                        String[] split = substring.split(",");
                                        // The fourth field is an alpha from 0 to 1 scaled to 255,
                                        // so 0.4 gives 102.
                                        float alpha = Float.parseFloat(split[3]);
                                        data.setBorderTran((int) (alpha * 255));
                                    }

                                    {
                                        // content is HTML. Blocks end at "</div>", and each block
                                        // is split on ">" so every piece ends just where a tag
                                        // closed. For '<div style="text-align:center;"><span
                                        // style="color:rgb(255,0,0);">Hi</span></div>' the block's
                                        // pieces are '<span style="color:rgb(255,0,0);"' and
                                        // 'Hi</span'.
                                        String content = perObject.getString("content");
                                        String[] split = content.split("</div>");//根据"</div>"分段，逐段处理
                                        ArrayList<SpannableString> list1 = new ArrayList<>();
                                        for (int z = 0; z < split.length; z++) {
                                            int gravity = 0;
                                            // text-align is read from 11 characters past its start
                                            // up to the block's first ";", so it must be the first
                                            // declaration ending in ";" in the block. center gives
                                            // Gravity.CENTER, a missing declaration gives LEFT,
                                            // and an unknown value gives 0.
                                            if (split[z].contains("text-align")) {
                                                switch (split[z].substring(split[z].indexOf("text-align") + 11, split[z].indexOf(";"))) {
                                                    case "left":
                                                        gravity = Gravity.LEFT;
                                                        break;
                                                    case "center":
                                                        gravity = Gravity.CENTER;
                                                        break;
                                                    case "right":
                                                        gravity = Gravity.RIGHT;
                                                        break;
                                                }
                                            } else {
                                                gravity = Gravity.LEFT;
                                            }
                                            // data holds a single gravity, so the last block's
                                            // alignment is the one that remains.
                                            data.setGravity(gravity);
                                            String[] split1;
                                            // With text-align, the div tag is skipped up to its
                                            // closing quote and bracket. Without it, the tag is
                                            // skipped up to the first ">".
                                            if (split[z].contains("text-align")) {
                                                split1 = split[z].substring(split[z].indexOf("\">") + 2).split(">");
                                            } else {
                                                split1 = split[z].substring(split[z].indexOf(">") + 1).split(">");
                                            }
                                            //当前"<span"嵌套层数
                                            int spanStartNum = 0;
                                            int noDataSpanStartNum = 0;
                                            //各文字段
                                            List<SpannableString> stringArrayList = new ArrayList<>();
                                            //各文字段长度
                                            List<Integer> SpanLengthList = new ArrayList<>();
                                            //外层span标签（后面紧跟另一个<span）
                                            List<String> spanBeforeStrings = new ArrayList<>();
                                            //各文字段所在的嵌套层数
                                            List<Integer> list = new ArrayList<>();
                                            // A "<span" piece opens one level unless the previous
                                            // piece closed a span, so a sibling span after a
                                            // closed one keeps the same depth. When the next piece
                                            // also opens a span, this outer span's style is saved
                                            // for its bare "</span" later. An opening span as the
                                            // last piece makes split1[k + 1] throw.
                                            for (int k = 0; k < split1.length; k++) {
                                                if (split1[k].startsWith("<span")) {
                                                    if (k == 0) {
                                                        spanStartNum++;
                                                        noDataSpanStartNum++;
                                                    } else {
                                                        if (!split1[k - 1].endsWith("</span")) {//上一个不是以</span结尾 才需要加spanStartNum
                                                            spanStartNum++;
                                                            noDataSpanStartNum++;
                                                        }
                                                    }
                                                    if (split1[k + 1].startsWith("<span")) {//后面紧跟内层span时，保存外层span的样式
                                                        spanBeforeStrings.add(split1[k]);
                                                    }
                                                }
                                                //文字样式：1粗体 2删除线 3斜体 4下划线
                                                if (split1[k].endsWith("</span") && split1[k].length() > 6) {
                                                    // Only pieces longer than 6 characters reach here,
                                                    // that is, text followed by "</span". A bare
                                                    // "</span" goes to the outer-close branch below.
                                                    final String str2 = split1[k].substring(0, split1[k].indexOf("<"));
                                                    // The run's text is everything before the first "<",
                                                    // so 'Hi</span' gives "Hi".
                                                    SpannableString string = new SpannableString(str2);
                                                    String fontColor = "", font_size = "", bg_color = "";
                                                    int fSize = 0;
                                                    List<Integer> list2 = new ArrayList<>();
                                                    // The style comes from the previous piece, so the
                                                    // run must follow its opening tag. It is taken
                                                    // between that piece's first double quote (char 34)
                                                    // and its last ";", then split on ";".
                                                    // 'style="color:rgb(255,0,0);font-size:20px;"' gives
                                                    // "color:rgb(255,0,0)" and "font-size:20px".
                                                    String[] split2 = split1[k - 1].substring(split1[k - 1].indexOf(34) + 1, split1[k - 1].lastIndexOf(";")).split(";");
                                                    for (int k1 = 0; k1 < split2.length; k1++) {
                                                        // startsWith keeps "background-color" out of this
                                                        // branch. A colour without parentheses falls back to
                                                        // black, and rgb values go through rgbToHex.
                                                        if (split2[k1].startsWith("color")) {
                                                            if (split2[k1].contains("(")) {
                                                                String[] split3 = split2[k1].substring(split2[k1].indexOf("(") + 1, split2[k1].indexOf(")")).split(",");
                                                                fontColor = rgbToHex(split3[0], split3[1], split3[2]);
                                                            } else {
                                                                fontColor = "000000";
                                                            }
                                                        }
                                                        if (split2[k1].startsWith("background-color")) {
                                                            if (split2[k1].contains("(")) {
                                                                String[] split3 = split2[k1].substring(split2[k1].indexOf("(") + 1, split2[k1].indexOf(")")).split(",");
                                                                bg_color = rgbToHex(split3[0], split3[1], split3[2]);
                                                            } else {
                                                                bg_color = "ffffff";
                                                            }
                                                        }
                                                        // font-size is the integer between ":" and "px", so
                                                        // "font-size:20px" gives 20. A decimal size throws
                                                        // NumberFormatException.
                                                        if (split2[k1].contains("font-size")) {
                                                            font_size = split2[k1].substring(split2[k1].indexOf(":") + 1, split2[k1].indexOf("px"));
                                                            fSize = Integer.parseInt(font_size);
                                                        }
                                                        // data collects every style seen into its style
                                                        // list, while list2 keeps this run's styles so each
                                                        // one becomes a span on this run.
                                                        if (split2[k1].equals("font-weight:bold")) {
                                                            list2.add(1);
                                                            data.setTextType(1);
                                                        }
                                                        if (split2[k1].equals("font-style:italic")) {
                                                            list2.add(3);
                                                            data.setTextType(3);
                                                        }
                                                        // Both underline and line-through can appear in one
                                                        // declaration, and each adds its own code.
                                                        if (split2[k1].contains("text-decoration")) {
                                                            String[] split3 = split2[k1].split(":");
                                                            if (split3[1].contains("underline")) {
                                                                list2.add(4);
                                                                data.setTextType(4);
                                                            }
                                                            if (split3[1].contains("line-through")) {
                                                                list2.add(2);
                                                                data.setTextType(2);
                                                            }
                                                        }
                                                    }
                                                    // Spans cover the whole run with
                                                    // SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at the
                                                    // run's end would take the same style.
                                                    if (!fontColor.equals("") && fontColor.length() > 0) {
                                                        data.setTextColor("#" + fontColor);
                                                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#" + fontColor)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                    }
                                                    if (!bg_color.equals("")) {
                                                        data.setTextBgColor("#" + bg_color);
                                                        string.setSpan(new BackgroundColorSpan(Color.parseColor("#" + bg_color)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                    }
                                                    // A size of 0 means none was found. AbsoluteSizeSpan
                                                    // built this way takes pixels.
                                                    if (fSize != 0) {
                                                        data.setTextSize(fSize);
                                                        string.setSpan(new AbsoluteSizeSpan(fSize), 0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                    }
                                                    for (int k2 = 0; k2 < list2.size(); k2++) {
                                                        switch (list2.get(k2)) {
                                                            case 1:
                                                                string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                break;
                                                            case 2:
                                                                string.setSpan(new StrikethroughSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                break;
                                                            case 3:
                                                                string.setSpan(new StyleSpan(Typeface.ITALIC), 0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                break;
                                                            case 4:
                                                                string.setSpan(new UnderlineSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                break;
                                                        }
                                                    }
                                                    // Each run keeps its length and the depth it was
                                                    // read at. The outer-close branch uses that depth to
                                                    // find the runs it encloses.
                                                    stringArrayList.add(string);
                                                    SpanLengthList.add(str2.length());
                                                    list.add(spanStartNum);
                                                    noDataSpanStartNum -= 1;
                                                } else if (split1[k].endsWith("</span")) {
                                                    //外层span闭合：用它的样式重设其内部各文字段
                                                    String spanString = spanBeforeStrings.get(spanStartNum - 1);
                                                    String fontColor = "";
                                                    List<Integer> list2 = new ArrayList<>();
                                                    // The same style split as for a text run, applied to
                                                    // the saved outer tag.
                                                    String[] split2 = spanString.substring(spanString.indexOf(34) + 1, spanString.lastIndexOf(";")).split(";");
                                                    int fSize = 0;
                                                    String bg_color = "";
                                                    for (int k1 = 0; k1 < split2.length; k1++) {
                                                        if (split2[k1].startsWith("color")) {
                                                            if (split2[k1].contains("(")) {
                                                                String[] split3 = split2[k1].substring(split2[k1].indexOf("(") + 1, split2[k1].indexOf(")")).split(",");
                                                                fontColor = rgbToHex(split3[0], split3[1], split3[2]);
                                                            } else {
                                                                fontColor = "000000";
                                                            }
                                                        }
                                                        if (split2[k1].startsWith("background-color")) {
                                                            if (split2[k1].contains("(")) {
                                                                String[] split3 = split2[k1].substring(split2[k1].indexOf("(") + 1, split2[k1].indexOf(")")).split(",");
                                                                bg_color = rgbToHex(split3[0], split3[1], split3[2]);
                                                            } else {
                                                                bg_color = "ffffff";
                                                            }
                                                        }
                                                        if (split2[k1].contains("font-size")) {
                                                            fSize = Integer.parseInt(split2[k1].substring(split2[k1].indexOf(":") + 1, split2[k1].indexOf("px")));
                                                        }
                                                        if (split2[k1].equals("font-weight:bold")) {
                                                            data.setTextType(1);
                                                            list2.add(1);
                                                        }
                                                        if (split2[k1].equals("font-style:italic")) {
                                                            data.setTextType(3);
                                                            list2.add(3);
                                                        }
                                                        // Unlike the run branch, which accepts any
                                                        // "text-decoration" declaration, only
                                                        // "text-decoration-line" is read here.
                                                        if (split2[k1].contains("text-decoration-line")) {
                                                            String[] split3 = split2[k1].split(":");
                                                            if (split3[1].contains("underline")) {
                                                                data.setTextType(4);
                                                                list2.add(4);
                                                            }
                                                            if (split3[1].contains("line-through")) {
                                                                data.setTextType(2);
                                                                list2.add(2);
                                                            }
                                                        }
                                                    }
                                                    // Every run read at this depth or deeper is rebuilt
                                                    // from its plain text. Its own spans are dropped and
                                                    // replaced by the outer span's style.
                                                    for (int m = 0; m < stringArrayList.size(); m++) {
                                                        if (list.get(m) == spanStartNum || list.get(m) > spanStartNum) {
                                                            SpannableString ss = new SpannableString(stringArrayList.get(m).toString());
                                                            if (!fontColor.equals("") && fontColor.length() > 0) {
                                                                data.setTextColor("#" + fontColor);
                                                                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#" + fontColor)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                            }
                                                            if (!bg_color.equals("")) {
                                                                data.setTextBgColor("#" + bg_color);
                                                                ss.setSpan(new BackgroundColorSpan(Color.parseColor("#" + bg_color)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                            }
                                                            if (fSize != 0) {
                                                                data.setTextSize(fSize);
                                                                ss.setSpan(new AbsoluteSizeSpan(fSize), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                            }
                                                            for (int n = 0; n < list2.size(); n++) {
                                                                switch (list2.get(n)) {
                                                                    case 1:
                                                                        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                        break;
                                                                    case 2:
                                                                        ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                        break;
                                                                    case 3:
                                                                        ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                        break;
                                                                    case 4:
                                                                        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                        break;
                                                                }
                                                            }
                                                            stringArrayList.set(m, ss);
                                                        }
                                                    }
                                                    // Closing the outer span lowers the depth, so the
                                                    // runs that follow are matched against outer levels.
                                                    spanStartNum -= 1;
                                                    noDataSpanStartNum -= 1;
                                                }
                                            }
                                            // Runs from all blocks are gathered in order; no line
                                            // break is put between blocks.
                                            list1.addAll(stringArrayList);
                                        }
                                        // toString drops every span built above, so data receives
                                        // plain text. Colour, size and background reach data only
                                        // through the setter calls made while parsing.
                                        data.setText(joinSpans(list1).toString());
                                    }
                                    // The parsed style and text are attached before the component
                                    // takes its slot.
                                    iot.seteditData(data);
                                    views.set(zIndex - 1, iot);
                                    break;
                                case 4://图片
                                    // An image without properties is not built, and its null slot
                                    // stays.
                                    if (propertyObject != null) {
                                        int imgZIndex = cssObject.getInt("zIndex");
                                        // The image source is imgprefix followed by the stored
                                        // src.
                                        String s = courseWare.imgprefix.concat(propertyObject.getString("src"));
                                        // viewType 0 marks an image component.
                                        ImageOrTextView iotv = new ImageOrTextView(this, 0, s, canvas, "normal", imgZIndex - 1, this, pageWidth, pageHeight);
                                        int w1 = cssObject.getInt("width"), h1 = cssObject.getInt("height");
                                        int w2 = (int) (w1 / 738f * pageWidth), h2 = (int) (h1 / 486f * pageHeight);
                                        iotv.setEtWidth(w2);
                                        iotv.setEtHeight(h2);
                                        String transf = cssObject.getString("transform");
                                        iotv.setRotateDegree(Float.parseFloat(transf.substring(transf.indexOf("(") + 1, transf.indexOf("d"))));
                                        int imgLeft = cssObject.getInt("left"), imgTop = cssObject.getInt("top");
                                        iotv.setleft(imgLeft);
                                        iotv.settop(imgTop);
                                        int l3 = (int) (imgLeft / 738f * pageWidth) - CommonUtils.dpToPx(this, 3);
                                        int t3 = (int) (imgTop / 486f * pageHeight) - CommonUtils.dpToPx(this, 30 + 3);
                                        iotv.setLeft1(l3);
                                        iotv.setTop1(t3);
                                        // The same centring offset as for text: the component's
                                        // position relative to where Gravity.CENTER would place
                                        // it.
                                        int dx = l3 - (pageWidth - (w2 + CommonUtils.dpToPx(this, 6))) / 2;
                                        int dy = t3 - (pageHeight - (h2 + CommonUtils.dpToPx(this, 30 + 6))) / 2;
                                        iotv.setMoveXDis(dx);
                                        iotv.setMoveYDis(dy);
                                        views.set(imgZIndex - 1, iotv);
                                    }
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException stops this page's remaining elements, but the components
                    // already built are still moved into the page below.
                    e.printStackTrace();
                }
                // items are appended to, not replaced. views is cleared so the next page starts
                // empty.
                page.items.addAll(views);
                views.clear();
            }
            // Display starts on the first page.
            currentPage = 1;

            // The background view is added under the components only when Glide delivers the
            // bitmap, and the page's selected flag is set at that moment. addImage reads that flag
            // to replace a background instead of adding one.
            if (pages.get(currentPage - 1).title != null && !pages.get(currentPage - 1).title.equals("")) {
                bgImage = new ImageView(this);
                final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lineLayoutParams.width = pageWidth;
                lineLayoutParams.height = pageHeight;
                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(this).load(pages.get(currentPage - 1).title).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        bgImage.setImageBitmap(resource);
                        canvas.addView(bgImage, 0, lineLayoutParams);
                        pages.get(currentPage - 1).selected = true;
                    }
                });
                // bgPath is set at once, before the image has loaded, so a save or page change in
                // between still keeps the background.
                bgPath = pages.get(currentPage - 1).title;
            }
            // The first page's components are moved into views and attached to the canvas in list
            // order.
            if (pages.get(currentPage - 1).items.size() != 0) {
                views.addAll(pages.get(currentPage - 1).items);
                for (int k = 0; k < views.size(); k++) {
                    final ImageOrTextView item = views.get(k);
                    // A null slot means some element did not fill its layer. A toast is shown and
                    // the remaining components are not attached.
                    if (item == null) {
                        Toast.makeText(this, "课件数据有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final RelativeLayout layoutView = item.layoutView();
                    // A view can have only one parent, so any earlier parent is detached first.
                    if (layoutView.getParent() != null) {
                        ((FrameLayout) layoutView.getParent()).removeView(layoutView);
                    }
                    canvas.addView(layoutView);
                    // Text components fill in their text after their first layout pass. The
                    // isChildLoadFinished flag makes this happen once, although the listener stays
                    // registered.
                    if (item.getViewType() == 1) {
                        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!item.isChildLoadFinished()) {
                                    item.setTextData(item.getEditData());
                                    item.setChildLoadFinished(true);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Appends the runs in order into one builder; an empty list gives an empty builder. The break
     * on the last index ends the loop at the same point the loop condition would.
     */
    SpannableStringBuilder joinSpans(ArrayList<SpannableString> spannableStrings) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int l = 0; l < spannableStrings.size(); l++) {
            builder.append(spannableStrings.get(l));
            if (l == spannableStrings.size() - 1) {
                break;
            }
        }
        return builder;
    }

    //rgb(55, 50, 0)转换颜色
    String rgbToHex(String r, String g, String b) {
        // Each decimal channel becomes lowercase hex, and a single digit gets a leading zero, so
        // "55", "50", "0" give "373200". A channel string with spaces throws
        // NumberFormatException.
        String rs = Integer.toHexString(Integer.parseInt(r));
        String gs = Integer.toHexString(Integer.parseInt(g));
        String bs = Integer.toHexString(Integer.parseInt(b));
        return (rs.length() == 1 ? "0" + rs : rs) + (gs.length() == 1 ? "0" + gs : gs) + (bs.length() == 1 ? "0" + bs : bs);
    }

    /**
     * Below API 23 nothing happens. Otherwise each storage permission not yet granted is
     * collected, and any that remain are requested together with code 1000, which
     * onRequestPermissionsResult checks.
     */
    void requestPermissions() {
        mPermissionList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            //申请权限
            if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]),
                        1000);
            }

        }
    }

    /**
     * Replaces the image of the component at the given index in views. The index must be valid for
     * the shown page.
     */
    public void setImagePath(String path, int selectedIndex) {
        views.get(selectedIndex).setImgPath(path);
    }

    /**
     * type==1时设为背景图，type==0时添加图片组件
     */
    public void addImage(String imgPath, int type) {
        // For a background, if this page has already recorded one and the canvas's child 0 is an
        // ImageView, that view's image is swapped. Otherwise a new full-canvas view is created,
        // inserted at index 0 under the components, and the page is marked. If the page is marked
        // but child 0 is not an ImageView, nothing changes.
        if (type == 1) {//type==1表示是图片背景
            if (pages.get(currentPage - 1).selected) {
                //已经添加过背景
                if (canvas.getChildAt(0) != null && canvas.getChildAt(0) instanceof ImageView) {
                    ImageView bgImage = (ImageView) canvas.getChildAt(0);
                    bgImage.setImageBitmap(null);
                    // Paths starting with "http" load through Glide with a placeholder. Other
                    // paths are decoded from file on the calling thread.
                    if (imgPath.startsWith("http")) {
                        Glide.with(this).load(imgPath).placeholder(R.mipmap.ic_null).into(bgImage);
                    } else {
                        bgImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                    }
                    bgPath = imgPath;
                }
            } else {
                bgImage = new ImageView(this);
                final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The new background takes the canvas's current measured width and height.
                lineLayoutParams.width = canvas.getWidth();
                lineLayoutParams.height = canvas.getHeight();
                bgImage.setLayoutParams(lineLayoutParams);
                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                if (imgPath.startsWith("http")) {
                    Glide.with(this).load(imgPath).placeholder(R.mipmap.ic_null).into(bgImage);
                } else {
                    bgImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                }
                bgPath = imgPath;
                canvas.addView(bgImage, 0);
                pages.get(currentPage - 1).selected = true;
            }
        } else if (type == 0) {
            // The previously selected component goes back to normal before the new one becomes the
            // editing one.
            if (views.size() > 0) {
                if (selectedIndex >= 0) {
                    views.get(selectedIndex).setStatus("normal");
                }
            }
            // The new component's layer is its position at the end of views; both branches of the
            // conditional give views.size().
            ImageOrTextView imageOrTextView = new ImageOrTextView(this, 0, imgPath, canvas, "editing",
                    views.size() == 0 ? 0 : views.size(), this, pageWidth, pageHeight);
            views.add(imageOrTextView);
            selectedIndex = views.size() - 1;
            RelativeLayout layout = imageOrTextView.layoutView();
            final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Centred placement matches the centre that loadPages measures move distances from.
            lineLayoutParams.gravity = Gravity.CENTER;
            canvas.addView(layout, lineLayoutParams);
            if (hideContainer.getChildCount() > 0) {
                hideContainer.removeAllViews();
            }
            // A fresh image panel is built for the new component and replaces editPanel, and
            // lastType records that an image panel is open.
            editPanel = new EditControlView(this, 0, views.size() - 1, views, canvas);
            editPanelView = editPanel.getLayout();
            hideContainer.addView(editPanelView);
            lastType = 0;
            if (lockLayout.getVisibility() == View.INVISIBLE) {
                lockLayout.setVisibility(View.VISIBLE);
                lockIcon.setImageResource(R.mipmap.lock_not);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A toast appears for each denied permission that the system would still explain. A denial
        // with no rationale shows no message.
        if (requestCode == 1000) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    Toast.makeText(this, "权限未申请", Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Canvas height is the screen height minus 80dp, and width is 1.5 times that. At density 3 on
     * a screen 1080 pixels high, height is 1080 - 240 = 840 and width is 1260. loadPages runs last
     * because it scales every element against these sizes.
     */
    void layoutCanvas() {
        int screenHeight = CommonUtils.getScreenHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvas.getLayoutParams();
        params.height = screenHeight - CommonUtils.dpToPx(this, 80);
        params.width = params.height * 3 / 2;
        canvas.setLayoutParams(params);
        pageHeight = params.height;
        pageWidth = params.width;
        loadPages();
    }

    /**
     * Animates the canvas from the shrunk ratio back to full size, pivoting at the top. The ratio
     * uses pageWidth and pageHeight, which equal expandedWidth and expandedHeight because both
     * widths are 1.5 times the same height. Resetting expandedHeight makes the next panel start
     * from pageHeight.
     */
    public void collapseCanvas() {
        if (hideContainer.getChildCount() > 0) {
            hideContainer.removeAllViews();
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(canvas, "scaleX", shrinkWidth * 1.0f / pageWidth, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(canvas, "scaleY", shrinkHeight * 1.0f / pageHeight, 1.0f);
        canvas.setPivotX(shrinkWidth / 2);
        canvas.setPivotY(0);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(230);
        animSet.play(scaleX).with(scaleY);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.start();
        topBar.setVisibility(View.VISIBLE);
        expandedHeight = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            // Save first lets each component update its stored position, then writes the shown
            // page back into its entry and passes the whole pages list to PageUploader. Every
            // other entry holds whatever was written when it was last left.
            case R.id.ll_save:
                Toast.makeText(this, "开始更新", Toast.LENGTH_SHORT).show();
                for (int i = 0; i < views.size(); i++) {
                    views.get(i).updatePosition();
                }
                if (pages.get(currentPage - 1).items.size() > 0) {
                    pages.get(currentPage - 1).items.clear();
                }
                pages.get(currentPage - 1).items.addAll(views);
                pages.get(currentPage - 1).title = bgPath;
                pages.get(currentPage - 1).index = currentPage;
                new PageUploader(this, pages).start();
                break;
            case R.id.img_last:
                previousPage();
                break;
            // Tapping the empty canvas closes the open panel, but collapsePanel acts only while a
            // component is selected.
            case R.id.rel_center:
                collapsePanel();
                break;
            case R.id.img_next:
                nextPage();
                break;
            // Toggles the selected component between locked (1) and unlocked (0). selectedIndex
            // must point at a component in views.
            case R.id.rel_lock:
                if (views.get(selectedIndex).getLockState() != 1) {
                    views.get(selectedIndex).setlock(1);
                    lockIcon.setImageResource(R.mipmap.lock_yes);
                } else {
                    views.get(selectedIndex).setlock(0);
                    lockIcon.setImageResource(R.mipmap.lock_not);
                }
                break;
            case R.id.rel_source:
                // Opening or closing a tab first drops the component selection and hides the lock
                // toggle.
                deselectView();
                // A second tap closes the material tab. Otherwise the other tab's highlight is
                // cleared and the canvas shrinks by 140dp of height: pageHeight 840 at density 3
                // gives 420, a scale of 0.5.
                if (currentTab == 1) {
                    currentTab = 0;
                    sourceText.setTextColor(getResources().getColor(R.color.white));
                    sourceIcon.setImageResource(R.mipmap.source_sc);
                    collapseCanvas();
                } else {
                    updateTabHighlight(R.id.rel_source, currentTab);
                    if (hideContainer.getChildCount() > 0) {
                        hideContainer.removeAllViews();
                    }
                    topBar.setVisibility(View.GONE);
                    // expandedHeight is 0 after a collapse, so opening takes pageHeight; it keeps
                    // its value while a tab stays open.
                    if (expandedHeight == 0) {
                        expandedHeight = pageHeight;
                    }
                    shrinkHeight = pageHeight - CommonUtils.dpToPx(this, 70 + 70);
                    expandedWidth = expandedHeight * 3 / 2;
                    shrinkWidth = shrinkHeight * 3 / 2;
                    currentTab = 1;
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(canvas, "scaleX", 1.0f, shrinkWidth * 1.0f / expandedWidth);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(canvas, "scaleY", 1.0f, shrinkHeight * 1.0f / expandedHeight);
                    canvas.setPivotX(expandedWidth / 2);
                    canvas.setPivotY(0);
                    final AnimatorSet animSet = new AnimatorSet();
                    animSet.setDuration(230);
                    animSet.play(scaleX).with(scaleY);
                    animSet.setInterpolator(new LinearInterpolator());
                    animSet.start();
                    // The listener is added after start and still catches the end, because the 230
                    // ms animation finishes on later frames.
                    animSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A new material panel is inflated and handed to a new MaterialBrowser
                            // each time the shrink animation ends.
                            storehousePanel = (LinearLayout) inflater.inflate(R.layout.source_storehouse, null);
                            hideContainer.addView(storehousePanel);
                            MaterialBrowser browser = new MaterialBrowser(CourseMainActivity.this, storehousePanel, CourseMainActivity.this);
                            browser.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                break;
            case R.id.rel_set:
                deselectView();
                // The settings tab has three ways to open. With a panel showing and no tab open,
                // the settings panel is swapped in without animating. With another tab's panel
                // showing, the canvas animates again from full scale. With nothing showing, it
                // shrinks and the panel is attached when the animation ends.
                if (currentTab == 2) {
                    currentTab = 0;
                    pageText.setTextColor(getResources().getColor(R.color.white));
                    pageText.setBackgroundResource(R.drawable.round_whitestroke);
                    setIcon.setImageResource(R.mipmap.set_whitestroke);
                    collapseCanvas();
                } else {
                    updateTabHighlight(R.id.rel_set, currentTab);
                    if (hideContainer.getChildCount() > 0) {
                        hideContainer.removeAllViews();
                        if (currentTab == 0) {
                            hideContainer.addView(centerSetPanel);
                            currentTab = 2;
                        } else {
                            currentTab = 2;
                            topBar.setVisibility(View.GONE);
                            if (expandedHeight == 0) {
                                expandedHeight = pageHeight;
                            }
                            // Settings and add shrink the canvas by 55dp of height: pageHeight 840
                            // at density 3 gives 675, a scale of about 0.80.
                            shrinkHeight = expandedHeight - CommonUtils.dpToPx(this, 55);
                            expandedWidth = expandedHeight * 3 / 2;
                            shrinkWidth = shrinkHeight * 3 / 2;
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(canvas, "scaleX", 1.0f, shrinkWidth * 1.0f / expandedWidth);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(canvas, "scaleY", 1.0f, shrinkHeight * 1.0f / expandedHeight);
                            canvas.setPivotX(expandedWidth / 2);
                            canvas.setPivotY(0);
                            final AnimatorSet animSet = new AnimatorSet();
                            animSet.setDuration(230);
                            animSet.play(scaleX).with(scaleY);
                            animSet.setInterpolator(new LinearInterpolator());
                            animSet.start();
                            animSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    hideContainer.addView(centerSetPanel);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }
                    } else {
                        currentTab = 2;
                        topBar.setVisibility(View.GONE);
                        if (expandedHeight == 0) {
                            expandedHeight = pageHeight;
                        }
                        shrinkHeight = expandedHeight - CommonUtils.dpToPx(this, 55);
                        expandedWidth = expandedHeight * 3 / 2;
                        shrinkWidth = shrinkHeight * 3 / 2;
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(canvas, "scaleX", 1.0f, shrinkWidth * 1.0f / expandedWidth);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(canvas, "scaleY", 1.0f, shrinkHeight * 1.0f / expandedHeight);
                        canvas.setPivotX(expandedWidth / 2);
                        canvas.setPivotY(0);
                        final AnimatorSet animSet = new AnimatorSet();
                        animSet.setDuration(230);
                        animSet.play(scaleX).with(scaleY);
                        animSet.setInterpolator(new LinearInterpolator());
                        animSet.start();
                        animSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hideContainer.addView(centerSetPanel);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                }
                break;
            case R.id.rel_add:
                deselectView();
                if (currentTab == 3) {
                    currentTab = 0;
                    addText.setTextColor(getResources().getColor(R.color.white));
                    addIcon.setImageResource(R.mipmap.add_white);
                    collapseCanvas();
                } else {
                    // The add tab follows the same toggle and 55dp shrink as settings, and
                    // attaches the add panel once the animation ends.
                    updateTabHighlight(R.id.rel_add, currentTab);
                    if (hideContainer.getChildCount() > 0) {
                        hideContainer.removeAllViews();
                    }
                    currentTab = 3;
                    topBar.setVisibility(View.GONE);
                    if (expandedHeight == 0) {
                        expandedHeight = pageHeight;
                    }
                    shrinkHeight = expandedHeight - CommonUtils.dpToPx(this, 55);
                    expandedWidth = expandedHeight * 3 / 2;
                    shrinkWidth = shrinkHeight * 3 / 2;
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(canvas, "scaleX", 1.0f, shrinkWidth * 1.0f / expandedWidth);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(canvas, "scaleY", 1.0f, shrinkHeight * 1.0f / expandedHeight);
                    canvas.setPivotX(expandedWidth / 2);
                    canvas.setPivotY(0);
                    final AnimatorSet animSet = new AnimatorSet();
                    animSet.setDuration(230);
                    animSet.play(scaleX).with(scaleY);
                    animSet.setInterpolator(new LinearInterpolator());
                    animSet.start();
                    animSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideContainer.addView(addPanel);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                break;
            case R.id.rel_addphoto:
                // Photos are picked in PhotoMainActivity. This button sends type 0 and the
                // background button sends type 1.
                Intent intent1 = new Intent(this, PhotoMainActivity.class);
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case R.id.rel_addtext:
                // Adds an empty text component, as addImage does for images. It also returns every
                // earlier component to normal and opens a new text panel.
                if (views.size() > 0) {
                    if (selectedIndex >= 0) {
                        views.get(selectedIndex).setStatus("normal");
                    }
                }
                ImageOrTextView imageOrTextView = new ImageOrTextView(this, 1, null,
                        canvas, "editing", views.size() == 0 ? 0 : views.size(), this, pageWidth, pageHeight);
                views.add(imageOrTextView);
                selectedIndex = views.size() - 1;
                for (int i = 0; i < selectedIndex; i++) {
                    views.get(i).setStatus("normal");
                }
                RelativeLayout layout = imageOrTextView.layoutView();
                final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lineLayoutParams.gravity = Gravity.CENTER;
                canvas.addView(layout, lineLayoutParams);
                if (hideContainer.getChildCount() > 0) {
                    hideContainer.removeAllViews();
                }
                textPanel = new EditControlView(this, 1, views.size() - 1, views, canvas);
                textPanelView = textPanel.getLayout();
                hideContainer.addView(textPanelView);
                lastType = 1;
                if (lockLayout.getVisibility() == View.INVISIBLE) {
                    lockLayout.setVisibility(View.VISIBLE);
                    lockIcon.setImageResource(R.mipmap.lock_not);
                }
                break;
            case R.id.rel_addbg:
                Intent intent2 = new Intent(this, PhotoMainActivity.class);
                intent2.putExtra("type", 1);
                startActivity(intent2);
                break;
            case R.id.rel_addblank:
                // pages grows at once, while courseWare.infos and pageCount grow only after the
                // server reports success in addPageRemote.
                pages.add(new PageContent());
                addPageRemote();
                break;
            case R.id.rel_deletecurrent:
                // The last remaining page cannot be deleted. The check uses infos, which
                // deletePageRemote shrinks together with pages.
                if (courseWare.infos.size() == 1) {
                    StoreUtils.showToast(instance, "最后一页不能删除！");
                    return;
                }
                // The entry, and inside deletePageRemote its record, are removed at the old
                // currentPage. The view then steps back one page unless it was on the first. On
                // page 3 of 3 the result shows page 2 of 2; on page 1 of 3 it stays on page 1,
                // which is now the former second page.
                pages.remove(currentPage - 1);
                deletePageRemote();
                if (currentPage > 1) {
                    currentPage--;
                }
                canvas.removeAllViews();
                pageText.setText(currentPage + "/" + pages.size());
                // The deleted page's components are dropped without being written back. The new
                // current page is then drawn from its entry.
                views.clear();
                bgPath = null;
                if (pages.get(currentPage - 1).title != null && !pages.get(currentPage - 1).title.equals("")) {
                    // Reuses the bgImage view, creating it if none exists yet, and loads the new
                    // page's background into it.
                    ensureBgImage();
                    loadImageInto(bgImage, pages.get(currentPage - 1).title);
                    bgPath = pages.get(currentPage - 1).title;
                    canvas.addView(bgImage, 0);
                }
                if (pages.get(currentPage - 1).items.size() != 0) {
                    views.addAll(pages.get(currentPage - 1).items);
                    for (int j = 0; j < views.size(); j++) {
                        // Components reuse the layout params they had when they were last
                        // attached.
                        RelativeLayout l = views.get(j).layoutView();
                        FrameLayout.LayoutParams linelp = (FrameLayout.LayoutParams) l.getLayoutParams();
                        canvas.addView(l, linelp);
                    }
                }
                break;
            case R.id.rel_copycurrent:
                // Inserts the same PageContent object after the current one, so both positions
                // share items and background. No record is added to courseWare.infos, no server
                // call is made, and the label keeps the current page number.
                pages.add(currentPage, pages.get(currentPage - 1));
                pageText.setText(currentPage + "/" + pages.size());
                pageCount += 1;
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rel_movetolast:
                //当前页前移
                deselectView();
                // Nothing moves on the first page. The shown page is written back only if it has
                // components, and is then swapped with the previous entry. currentPage does not
                // change, so the canvas now shows the neighbour that moved into this position.
                if (currentPage != 1) {
                    if (views.size() != 0) {
                        pages.get(currentPage - 1).items.clear();
                        pages.get(currentPage - 1).items.addAll(views);
                        pages.get(currentPage - 1).title = bgPath;
                        pages.get(currentPage - 1).index = currentPage;
                    }
                    Collections.swap(pages, currentPage - 1, currentPage - 2);
                    canvas.removeAllViews();
                    views.clear();
                    bgPath = null;
                    if (pages.get(currentPage - 1).title != null && !pages.get(currentPage - 1).title.equals("")) {
                        ensureBgImage();
                        loadImageInto(bgImage, pages.get(currentPage - 1).title);
                        bgPath = pages.get(currentPage - 1).title;
                        canvas.addView(bgImage, 0);
                    }
                    if (pages.get(currentPage - 1).items.size() != 0) {
                        views.addAll(pages.get(currentPage - 1).items);
                        for (int j = 0; j < views.size(); j++) {
                            RelativeLayout layout1 = views.get(j).layoutView();
                            if (layout1.getParent() != null) {
                                ((FrameLayout) layout1.getParent()).removeView(layout1);
                            }
                            FrameLayout.LayoutParams linelp = (FrameLayout.LayoutParams) layout1.getLayoutParams();
                            canvas.addView(layout1, linelp);
                        }
                    }
                }
                break;
            case R.id.rel_movetonext:
                //当前页后移
                deselectView();
                // The same as moving back, but swapping with the next entry; nothing moves on the
                // last page.
                if (currentPage != pages.size()) {
                    if (views.size() != 0) {
                        pages.get(currentPage - 1).items.clear();
                        pages.get(currentPage - 1).items.addAll(views);
                        pages.get(currentPage - 1).title = bgPath;
                        pages.get(currentPage - 1).index = currentPage;
                    }
                    Collections.swap(pages, currentPage - 1, currentPage);
                    canvas.removeAllViews();
                    views.clear();
                    bgPath = null;
                    if (pages.get(currentPage - 1).title != null && !pages.get(currentPage - 1).title.equals("")) {
                        ensureBgImage();
                        loadImageInto(bgImage, pages.get(currentPage - 1).title);
                        bgPath = pages.get(currentPage - 1).title;
                        canvas.addView(bgImage, 0);
                    }
                    if (pages.get(currentPage - 1).items.size() != 0) {
                        views.addAll(pages.get(currentPage - 1).items);
                        for (int j = 0; j < views.size(); j++) {
                            RelativeLayout l = views.get(j).layoutView();
                            if (l.getParent() != null) {
                                ((FrameLayout) l.getParent()).removeView(l);
                            }
                            FrameLayout.LayoutParams linelp = (FrameLayout.LayoutParams) l.getLayoutParams();
                            canvas.addView(l, linelp);
                        }
                    }
                }
                break;
        }
        // After any click, a remaining selection keeps the lock toggle visible.
        if (selectedIndex != -1) {
            lockLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves forward one page unless on the last. Components of the page being left stop moving,
     * store their positions, and are written back with the background. The canvas is then cleared,
     * and the next entry's background and components are attached with moving enabled.
     */
    void nextPage() {
        // collapsePanel acts only while a component is selected, closing its edit panel before the
        // page changes.
        collapsePanel();
        if (currentPage < pages.size()) {
            focusIndex = -1;
            for (int i = 0; i < views.size(); i++) {
                views.get(i).updatePosition();
                views.get(i).setNeedMove(false);
            }
            if (pages.get(currentPage - 1).items.size() > 0) {
                pages.get(currentPage - 1).items.clear();
            }
            pages.get(currentPage - 1).items.addAll(views);
            pages.get(currentPage - 1).title = bgPath;
            pages.get(currentPage - 1).index = currentPage;
            canvas.removeAllViews();
            views.clear();
            // bgPath becomes empty rather than null, so a page without a background is written
            // back later with an empty title.
            bgPath = "";
            pageText.setText(currentPage + 1 + "/" + pages.size());
            currentPage += 1;
            if (pages.get(currentPage - 1).title != null && !pages.get(currentPage - 1).title.equals("")) {
                // A new background view sized to the page is created on each change. For http
                // paths the image arrives later.
                bgImage = new ImageView(this);
                final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lineLayoutParams.width = pageWidth;
                lineLayoutParams.height = pageHeight;
                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                loadImageInto(bgImage, pages.get(currentPage - 1).title);
                bgPath = pages.get(currentPage - 1).title;
                canvas.addView(bgImage, 0, lineLayoutParams);
            }
            if (pages.get(currentPage - 1).items.size() != 0) {
                views.addAll(pages.get(currentPage - 1).items);
                for (int j = 0; j < views.size(); j++) {
                    final ImageOrTextView item = views.get(j);
                    // A NullPointerException from layoutView leaves l null and is only logged.
                    RelativeLayout l = null;
                    try {
                        l = item.layoutView();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (l != null && l.getParent() != null) {
                        ((FrameLayout) l.getParent()).removeView(l);
                    }
                    // If adding with the stored params throws a NullPointerException, the view is
                    // added again without params.
                    try {
                        FrameLayout.LayoutParams linelp = (FrameLayout.LayoutParams) l.getLayoutParams();
                        canvas.addView(l, linelp);
                    } catch (NullPointerException e) {
                        canvas.addView(l);
                    }
                    item.setNeedMove(true);
                    if (item.getViewType() == 1) {
                        l.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!item.isChildLoadFinished()) {
                                    item.setTextData(item.getEditData());
                                    item.setChildLoadFinished(true);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Saves and redraws the page on screen, so edits such as applyEditData show up. The paired
     * page-number changes cancel out and leave currentPage unchanged.
     */
    void refreshPage() {
        // Works only when currentPage is the last page or earlier; past the end it does nothing.
        // Unlike nextPage and previousPage, it neither calls collapsePanel nor changes
        // setNeedMove. Each redraw registers a new layout listener on every text component.
        if (currentPage == pages.size()) {
            if (currentPage >= 1) {
                for (int i = 0; i < views.size(); i++) {
                    views.get(i).updatePosition();
                }
                focusIndex = -1;
                if (pages.get(currentPage - 1).items.size() > 0) {
                    pages.get(currentPage - 1).items.clear();
                }
                pages.get(currentPage - 1).items.addAll(views);
                pages.get(currentPage - 1).title = bgPath;
                pages.get(currentPage - 1).index = currentPage;
                canvas.removeAllViews();
                views.clear();
                bgPath = "";
                pageText.setText(currentPage - 1 + "/" + pages.size());
                currentPage -= 1;
                pageText.setText(currentPage + 1 + "/" + pages.size());
                currentPage += 1;
                if (pages.get(currentPage - 1).title != null && !pages.get(currentPage - 1).title.equals("")) {
                    bgImage = new ImageView(this);
                    final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lineLayoutParams.width = pageWidth;
                    lineLayoutParams.height = pageHeight;
                    bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    loadImageInto(bgImage, pages.get(currentPage - 1).title);
                    bgPath = pages.get(currentPage - 1).title;
                    canvas.addView(bgImage, 0, lineLayoutParams);
                }
                if (pages.get(currentPage - 1).items.size() != 0) {
                    views.addAll(pages.get(currentPage - 1).items);
                    for (int j = 0; j < views.size(); j++) {
                        final ImageOrTextView item = views.get(j);
                        RelativeLayout layout = null;
                        try {
                            layout = item.layoutView();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (layout.getParent() != null) {
                            ((FrameLayout) layout.getParent()).removeView(layout);
                        }
                        try {
                            FrameLayout.LayoutParams linelp = (FrameLayout.LayoutParams) layout.getLayoutParams();
                            canvas.addView(layout, linelp);
                        } catch (NullPointerException e) {
                            canvas.addView(layout);
                        }
                        if (item.getViewType() == 1) {
                            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (!item.isChildLoadFinished()) {
                                        item.setTextData(item.getEditData());
                                        item.setChildLoadFinished(true);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } else if (currentPage < pages.size()) {
            focusIndex = -1;
            for (int i = 0; i < views.size(); i++) {
                views.get(i).updatePosition();
            }
            if (pages.get(currentPage - 1).items.size() > 0) {
                pages.get(currentPage - 1).items.clear();
            }
            pages.get(currentPage - 1).items.addAll(views);
            pages.get(currentPage - 1).title = bgPath;
            pages.get(currentPage - 1).index = currentPage;
            canvas.removeAllViews();
            views.clear();
            bgPath = "";
            pageText.setText(currentPage + 1 + "/" + pages.size());
            currentPage += 1;
            pageText.setText(currentPage - 1 + "/" + pages.size());
            currentPage -= 1;
            if (pages.get(currentPage - 1).title != null && !pages.get(currentPage - 1).title.equals("")) {
                bgImage = new ImageView(this);
                final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lineLayoutParams.width = pageWidth;
                lineLayoutParams.height = pageHeight;
                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                loadImageInto(bgImage, pages.get(currentPage - 1).title);
                bgPath = pages.get(currentPage - 1).title;
                canvas.addView(bgImage, 0, lineLayoutParams);
            }
            if (pages.get(currentPage - 1).items.size() != 0) {
                views.addAll(pages.get(currentPage - 1).items);
                for (int j = 0; j < views.size(); j++) {
                    final ImageOrTextView item = views.get(j);
                    final RelativeLayout layout = item.layoutView();
                    if (layout.getParent() != null) {
                        ((FrameLayout) layout.getParent()).removeView(layout);
                    }
                    try {
                        FrameLayout.LayoutParams linelp = (FrameLayout.LayoutParams) layout.getLayoutParams();
                        canvas.addView(layout, linelp);
                    } catch (NullPointerException e) {
                        canvas.addView(layout);
                    }
                    if (item.getViewType() == 1) {
                        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!item.isChildLoadFinished()) {
                                    item.setTextData(item.getEditData());
                                    item.setChildLoadFinished(true);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The mirror of nextPage: it moves back one page and does nothing on the first page.
     */
    void previousPage() {
        collapsePanel();
        if (currentPage > 1) {
            for (int i = 0; i < views.size(); i++) {
                views.get(i).updatePosition();
                views.get(i).setNeedMove(false);
            }
            focusIndex = -1;
            if (pages.get(currentPage - 1).items.size() > 0) {
                pages.get(currentPage - 1).items.clear();
            }
            pages.get(currentPage - 1).items.addAll(views);
            pages.get(currentPage - 1).title = bgPath;
            pages.get(currentPage - 1).index = currentPage;
            canvas.removeAllViews();
            views.clear();
            bgPath = "";
            pageText.setText(currentPage - 1 + "/" + pages.size());
            currentPage -= 1;
            if (pages.get(currentPage - 1).title != null && !pages.get(currentPage - 1).title.equals("")) {
                bgImage = new ImageView(this);
                final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lineLayoutParams.width = pageWidth;
                lineLayoutParams.height = pageHeight;
                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                loadImageInto(bgImage, pages.get(currentPage - 1).title);
                bgPath = pages.get(currentPage - 1).title;
                canvas.addView(bgImage, 0, lineLayoutParams);
            }
            if (pages.get(currentPage - 1).items.size() != 0) {
                views.addAll(pages.get(currentPage - 1).items);
                for (int j = 0; j < views.size(); j++) {
                    final ImageOrTextView item = views.get(j);
                    RelativeLayout l = item.layoutView();
                    if (l.getParent() != null) {
                        ((FrameLayout) l.getParent()).removeView(l);
                    }
                    try {
                        FrameLayout.LayoutParams linelp = (FrameLayout.LayoutParams) l.getLayoutParams();
                        canvas.addView(l, linelp);
                    } catch (NullPointerException e) {
                        canvas.addView(l);
                    }
                    item.setNeedMove(true);
                    if (item.getViewType() == 1) {
                        l.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!item.isChildLoadFinished()) {
                                    item.setTextData(item.getEditData());
                                    item.setChildLoadFinished(true);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Creates the background view sized to the page when none exists yet.
     */
    private void ensureBgImage() {
        // Only the first call creates the view, and later delete and move redraws reuse it.
        // canvas.addView(bgImage, 0) then uses the params already on the view.
        if (bgImage == null) {
            bgImage = new ImageView(this);
            bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            bgImage.setLayoutParams(new FrameLayout.LayoutParams(pageWidth, pageHeight));
        }
    }

    /**
     * Loads a page background. For http paths Glide sets the bitmap when it is ready, so the view
     * stays empty until then. Other paths are decoded synchronously, and a file that cannot be
     * decoded gives a null bitmap that clears the view. path must not be null.
     */
    void loadImageInto(final ImageView imageView, String path) {
        if (path.startsWith("http")) {
            Glide.with(this).load(path).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    imageView.setImageBitmap(resource);
                }
            });
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /**
     * Writes back the shown page, clears the canvas and views, and sets currentPage to pageCount
     * with a matching label. It attaches nothing for the new page, so the canvas stays empty until
     * the next page change. It acts only when the shown page is not the last entry of pages.
     */
    void goToLastPage() {
        collapsePanel();
        if (currentPage < pages.size()) {
            focusIndex = -1;
            for (int i = 0; i < views.size(); i++) {
                views.get(i).updatePosition();
                views.get(i).setNeedMove(false);
            }
            if (pages.get(currentPage - 1).items.size() > 0) {
                pages.get(currentPage - 1).items.clear();
            }
            pages.get(currentPage - 1).items.addAll(views);
            pages.get(currentPage - 1).title = bgPath;
            pages.get(currentPage - 1).index = currentPage;
            canvas.removeAllViews();
            views.clear();
            bgPath = "";
            pageText.setText(pageCount + "/" + pages.size());
            currentPage = pageCount;
        }
    }

    /**
     * Acts only when a component is selected. It deselects it, empties hideContainer, scales the
     * canvas back up and turns the icon of the tab in currentTab white again, leaving currentTab
     * itself unchanged.
     */
    void collapsePanel() {
        if (views.size() > 0) {
            if (selectedIndex < 0) {
                return;
            }
        } else {
            return;
        }
        deselectView();
        hideContainer.removeAllViews();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(canvas, "scaleX", shrinkWidth * 1.0f / pageWidth, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(canvas, "scaleY", shrinkHeight * 1.0f / pageHeight, 1.0f);
        canvas.setPivotX(shrinkWidth / 2);
        canvas.setPivotY(0);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(230);
        animSet.play(scaleX).with(scaleY);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.start();
        topBar.setVisibility(View.VISIBLE);
        expandedHeight = 0;
        if (currentTab == 2) {
            setIcon.setImageResource(R.mipmap.set_whitestroke);
            pageText.setTextColor(getResources().getColor(R.color.white));
            pageText.setBackgroundResource(R.drawable.round_whitestroke);
        } else if (currentTab == 3) {
            addIcon.setImageResource(R.mipmap.add_white);
            addText.setTextColor(getResources().getColor(R.color.white));
        } else if (currentTab == 1) {
            sourceIcon.setImageResource(R.mipmap.source_sc);
            sourceText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Does nothing when there are no components or no selection. A stale index beyond the list is
     * reset to -1 without touching any component. Otherwise the component goes back to normal and
     * the lock toggle hides.
     */
    void deselectView() {
        if (views.size() > 0) {
            if (selectedIndex == -1) {
                return;
            } else {
                if (selectedIndex > views.size() - 1) {
                    selectedIndex = -1;
                    return;
                }
            }
        } else {
            return;
        }
        views.get(selectedIndex).setStatus("normal");
        selectedIndex = -1;
        if (lockLayout.getVisibility() == View.VISIBLE) {
            lockLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns the tapped tab blue, then turns the tab named by the currentTab argument, which
     * shadows the field, back to white. Callers reach here only when the tapped tab is not the
     * open one, so the reset never undoes the new highlight.
     */
    void updateTabHighlight(int id, int currentTab) {
        switch (id) {
            case R.id.rel_source:
                sourceIcon.setImageResource(R.mipmap.source_sc_blue);
                sourceText.setTextColor(getResources().getColor(R.color.blue));
                if (currentTab == 2) {
                    setIcon.setImageResource(R.mipmap.set_whitestroke);
                    pageText.setTextColor(getResources().getColor(R.color.white));
                    pageText.setBackgroundResource(R.drawable.round_whitestroke);
                } else if (currentTab == 3) {
                    addIcon.setImageResource(R.mipmap.add_white);
                    addText.setTextColor(getResources().getColor(R.color.white));
                } else if (currentTab == 1) {
                    sourceIcon.setImageResource(R.mipmap.source_sc);
                    sourceText.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.rel_set:
                setIcon.setImageResource(R.mipmap.set_blue);
                pageText.setTextColor(getResources().getColor(R.color.blue));
                pageText.setBackgroundResource(R.drawable.round_bluestroke);
                if (currentTab == 2) {
                    setIcon.setImageResource(R.mipmap.set_whitestroke);
                    pageText.setTextColor(getResources().getColor(R.color.white));
                    pageText.setBackgroundResource(R.drawable.round_whitestroke);
                } else if (currentTab == 3) {
                    addIcon.setImageResource(R.mipmap.add_white);
                    addText.setTextColor(getResources().getColor(R.color.white));
                } else if (currentTab == 1) {
                    sourceIcon.setImageResource(R.mipmap.source_sc);
                    sourceText.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.rel_add:
                addIcon.setImageResource(R.mipmap.add_blue);
                addText.setTextColor(getResources().getColor(R.color.blue));
                if (currentTab == 2) {
                    setIcon.setImageResource(R.mipmap.set_whitestroke);
                    pageText.setTextColor(getResources().getColor(R.color.white));
                    pageText.setBackgroundResource(R.drawable.round_whitestroke);
                } else if (currentTab == 3) {
                    addIcon.setImageResource(R.mipmap.add_white);
                    addText.setTextColor(getResources().getColor(R.color.white));
                } else if (currentTab == 1) {
                    sourceIcon.setImageResource(R.mipmap.source_sc);
                    sourceText.setTextColor(getResources().getColor(R.color.white));
                }
                break;
        }
    }

    /**
     * Asks the server to add a page, sending the base params plus the controller, action, rid and
     * ware id. On a success reply the returned pageid is appended to infos with the next page
     * number, pageCount grows and goToLastPage runs. A failed request or a false success changes
     * nothing here.
     */
    void addPageRemote() {

        Map map = StoreUtils.buildBaseParams(instance);

        map.put("c", "CourseWare");

        map.put("a", "AddPageContent");

        map.put("rid", String.valueOf(courseWare.rid));

        map.put("coursewareid", String.valueOf(courseWare.wareid));

        HttpClient.post().url("http://api.courseware.example:8081/indexapp.php").params(map).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            public void handleResponse(String response) {
                try {
                    // A reply that is not JSON, or lacks success or pageid, is logged and ignored.
                    JSONObject object = new JSONObject(response);
                    if(object.getBoolean("success")){
                        PageInfo info = new PageInfo();
                        info.pageid = object.getInt("pageid");
                        info.pagenum = courseWare.infos.size() + 1;
                        courseWare.infos.add(info);
                        pageCount++;
                        goToLastPage();
                        Toast.makeText(CourseMainActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends the same add-page request as addPageRemote for a ware with no pages. On success only
     * the placeholder record's pageid changes, since pages and pageCount already count that page.
     */
    void createFirstPage(){
        Map map = StoreUtils.buildBaseParams(instance);

        map.put("c", "CourseWare");

        map.put("a", "AddPageContent");

        map.put("rid", String.valueOf(courseWare.rid));

        map.put("coursewareid", String.valueOf(courseWare.wareid));

        HttpClient.post().url("http://api.courseware.example:8081/indexapp.php").params(map).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            public void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getBoolean("success")){
                        courseWare.infos.get(0).pageid = object.getInt("pageid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Removes the record at currentPage - 1 while building the request, so the caller must call it
     * before changing currentPage. pageCount drops only on a success reply, but infos has already
     * shrunk whatever the reply is.
     */
    void deletePageRemote() {

        Map map = StoreUtils.buildBaseParams(instance);

        map.put("c", "CourseWare");

        map.put("a", "DeletePageContent");

        map.put("rid", String.valueOf(courseWare.rid));

        map.put("coursewareid", String.valueOf(courseWare.wareid));

        // The page id is read when the request is built, before the caller decrements currentPage,
        // and its info entry is removed at the same time.
        map.put("pageid", String.valueOf(courseWare.infos.remove(currentPage - 1).pageid));

        HttpClient.post().url("http://api.courseware.example:8081/indexapp.php").params(map).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            public void handleResponse(String response) {
                try {
                    if(new JSONObject(response).getBoolean("success")){
                        // pageCount follows the server result. The info entry was already removed
                        // when the request was built.
                        pageCount--;
                        Toast.makeText(CourseMainActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Selects the tapped component and shows its edit panel. Every component goes back to normal,
     * the top bar hides and the lock toggle shows. Tapping the selected component again returns
     * early when a panel is showing and its kind matches lastType.
     */
    @Override
    public void onItemClicked(final int position) {

        for (int i = 0; i < views.size(); i++){
            views.get(i).setStatus("normal");
        }

        // viewType 0 is an image and 1 a text component; position must be an index into views.
        int viewType = views.get(position).getViewType();

        topBar.setVisibility(View.INVISIBLE);

        if (lockLayout.getVisibility() == View.INVISIBLE) {
            lockLayout.setVisibility(View.VISIBLE);
            lockIcon.setImageResource(R.mipmap.lock_not);
        }

        if (selectedIndex == position && hideContainer.getChildAt(0) != null && lastType == viewType) {
            return;
        }
        lastType = viewType;

        try {
            if (selectedIndex >= 0) {
                views.get(selectedIndex).setStatus("normal");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        selectedIndex = position;
        // A locked component gets "locked" status and the closed lock icon; any other is put into
        // "editing".
        if (views.get(position).getLockState() == 1){
            views.get(position).setStatus("locked");
            lockIcon.setImageResource(R.mipmap.lock_yes);
        }else {
            views.get(position).setStatus("editing");
            lockIcon.setImageResource(R.mipmap.lock_not);
        }
        // An open material tab is closed first, which restores the canvas size.
        if (currentTab == 1) {
            currentTab = 0;
            sourceText.setTextColor(getResources().getColor(R.color.white));
            sourceIcon.setImageResource(R.mipmap.source_sc);
            collapseCanvas();
        }
        // If a panel is already showing, the image panel replaces it at once; it is built only if
        // none exists, then pointed at the new index. If nothing is showing, the canvas shrinks by
        // 55dp and the panel is attached when the animation ends.
        if (viewType == 0) {
            if (hideContainer.getChildAt(0) != null) {
                hideContainer.removeAllViews();
                if (editPanelView == null) {
                    editPanel = new EditControlView(this, 0, position, views, canvas);
                    editPanelView = editPanel.getLayout();
                }
                hideContainer.addView(editPanelView);
                editPanel.setPosition(selectedIndex);
            } else {
                expandedHeight = pageHeight;
                shrinkHeight = expandedHeight - CommonUtils.dpToPx(this, 55);
                expandedWidth = expandedHeight * 3 / 2;
                shrinkWidth = shrinkHeight * 3 / 2;
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(canvas, "scaleX", 1.0f, shrinkWidth * 1.0f / expandedWidth);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(canvas, "scaleY", 1.0f, shrinkHeight * 1.0f / expandedHeight);
                canvas.setPivotX(expandedWidth / 2);
                canvas.setPivotY(0);
                final AnimatorSet animSet = new AnimatorSet();
                animSet.setDuration(230);
                animSet.play(scaleX).with(scaleY);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.start();
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideContainer.removeAllViews();
                        // An existing panel whose view was dropped gets its layout again, and a
                        // missing panel is built for this position.
                        if (editPanel != null && editPanelView == null) {
                            editPanelView = editPanel.getLayout();
                        } else if (editPanel == null) {
                            editPanel = new EditControlView(CourseMainActivity.this, 0,
                                    position, views, canvas);
                            editPanelView = editPanel.getLayout();
                        }
                        hideContainer.addView(editPanelView);
                        editPanel.setPosition(selectedIndex);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        } else if (viewType == 1) {
            // Text components take the same two paths, using the text panel.
            if (hideContainer.getChildAt(0) != null) {
                hideContainer.removeAllViews();
                if (textPanelView == null) {
                    textPanel = new EditControlView(this, 1, position, views, canvas);
                    textPanelView = textPanel.getLayout();
                }
                hideContainer.addView(textPanelView);
                textPanel.setPosition(selectedIndex);
            } else {
                expandedHeight = pageHeight;
                shrinkHeight = expandedHeight - CommonUtils.dpToPx(this, 55);
                expandedWidth = expandedHeight * 3 / 2;
                shrinkWidth = shrinkHeight * 3 / 2;
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(canvas, "scaleX", 1.0f, shrinkWidth * 1.0f / expandedWidth);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(canvas, "scaleY", 1.0f, shrinkHeight * 1.0f / expandedHeight);
                canvas.setPivotX(expandedWidth / 2);
                canvas.setPivotY(0);
                final AnimatorSet animSet = new AnimatorSet();
                animSet.setDuration(230);
                animSet.play(scaleX).with(scaleY);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.start();
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideContainer.removeAllViews();
                        if (textPanel != null && textPanelView == null) {
                            textPanelView = textPanel.getLayout();
                        } else if (textPanel == null) {
                            textPanel = new EditControlView(CourseMainActivity.this, 1,
                                    position, views, canvas);
                            textPanelView = textPanel.getLayout();
                        }
                        hideContainer.addView(textPanelView);
                        textPanel.setPosition(selectedIndex);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    /**
     * Stores the edit data on the selected component, then refreshPage writes the page back and
     * redraws it.
     */
    public void applyEditData(TextData data) {
        views.get(selectedIndex).seteditData(data);
        refreshPage();
    }

    /**
     * Replaces the animation list of the component at index in views.
     */
    public void setAnimations(int index, ArrayList<CourseItem> items) {
        // The current list is cleared before the new items are set, so anyone still holding the
        // old list sees it empty.
        views.get(index).getAniList().clear();
        views.get(index).setAniList(items);
    }

    /**
     * With 1301, key becomes the page background through addImage. Any other number adds key as a
     * centred image component in editing status, as addImage type 0 does, but without an edit
     * panel or lock toggle. A null layout shows a network toast, while the component stays in
     * views and stays selected.
     */
    @Override
    public void oneIntOneString(int num, String key) {
        if (num == 1301) {//1301：设为背景图
            addImage(key, 1);
        } else {
            if (views.size() > 0) {
                if (selectedIndex >= 0) {
                    views.get(selectedIndex).setStatus("normal");
                }
            }
            ImageOrTextView imageOrTextView = new ImageOrTextView(this, 0, key, canvas, "editing",
                    views.size() == 0 ? 0 : views.size(), this, pageWidth, pageHeight);
            views.add(imageOrTextView);
            selectedIndex = views.size() - 1;
            RelativeLayout layout = imageOrTextView.layoutView();
            if (layout == null) {
                Toast.makeText(this, "网络不佳，请重试", Toast.LENGTH_SHORT).show();
            } else {
                final FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lineLayoutParams.gravity = Gravity.CENTER;
                canvas.addView(layout, lineLayoutParams);
            }
        }
    }
}
