/*
 * Shows one editable course element inside parentFrame: a bitmap when viewType is 0, or styled
 * editable text when viewType is 1, wrapped in a white point border, a blue border and four corner
 * handles, with a separate rotate handle. Placement is done by scrolling parentLayout rather than
 * by setting margins, and left and top mirror where contentLayout sits relative to parentFrame.
 * The class registers itself as the touch listener of the border, handles and text, and onTouch
 * dispatches by view id to drag, corner-resize or rotate logic that keeps the content view and its
 * wrapper layouts sized together. updatePosition turns the current on-screen state into stored
 * offsets, sizes and scaled values, and layoutView replays that state onto a fresh layout and
 * returns rootView. The status string drives handle visibility and text focus through
 * updateStatus.
 */
package com.norrorix.education.store.courseedit.Ui;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.callback.OnItemClickedListener;
import com.norrorix.education.store.courseedit.model.CourseItem;
import com.norrorix.education.store.courseedit.model.TextData;
import com.norrorix.education.store.courseedit.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers place the RelativeLayout returned by layoutView, because the main constructor inflates
 * rootView with no parent and does not add it to this LinearLayout. Each touch on the border,
 * handles or text arrives in onTouch.
 */
public class ImageOrTextView extends LinearLayout implements View.OnTouchListener{

    /**
     * Inflated tree holding every child view below; layoutView returns it.
     */
    RelativeLayout rootView;
    Context context;
    String imgPath;
    /**
     * 0 selects the image path and 1 the text path; both branches of most methods test only these
     * two values.
     */
    int viewType;
    FrameLayout parentFrame;
    /**
     * Compared with equals in updateStatus and onTouch, so it must be non-null before initView
     * runs; the recognised values are "normal", "editing" and "locked".
     */
    String status;
    /**
     * Index reported through callback.onItemClicked when the element is tapped outside editing.
     */
    int viewPos;
    OnItemClickedListener callback;
    /**
     * Size of the area used by centerLayout to centre the element and by updatePosition to scale
     * positions and sizes.
     */
    int maxW,maxH;

    /**
     * Scrolled to move the element: a negative scroll offset shifts the content right or down by
     * that many pixels.
     */
    RelativeLayout parentLayout;
    /**
     * Wrapper around the border and handles; it is the view that rotates, and its visible rect
     * gives the centre and the tap-versus-drag test.
     */
    LinearLayout contentLayout;
    ImageView rotateImage;
    ImageView imageView;//图片视图
    BorderEditText editText;//编辑文必视图
    RelativeLayout blueBorderLayout;
    RelativeLayout pointLayout;
    ImageView ltImage,lbImage,rtImage,rbImage;


    /**
     * downRect and endRect are compared at the end of a drag to tell a tap from a move; startRect
     * is the wrapper's rect when a corner handle is pressed.
     */
    Rect endRect=new Rect();
    Rect startRect=new Rect();
    Rect downRect=new Rect();

    /**
     * Stays -1 until setlock is called with 0 or 1.
     */
    int lockState=-1;

    /**
     * During a drag or rotate downPoint is advanced to each move point, so deltas are per step;
     * during a corner resize it stays at the press point, so deltas are cumulative.
     */
    PointF downPoint=new PointF();
    PointF movePoint=new PointF();
    PointF centerPoint=new PointF();
    PointF rotateStartPoint=new PointF();
    float scrollSumX;
    float scrollSumY;
    /**
     * Content size captured when a corner handle is pressed; every resize step is measured from
     * it.
     */
    float startW=0,startH=0;

    /**
     * Pixel position of contentLayout relative to parentFrame; both being 0 means unset, which
     * lets centerLayout fill them in.
     */
    int left,top;
    /**
     * left and top with the wrapper's 3dp and 33dp margins added, scaled in updatePosition.
     */
    int leftScaled,topScaled;
    /**
     * rotateDegree is the committed angle, rotateBase the running angle during a rotate drag, and
     * rotateDelta the most recent step.
     */
    float rotateDegree,rotateBase,rotateDelta,rotateTmp=0;

    /**
     * Current image; scaleBitmap and fitBitmap replace it with resized copies.
     */
    Bitmap bitmap;

    /**
     * Last non-empty text typed into editText; setTextData prefers it over the model's text.
     */
    String text;


   /**
    * Content size mapped onto fixed ranges proportional to maxW and maxH; see updatePosition.
    */
   float widthRatio;
   float  heightRatio;


    /**
     * The remote-load listener stays registered on parentFrame, so this flag is what stops later
     * layout passes from loading again once a bitmap has arrived.
     */
    boolean imageLoaded=false;
    InputMethodManager inputMethodManager;
    /**
     * Created only for text elements; attached when the text is tapped while editing and removed
     * when status becomes normal.
     */
    EditTextWatcher textWatcher;
    /**
     * Style model applied by setTextData; afterTextChanged writes typed text back into it.
     */
    TextData editData;

   /**
    * When false, layoutView does not restore the stored scroll offset.
    */
   boolean needMove=true;
   public boolean childLoadFinished=false;
   /**
    * setAniList appends to this list instead of replacing it.
    */
   ArrayList<CourseItem> aniList=new ArrayList<>();
   /**
    * Makes the centering in centerLayout run on the first layout pass only.
    */
   boolean layoutDone=false;

    /**
     * Fields are assigned before inflation and initView because initView reads viewType, imgPath,
     * parentFrame and status.
     */
    public ImageOrTextView(Context context,int viewType, String imgPath,FrameLayout parentFrame,String status,int viewPos,OnItemClickedListener onItemClickedListener,int maxW,int maxH){
        super(context);
        this.context=context;
        this.imgPath=imgPath;
        this.viewType=viewType;
        this.parentFrame=parentFrame;
        this.status=status;
        this.viewPos=viewPos;
        this.callback=onItemClickedListener;
        this.maxW=maxW;
        this.maxH=maxH;
        childLoadFinished=false;
        rootView= (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.imageortextview,null);
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }

    /**
     * Neither XML constructor inflates the layout or calls initView, so every child reference
     * stays null and most methods here need the main constructor.
     */
    public ImageOrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageOrTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public String getImgPath() {
        return imgPath;
    }

    public String getText() {
        return text;
    }

    public int getLockState() {
        return lockState;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    public void setNeedMove(boolean needMove) {
        this.needMove = needMove;
    }

    public boolean isChildLoadFinished() {
        return childLoadFinished;
    }

    public void setChildLoadFinished(boolean childLoadFinished) {
        this.childLoadFinished = childLoadFinished;
    }

    /**
     * A non-zero left or top set here stops centerLayout from replacing them with centred values.
     */
    public void setLeft1(int left) {
        this.left = left;
    }

    public void setTop1(int top) {
        this.top = top;
    }

    public ArrayList<CourseItem> getAniList() {
        return aniList;
    }

    /**
     * Repeated calls accumulate items; a null argument makes addAll throw a NullPointerException.
     */
    public void setAniList(ArrayList<CourseItem> aniList1) {

        this.aniList.addAll(aniList1);
    }

    public void setCenterViewMaxW(int maxW1){
        this.maxW=maxW1;
    }
    public void setCenterViewMaxH(int maxH1){
        this.maxH=maxH1;
    }


     /**
      * Offset of the element from the position that would centre it in parentFrame, computed by
      * updatePosition and replayed by layoutView through scrollTo.
      */
     float moveXDis,moveYDis;

    public float getMoveXDis() {

        return moveXDis;
    }

    public void setMoveXDis(float moveXDis) {
        this.moveXDis = moveXDis;
    }

    public float getMoveYDis() {
        return moveYDis;
    }

    public void setMoveYDis(float moveYDis) {
        this.moveYDis = moveYDis;
    }



    /**
     * Registers a listener that, on the first global layout after it is added, centres left and
     * top within maxW by maxH when both are still 0. Example: maxW 1000 and a 300-pixel-wide
     * wrapper give left = (1000-300)/2 = 350. Only left and top change here; the view is not
     * moved. The listener is never removed, and layoutDone turns later passes into no-ops.
     */
    void centerLayout(){
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutDone==false) {
                    if (left==0&&top==0){
                        int x= (maxW-contentLayout.getWidth())/2;
                        int y= (maxH-contentLayout.getHeight())/2;
                        left=x;
                        top=y;
                    }
                    layoutDone = true;
                }

            }
        });
    }

    public void setViewPos(int viewPos1){
        this.viewPos=viewPos1;
    }
    public TextData getEditData() {
        return editData;
    }

    public void seteditData(TextData editData) {
        this.editData = editData;

    }

    /**
     * Applies a TextData model to editText; a null model leaves everything unchanged. Text typed
     * locally wins over the model's text, and spans cover the whole content.
     */
    public void setTextData(TextData textData){

       if(textData!=null){
           this.editData=textData;
           // Uses the stored viewWidth and viewHeight, which are 0 until some size has been
           // recorded.
           editText.setup(context,viewWidth,viewHeight);

           if(text!=null&&!text.equals("")){
               editText.setText(text);
           }else{
               editText.setText(textData.getText());
           }

           // Spans are built on the text just set, so style codes apply to whichever text was
           // chosen above.
           String content=editText.getText().toString();
           SpannableString spannableString=new SpannableString(content);
           List<Integer> list=textData.getList();
           for (int i=0;i<list.size();i++){
               // Code 1 sets a bold typeface on the whole view rather than a span; codes 2 to 4
               // add strike, italic and underline spans over the full length; other codes are
               // ignored.
               switch (list.get(i)){
                   case 1://粗体
                       editText.setTypeface(Typeface.DEFAULT_BOLD);
                       break;
                   case 2://删除线
                       StrikethroughSpan strikethroughSpan=new StrikethroughSpan();
                       spannableString.setSpan(strikethroughSpan,0,content.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                       break;
                   case 3://斜体
                       StyleSpan styleSpan=new StyleSpan(Typeface.ITALIC);
                       spannableString.setSpan(styleSpan,0,content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                       break;
                   case 4://下划线
                       UnderlineSpan underlineSpan=new UnderlineSpan();
                       spannableString.setSpan(underlineSpan,0,content.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                       break;
               }
           }
           // Replaces the plain text with the spanned copy so the spans become visible.
           editText.setText(spannableString);
           editText.setGravity(textData.getGravity());
           // A size of 0 in the model falls back to 12.
           editText.setTextSize(textData.getTextSize()==0?12:textData.getTextSize());
           if(textData.getLineHeight()!=0){
               // The model's line height is passed as the spacing multiplier with no added
               // spacing.
               editText.setLineSpacing(0, textData.getLineHeight());
           }
           if(textData.getTextColor()!=null&&!textData.getTextColor().isEmpty()){
               // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
               // model colours must be in a form it accepts.
               editText.setTextColor(Color.parseColor(textData.getTextColor()));
           }
           if(textData.getTextBgColor()!=null&&!textData.getTextBgColor().isEmpty()){
               // The background span needs a non-empty range; the same SpannableString is reused,
               // so earlier style spans are kept when the text is set again.
               if(content.length()>0){
                   BackgroundColorSpan backgroundColorSpan=new BackgroundColorSpan(Color.parseColor(textData.getTextBgColor()));
                   spannableString.setSpan(backgroundColorSpan,0,content.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                   editText.setText(spannableString);
               }
           }
           if(textData.getBorderW()!=0){
               editText.setSize(textData.getBorderW());
           }
           if(textData.getBorderArc()!=0){
               editText.setArc(textData.getBorderArc());
           }
           if(textData.getBorderColor()!=null&&!textData.getBorderColor().isEmpty()){
               editText.setColor(textData.getBorderColor());
           }
           editText.setTran(textData.getBorderTran());
           // Style 1 clears the dash, 2 and 3 select long or short dashes, and any other value
           // leaves the current dash unchanged.
           switch (textData.getBorderStyle()){
               case 1://无
                   editText.clearDash();
                   break;
               case 2://长线
                   editText.setLongDash();
                   break;
               case 3://虚线
                   editText.setShortDash();
                   break;
           }
           // An empty or "#" fill becomes fully transparent; an explicit "#00000000" also sets the
           // fill alpha to 0, and any other colour sets it to 255.
           if(textData.getWholeColor()!=null){
               if(textData.getWholeColor().equals("")||textData.getWholeColor().equals("#")){
                   editText.setSolid("#00000000");
               }else{
                   editText.setSolid(textData.getWholeColor());
                   if (textData.getWholeColor().equals("#00000000")){
                       editText.setWAlpha(0);
                   } else{
                       editText.setWAlpha(255);
                   }
               }

           }
           // Maps the model's 0 to 255 transparency onto view alpha; for example 128 gives about
           // 0.50.
           editText.setAlpha((float)textData.getWholeTran()/255);

       }

    }

    float viewWidth, viewHeight;
    float baseWidth,baseHeight;

    /**
     * Replays stored state onto the views and returns rootView for the caller to place: scroll
     * offset first, then size, then rotation.
     */
    public RelativeLayout layoutView(){
        if((moveXDis!=0||moveYDis!=0)&&needMove==true) {
            // The offsets are negated because scrolling by a negative amount moves content right
            // or down; for example moveXDis 50 gives scrollTo(-50, ...), shifting the element 50
            // pixels right.
            parentLayout.scrollTo((int) (-moveXDis),(int) (-moveYDis));
        }

        // Size is restored only once a positive width and height have been stored.
        if(viewWidth>0&&viewHeight>0){
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) (viewType==0?imageView:editText).getLayoutParams();
            params.width=(int) viewWidth;
            params.height=(int) viewHeight;
            params.addRule(RelativeLayout.END_OF);
            if(viewType==0) {
            Log.e("56569000g", params.width + "/");
        }
            // The same 42dp minimum as the corner-resize handlers; smaller stored sizes are not
            // applied.
            if (params.width > CommonUtils.dpToPx(context,42)&& params.height > CommonUtils.dpToPx(context,42)) {
                (viewType == 0 ? imageView : editText).setLayoutParams(params);
                // pointLayout matches the content, the blue border is 2dp larger, and
                // contentLayout is 3dp wider and 33dp taller; updatePosition adds those same 3dp
                // and 33dp when scaling left and top.
                RelativeLayout.LayoutParams params3=(RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
                params3.width=(int) (viewWidth+CommonUtils.dpToPx(context, 0));
                params3.height=(int) (viewHeight+CommonUtils.dpToPx(context, 0));
                params3.addRule(RelativeLayout.END_OF);
                pointLayout.setLayoutParams(params3);
                LayoutParams params2=(LayoutParams) blueBorderLayout.getLayoutParams();
                params2.width=(int) (viewWidth+CommonUtils.dpToPx(context, 2));
                params2.height=(int) (viewHeight+CommonUtils.dpToPx(context, 2));
                params2.gravity = Gravity.CENTER;
                blueBorderLayout.setLayoutParams(params2);
                RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                params1.width = (int) (viewWidth+CommonUtils.dpToPx(context, 3));
                params1.height = (int) (viewHeight+CommonUtils.dpToPx(context, 33));
                params1.addRule(RelativeLayout.END_OF);
                contentLayout.setLayoutParams(params1);
            }
        }

        // Rotation is re-applied through a 10 ms animation from 0 about the centre of a wrapper
        // 6dp wider and 36dp taller than the content, the size the corner handlers give it.
        // Example at density 1: viewWidth 200 gives pivotX (200+6)/2 = 103.
        if(rotateDegree!=0){
            ObjectAnimator animator= ObjectAnimator.ofFloat(contentLayout,"rotation",0,rotateDegree);
            animator.setDuration(10);
            contentLayout.setPivotX((viewWidth+CommonUtils.dpToPx(context, 6))/2);
            contentLayout.setPivotY((viewHeight+CommonUtils.dpToPx(context, 36))/2);
            animator.start();
        }
        return rootView;
    }

    /**
     * Reads where the element really is and converts it into stored values: left and top from
     * screen locations, size from the content view, scaled ratios and positions, and the offset
     * from centre used by layoutView.
     */
    public void updatePosition(){
        int[] parentLoc=new int[2];
        parentFrame.getLocationOnScreen(parentLoc);

        int[] childLoc=new int[2];
        contentLayout.getLocationOnScreen(childLoc);

        // If either screen coordinate of the wrapper is 0, the previous left and top are kept.
        if(childLoc[0]!=0&&childLoc[1]!=0){
            int leftWithContent = childLoc[0] - parentLoc[0];
            int topWithContent= childLoc[1] - parentLoc[1];
            left=leftWithContent;
            top=topWithContent;
        }

        // A non-zero running angle from a rotate drag is committed as the stored rotation.
        if (rotateBase!=0){
            rotateDegree=rotateBase;
        }


        int width = (viewType == 0 ? imageView : editText).getWidth();
        int height=(viewType==0?imageView:editText).getHeight();
        // A measured size of 0 in either dimension leaves the previously stored size in place.
        if(width!=0&&height!=0){
            viewWidth=width;
            viewHeight=height;
        }
        if(viewWidth!=0&&viewHeight!=0) {
            // Example: viewWidth 500 with maxW 1000 gives widthRatio 500 / 1000 * 738 = 369;
            // heightRatio uses maxH and 486 in the same way.
            widthRatio = (float) ((double) viewWidth / maxW * 738.0);
            heightRatio= (float) ((double) viewHeight / maxH * 486.0);
        }

        // Example at density 1: left 97 and maxW 1000 give leftScaled (97+3) / 1000 * 739 = 73
        // after truncation.
        leftScaled=(int)((double)(left+CommonUtils.dpToPx(context,3))/maxW*739.0);
        topScaled=(int)((double)(top+CommonUtils.dpToPx(context,33))/maxH*486.0);
        // Offset from the centred position. Example: parentFrame 1000 wide and viewWidth 200
        // centre at 400, so left 450 gives moveXDis 50.
        moveXDis=(left-(parentFrame.getWidth()-viewWidth)/2);
        moveYDis=(top-(parentFrame.getHeight()-viewHeight)/2);
        Log.e("5656dddff",leftScaled+"/"+topScaled);
    }

    /**
     * Decodes a local file synchronously. BitmapFactory.decodeFile returns null when it cannot
     * decode the file, and the next line dereferences the result, so the path must name a
     * decodable image.
     */
    public void setImgPath(String imgPath){

        this.imgPath=imgPath;
        bitmap= BitmapFactory.decodeFile(this.imgPath);
        imageRatio=(float)bitmap.getWidth()/bitmap.getHeight();
        showImage();
        updateSize();
    }

    public int getViewType(){

        return  viewType;
    }

    public void setStatus(String status) {
        this.status = status;
        updateStatus();
    }

    /**
     * Width over height of the text view; a height of 0 gives an infinite or NaN ratio through
     * float division.
     */
    public float getEditRatio(){

        return (float)editText.getWidth()/editText.getHeight();
    }



   /**
    * Binds the inflated children and prepares the element for its type; the text path sizes the
    * border for empty text, and the image path loads a bitmap from the network or from a file.
    */
   void initView(){
       parentLayout = rootView.findViewById(R.id.ll_parent);
       contentLayout = rootView.findViewById(R.id.ll_parent1);
       rotateImage =  rootView.findViewById(R.id.img_rotate);
       imageView = rootView.findViewById(R.id.img);
       editText = rootView.findViewById(R.id.edittext);
       blueBorderLayout =  rootView.findViewById(R.id.rel_blue);
       pointLayout =  rootView.findViewById(R.id.rel_point);
       ltImage =  rootView.findViewById(R.id.img_lt);
       rtImage =  rootView.findViewById(R.id.img_rt);
       lbImage =  rootView.findViewById(R.id.img_lb);
       rbImage =  rootView.findViewById(R.id.img_rb);
       // Text elements use the same icon on all four corner handles.
       if (viewType==1){
           editText.setVisibility(VISIBLE);
           imageView.setVisibility(GONE);
           ltImage.setImageResource(R.mipmap.et_icon);
           rtImage.setImageResource(R.mipmap.et_icon);
           lbImage.setImageResource(R.mipmap.et_icon);
           rbImage.setImageResource(R.mipmap.et_icon);
           updateSize();
       }

       if (viewType==0){
           // Any path starting with "http", including https, is fetched with Glide. The load waits
           // for a global layout of parentFrame because showImage sizes the image from
           // parentFrame's width and height.
           if(imgPath.startsWith("http")){
           parentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               public void onGlobalLayout() {
                   if(imageLoaded==false){
                       Glide.with(context)
                               .load(imgPath)
                               .asBitmap()
                               .into(new SimpleTarget<Bitmap>() {
                                   @Override
                                   public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                       // Delivered by Glide on the main thread, so the view
                                       // updates here run where Android requires them.
                                       bitmap = resource;
                                       imageRatio = (float)bitmap.getWidth()/bitmap.getHeight();
                                       showImage();
                                       updateSize();
                                       imageLoaded=true;
                                   }
                               });

                   }
               }
           });
       }else {
               // Local files are decoded at once; a file that cannot be decoded leaves bitmap null
               // and the next line throws.
               bitmap=BitmapFactory.decodeFile(imgPath);
               imageRatio=(float)bitmap.getWidth()/bitmap.getHeight();
               showImage();
               updateSize();

           }

           ltImage.setImageResource(R.mipmap.img_lefticon);
           rtImage.setImageResource(R.mipmap.img_righticon);
           lbImage.setImageResource(R.mipmap.img_righticon);
           rbImage.setImageResource(R.mipmap.img_lefticon);

       }
       updateStatus();

       // Every listener is this instance; onTouch tells them apart by view id.
       blueBorderLayout.setOnTouchListener(this);
       ltImage.setOnTouchListener(this);
       lbImage.setOnTouchListener(this);
       rtImage.setOnTouchListener(this);
       rbImage.setOnTouchListener(this);
       rotateImage.setOnTouchListener(this);
       if(viewType==1) {
           editText.setOnTouchListener(this);
           textWatcher = new EditTextWatcher();
       }
   }

   /**
    * 1 hides the rotate handle, keeping its space as INVISIBLE, removes the corner handles and
    * makes them unclickable; 0 restores all of them. Any other value changes nothing, lockState
    * included, and status is not touched.
    */
   public void setlock(int i){
        if (i==1){
            lockState=1;
           rotateImage.setVisibility(INVISIBLE);
           rotateImage.setClickable(false);
            ltImage.setVisibility(GONE);
            ltImage.setClickable(false);
            lbImage.setVisibility(GONE);
            lbImage.setClickable(false);
            rtImage.setVisibility(GONE);
            rtImage.setClickable(false);
            rbImage.setVisibility(GONE);
            rbImage.setClickable(false);
        }else if (i==0){
            lockState=0;
            rotateImage.setVisibility(VISIBLE);
            rotateImage.setClickable(true);
            ltImage.setVisibility(VISIBLE);
            ltImage.setClickable(true);
            lbImage.setVisibility(VISIBLE);
            lbImage.setClickable(true);
            rtImage.setVisibility(VISIBLE);
            rtImage.setClickable(true);
            rbImage.setVisibility(VISIBLE);
            rbImage.setClickable(true);
        }
   }

   /**
    * Puts the borders, handles and text focus in line with status: "normal" shows no borders or
    * handles and unhooks the watcher, "editing" shows everything and focuses the text, and
    * "locked" keeps the borders without handles or focus. Any other string changes nothing.
    */
   void updateStatus(){
       if(status.equals("normal")){
           // The rotate handle goes INVISIBLE rather than GONE, so it keeps its place in the
           // layout.
           if(rotateImage.getVisibility()==VISIBLE){
               rotateImage.setVisibility(INVISIBLE);
           }
           pointLayout.setBackgroundResource(0);
           blueBorderLayout.setBackgroundResource(0);
           if (viewType==1){
               editText.removeTextChangedListener(textWatcher);
               editText.setFocusable(false);
               editText.clearFocus();
           }
           ltImage.setVisibility(GONE);
           rtImage.setVisibility(GONE);
           lbImage.setVisibility(GONE);
           rbImage.setVisibility(GONE);
       }else if(status.equals("editing")){
           if(rotateImage.getVisibility()==INVISIBLE){
               rotateImage.setVisibility(VISIBLE);
           }
           pointLayout.setBackgroundResource(R.drawable.whitepointborder);
           blueBorderLayout.setBackgroundResource(R.drawable.blueline_border);
           if (viewType==1){
               editText.setFocusable(true);
               editText.setFocusableInTouchMode(true);
               editText.requestFocus();
           }
           ltImage.setVisibility(VISIBLE);
           rtImage.setVisibility(VISIBLE);
           lbImage.setVisibility(VISIBLE);
           rbImage.setVisibility(VISIBLE);
       }else if(status.equals("locked")){
           if(rotateImage.getVisibility()==VISIBLE){
               rotateImage.setVisibility(INVISIBLE);
           }
           pointLayout.setBackgroundResource(R.drawable.whitepointborder);
           blueBorderLayout.setBackgroundResource(R.drawable.blueline_border);
           if(viewType==1) {
               editText.setFocusable(false);
               editText.clearFocus();
           }
           ltImage.setVisibility(GONE);
           rtImage.setVisibility(GONE);
           lbImage.setVisibility(GONE);
           rbImage.setVisibility(GONE);

       }
   }


    /**
     * Sizes pointLayout, the blue border and contentLayout from the content's current size, then
     * schedules centring.
     */
    void updateSize(){
        int width,height;
        if(viewWidth!=0&&viewHeight!=0){
            // For images, a stored box wider than the bitmap's ratio is narrowed to that ratio,
            // keeping the height. Example: a 400 by 200 box with ratio 1.5 becomes 300 by 200; a
            // box that is too tall is left as is.
            if(viewType==0){
                float imageRatio=(float)bitmap.getWidth()/bitmap.getHeight();
                float newRation=viewWidth/viewHeight;
                if(newRation>imageRatio){//缩放
                    //方案一、不改变高度，宽度最大化
                    viewWidth=viewHeight*imageRatio;
                }
            }
            width=(int)viewWidth;
            height=(int)viewHeight;

        }else{
            // Without a stored size, images use their layout params, which can be WRAP_CONTENT,
            // and text uses its measured size.
            if(viewType==0){
                RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageView.getLayoutParams();
                width=params.width;
                height=params.height;
            }else if(viewType==1){
                width=editText.getWidth();
                height=editText.getHeight();
            }else{
                width=0;
                height=0;
            }
        }
        RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
        if(viewType==0){
            params1.width=width;
            params1.height=height;

        }else if(viewType==1){
            // Text is resized here only when it is empty, to 45dp tall and 70sp plus 40dp wide;
            // otherwise pointLayout keeps its previous size.
            if(editText.getEditableText().toString().equals("")||editText.getEditableText().toString()==null){
                params1.height= CommonUtils.dpToPx(context,45);
                params1.width=CommonUtils.spToPx(context,70)+CommonUtils.dpToPx(context,40);
            }
        }
        pointLayout.setLayoutParams(params1);
        LinearLayout.LayoutParams params2=null;
        if(viewType==0){
            params2 = (LayoutParams)blueBorderLayout.getLayoutParams();

            params2.height=height+CommonUtils.dpToPx(context,2);
            params2.width=width+CommonUtils.dpToPx(context,2);
            blueBorderLayout.setLayoutParams(params2);
        }else if(viewType==1){

            params2=(LayoutParams)blueBorderLayout.getLayoutParams();
            // For text the border follows pointLayout plus 2dp rather than the measured text size.
            params2.height=params1.height+CommonUtils.dpToPx(context, 2);
            params2.width=params1.width+CommonUtils.dpToPx(context,2);
            blueBorderLayout.setLayoutParams(params2);
        }

        // contentLayout is as wide as the border and 30dp taller.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width=params2.width;
        params.height=params2.height+ CommonUtils.dpToPx(context, 30);
        contentLayout.setLayoutParams(params);
        // Each call adds another layout listener, but layoutDone lets only the first pass change
        // left and top.
        centerLayout();
    }
    float imageRatio;

    /**
     * Sizes imageView and shows the bitmap; a null bitmap leaves everything unchanged. A stored
     * size wins; otherwise landscape or square images get a fixed fraction of parentFrame's width
     * and portrait ones a fixed fraction of its height, with the other side from the aspect ratio.
     */
    void showImage(){
        if(bitmap!=null) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (viewWidth != 0 && viewHeight != 0) {
                params1.width = (int) viewWidth;
                params1.height = (int) viewHeight;

            } else {
                int parentWidth = parentFrame.getWidth();
                int parentHeight = parentFrame.getHeight();
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    // Example: parentWidth 1000 and an 800 by 400 bitmap give width 406 and height
                    // 0.5 * 406 = 203.
                    params1.width = (int) (parentWidth * 0.40650406F);
                    params1.height = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * params1.width);
                } else {
                    params1.height = (int) (parentHeight * 0.61728394F);
                    params1.width = (int) ((float) bitmap.getWidth() / bitmap.getHeight() * params1.height);

                }
                // The bitmap itself is enlarged only when it is smaller than the target on both
                // sides; larger bitmaps are left to CENTER_INSIDE.
                if (bitmap.getWidth() < params1.width && bitmap.getHeight() < params1.height) {
                    scaleBitmap(params1.width, params1.height);
                }
            }
            // Records the first computed display size.
            baseWidth=params1.width;
            baseHeight=params1.height;
            Log.e("5656555",bitmap.getWidth()+"/"+bitmap.getHeight());
            imageView.setLayoutParams(params1);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Scales the bitmap to exactly width by height, each axis independently, with filtering on.
     * Example: 100 by 50 to 406 by 203 scales both axes by 4.06.
     */
    void scaleBitmap(int width, int height){
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scaleWidth = (float) width / bitmapWidth;
        float scaleHeight = (float) height / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }



    /**
     * Enlarges the bitmap so neither side is below the target: each side smaller than its target
     * is raised to the target and the other side kept, then imageRatio is refreshed. Example: 300
     * by 200 with target 400 by 150 is scaled to 400 by 200. A bitmap at least as large on both
     * sides is left unchanged.
     */
    void fitBitmap(int width,int height){
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if(bitmapWidth < width && bitmapHeight >= height) {
            bitmap = CommonUtils.scaleBitmap(width, bitmapHeight,bitmap);
            imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            imageView.setImageBitmap(bitmap);
        } else if(bitmapWidth >= width && bitmapHeight < height) {
            bitmap = CommonUtils.scaleBitmap(bitmapWidth, height,bitmap);
            imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            imageView.setImageBitmap(bitmap);
        } else if(bitmapWidth < width && bitmapHeight < height) {
            bitmap = CommonUtils.scaleBitmap(width, height,bitmap);
            imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Grows parentLayout past parentFrame when the wrapper outgrows it, filling the other
     * dimension with parentFrame's size. Example: parentFrame 800 by 600 and a 900 by 500 wrapper
     * make parentLayout 900 by 600. If nothing exceeds parentFrame, the params are left as they
     * are, so this never shrinks parentLayout.
     */
    void resizeRoot(int width,int height){
        int parentWidth=parentFrame.getWidth();
        int parentHeight=parentFrame.getHeight();

        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) parentLayout.getLayoutParams();

        if (width>parentWidth&&height<=parentHeight){
            params.width=width;
            params.height=parentHeight;
            parentLayout.setLayoutParams(params);
        }else if(width<=parentWidth&&height>parentHeight){
            params.width=parentWidth;
            params.height=height;
            parentLayout.setLayoutParams(params);
        }else if(width>parentWidth&&height>parentHeight){
            params.width=width;
            params.height=height;
            parentLayout.setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dragging the border or the text moves the element; a release counts as a tap when no
        // move arrived or when the wrapper's visible rect ended where it began.
        if (v.getId()==R.id.rel_blue||v.getId()==R.id.edittext){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    contentLayout.getGlobalVisibleRect(downRect);
                    downPoint.x=event.getRawX();
                    downPoint.y=event.getRawY();
                    // Zeroing movePoint marks that no move has happened yet; ACTION_UP tests for
                    // this.
                    movePoint.x=0;
                    movePoint.y=0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint.x=event.getRawX();
                    movePoint.y=event.getRawY();
                    // The delta is per step because downPoint is advanced below. Example: a
                    // 10-pixel move right gives scrollBy(-10, 0), which shifts the content 10
                    // pixels right, and adds 10 to left.
                    int scrollTmpX= (int) (movePoint.x-downPoint.x);
                    int scrollTmpY= (int) (movePoint.y-downPoint.y);
                    scrollSumX+=scrollTmpX;
                    scrollSumY+=scrollTmpY;
                    parentLayout.scrollBy(-scrollTmpX,-scrollTmpY);
                    left+=scrollTmpX;

                    top+=scrollTmpY;
                    downPoint.x=movePoint.x;
                    downPoint.y=movePoint.y;
                    break;
                case MotionEvent.ACTION_UP:
                    contentLayout.getGlobalVisibleRect(endRect);
                    // In editing mode a tap puts the cursor at the end, hooks the watcher and
                    // forces the soft keyboard; otherwise the tap is reported to the callback with
                    // viewPos.
                    if(movePoint.x==0&&movePoint.y==0){
                        if (status.equals("editing")) {
                            if(editText!=null){
                                editText.setSelection(editText.getText().length());
                                editText.addTextChangedListener(textWatcher);
                                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                            }

                        } else {
                            callback.onItemClicked(viewPos);
                        }
                    }else{
                        if (endRect.equals(downRect)){
                            if (status.equals("editing")) {
                                if(editText!=null){
                                    editText.setSelection(editText.getText().length());
                                    editText.addTextChangedListener(textWatcher);
                                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                                }

                            } else {
                                callback.onItemClicked(viewPos);
                            }

                        }
                    }

                    break;


            }
        }else if(v.getId()==R.id.img_lt){
            float deltaX;
            float deltaY;
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downPoint.x=event.getRawX();
                    downPoint.y=event.getRawY();
                    // Captures the starting size, the wrapper's rect and its centre; getTouchDelta
                    // and the sign choice below both compare the press point with this centre.
                    startW=(viewType==0?imageView:editText).getWidth();
                    startH=(viewType==0?imageView:editText).getHeight();
                    contentLayout.getGlobalVisibleRect(startRect);
                    centerPoint=new PointF();
                    centerPoint.x=startRect.left+(startRect.right-startRect.left)/2;
                    centerPoint.y=startRect.top+(startRect.bottom-startRect.top)/2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint.x=event.getRawX();
                    movePoint.y=event.getRawY();
                    // downPoint is not advanced in this branch, so the deltas are cumulative since
                    // the press.
                    float deltas[]=getTouchDelta();
                    deltaX=deltas[0];
                    deltaY=deltas[1];


                    // Keeps the image ratio by deriving the smaller delta from the larger.
                    // Example: ratio 2, deltaX 40 and deltaY 10 give deltaY 20.
                    if(viewType==0) {
                        if (deltaX > deltaY) {
                            deltaY = deltaX / imageRatio;
                        } else {
                            deltaX = deltaY * imageRatio;
                        }
                    }

                    RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)(viewType==0?imageView:editText).getLayoutParams();
                    float difWidth,difHeight;
                    // The offset is half the size change since the last applied step, or half the
                    // full delta when the params hold no fixed size. Example: startW 200, deltaX
                    // 40 and params.width 220 give difWidth 10.
                    if (params.width<=0){
                        difWidth=deltaX/2;
                        difHeight=deltaY/2;
                    }else {
                        difWidth=(startW+deltaX-params.width)/2;
                        difHeight=(startH+deltaY-params.height)/2;
                    }
                    params.width=(int)(startW+deltaX);
                    params.height=(int)(startH+deltaY);
                    // A size under 42dp on either side is not laid out, so the element cannot be
                    // shrunk below that minimum.
                    if(params.width<CommonUtils.dpToPx(context,42)||params.height<CommonUtils.dpToPx(context,42)){

                    }else{
                        (viewType==0?imageView:editText).setLayoutParams(params);
                        if(viewType==1){
                            editText.resize(params.width,params.height);
                        }
                        // pointLayout is 4dp larger than the content, the blue border 6dp larger,
                        // and contentLayout 6dp wider and 36dp taller.
                        RelativeLayout.LayoutParams params3=(RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
                        params3.width=(int) (startW+deltaX+CommonUtils.dpToPx(context, 4));
                        params3.height=(int) (startH+deltaY+CommonUtils.dpToPx(context, 4));
                        pointLayout.setLayoutParams(params3);
                        LayoutParams params2= (LayoutParams)blueBorderLayout.getLayoutParams();
                        params2.width=(int) (startW+deltaX+CommonUtils.dpToPx(context, 6));
                        params2.height=(int) (startH+deltaY+CommonUtils.dpToPx(context, 6));
                        blueBorderLayout.setLayoutParams(params2);
                        RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                        params1.width = (int) (deltaX+startW+CommonUtils.dpToPx(context, 6));
                        params1.height = (int) (deltaY+startH+CommonUtils.dpToPx(context, 36));
                        contentLayout.setLayoutParams(params1);
                        Log.e("5656ddd",params1.width+"/"+params1.height);
                        resizeRoot(params1.width,params1.height);
                        // Each half-change has its sign flipped according to the quadrant of the
                        // press relative to the centre; if the two have opposite signs neither is
                        // flipped. Example: a press right of and below the centre keeps both, so
                        // growing by 20 gives scrollBy(-10, -10), moving the content 10 pixels
                        // right and 10 down.
                        if(difWidth<0&&difHeight<0){
                            if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){
                                difWidth=0-difWidth;
                            }else if (downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){

                            }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){
                                difHeight=0-difHeight;
                            }else{
                                difWidth=0-difWidth;
                                difHeight=0-difHeight;
                            }
                        }else if (difWidth>0&&difHeight>0){
                            if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){
                                difWidth=0-difWidth;
                            }else if (downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){

                            }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){
                                difHeight=0-difHeight;
                            }else{
                                difWidth=0-difWidth;
                                difHeight=0-difHeight;
                            }
                        }

                        parentLayout.scrollBy(-(int)difWidth,-(int)difHeight);
                        // For images, the bitmap is enlarged to at least the new view size.
                        if(viewType==0){
                            fitBitmap(params.width,params.height);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Moves left and top by how far the wrapper's visible rect shifted during the
                    // resize, keeping them in step with the scroll applied.
                    contentLayout.getGlobalVisibleRect(endRect);
                    left+=endRect.left-startRect.left;
                    top+=endRect.top-startRect.top;
                    break;

                default:
                    break;
            }

        } else if (v.getId()==R.id.img_lb){
            float deltaX;
            float deltaY;
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Captures the same start size, rect and centre as the top-left handle.
                    downPoint.x=event.getRawX();
                    downPoint.y=event.getRawY();
                    startW=(viewType==0?imageView:editText).getWidth();
                    startH=(viewType==0?imageView:editText).getHeight();
                    contentLayout.getGlobalVisibleRect(startRect);
                    centerPoint=new PointF();
                    centerPoint.x=startRect.left+(startRect.right-startRect.left)/2;
                    centerPoint.y=startRect.top+(startRect.bottom-startRect.top)/2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint.x=event.getRawX();
                    movePoint.y=event.getRawY();
                    float deltas[]=getTouchDelta();
                    deltaX=deltas[0];
                    deltaY=deltas[1];
                    // Images keep their ratio in the same way as the top-left handle.
                    if(viewType==0){
                        if (deltaX>deltaY){
                            deltaY=deltaX/imageRatio;
                        }else{
                            deltaX=deltaY*imageRatio;
                        }
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(viewType==0?imageView:editText).getLayoutParams();
                    float difWidth,difHeight;
                    if (params.width<=0){
                        difWidth=deltaX/2;
                        difHeight=deltaY/2;
                    }else {
                        difWidth=(startW+deltaX-params.width)/2;
                        difHeight=(startH+deltaY-params.height)/2;
                    }
                    params.width=(int)(startW+deltaX);
                    params.height=(int)(startH+deltaY);

                    // The same 42dp minimum applies.
                    if(params.width<CommonUtils.dpToPx(context,42)||params.height<CommonUtils.dpToPx(context,42)){

                    }else{
                        (viewType==0?imageView:editText).setLayoutParams(params);
                        if(viewType==1){
                            editText.resize(params.width,params.height);
                        }
                        RelativeLayout.LayoutParams params3=(RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
                        params3.width=(int) (startW+deltaX+CommonUtils.dpToPx(context, 4));
                        params3.height=(int) (startH+deltaY+CommonUtils.dpToPx(context, 4));
                        pointLayout.setLayoutParams(params3);
                        LayoutParams params2= (LayoutParams)blueBorderLayout.getLayoutParams();
                        params2.height=(int) (startH+deltaY+CommonUtils.dpToPx(context, 6));
                        params2.width=(int) (startW+deltaX+CommonUtils.dpToPx(context, 6));
                        blueBorderLayout.setLayoutParams(params2);
                        RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                        params1.height = (int) (deltaY+startH+CommonUtils.dpToPx(context, 36));
                        params1.width = (int) (deltaX+startW+CommonUtils.dpToPx(context, 6));
                        contentLayout.setLayoutParams(params1);
                        resizeRoot(params1.width,params1.height);
                        // The same quadrant-based sign choice as the top-left handle.
                        if(difWidth<0&&difHeight<0){
                            if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){
                                difWidth=0-difWidth;
                            }else if (downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){

                            }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){
                                difHeight=0-difHeight;
                            }else{
                                difWidth=0-difWidth;
                                difHeight=0-difHeight;
                            }
                        }else if (difWidth>0&&difHeight>0){
                            if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){
                                difWidth=0-difWidth;
                            }else if (downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){

                            }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){
                                difHeight=0-difHeight;
                            }else{
                                difWidth=0-difWidth;
                                difHeight=0-difHeight;
                            }
                        }
                        parentLayout.scrollBy(-(int) difWidth,-(int)difHeight);
                        if(viewType==0){
                            fitBitmap(params.width,params.height);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    contentLayout.getGlobalVisibleRect(endRect);
                    // left and top follow the wrapper's shift, as with the top-left handle.
                    left+=endRect.left-startRect.left;
                    top+=endRect.top-startRect.top;
                    break;

                default:
                    break;
            }
        } else if (v.getId()==R.id.img_rt){
            float deltaX;
            float deltaY;
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downPoint.x=event.getRawX();
                    downPoint.y=event.getRawY();
                    startW=(viewType==0?imageView:editText).getWidth();
                    startH=(viewType==0?imageView:editText).getHeight();
                    contentLayout.getGlobalVisibleRect(startRect);
                    centerPoint=new PointF();
                    centerPoint.x=startRect.left+(startRect.right-startRect.left)/2;
                    centerPoint.y=startRect.top+(startRect.bottom-startRect.top)/2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint.x=event.getRawX();
                    movePoint.y=event.getRawY();
                    float deltas[]=getTouchDelta();
                    deltaX=deltas[0];
                    deltaY=deltas[1];
                    // Images keep their ratio in the same way as the other corners.
                    if(viewType==0){
                        if (deltaX>deltaY){
                            deltaY=deltaX/imageRatio;
                        }else{
                            deltaX=deltaY*imageRatio;
                        }
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(viewType==0?imageView:editText).getLayoutParams();
                    float difWidth,difHeight;
                    if (params.width<=0){
                        difWidth=deltaX/2;
                        difHeight=deltaY/2;
                    }else {
                        difWidth=(startW+deltaX-params.width)/2;
                        difHeight=(startH+deltaY-params.height)/2;
                    }
                    params.width=(int)(startW+deltaX);
                    params.height=(int)(startH+deltaY);
                    // The same 42dp minimum applies.
                    if(params.width<CommonUtils.dpToPx(context,42)||params.height<CommonUtils.dpToPx(context,42)){

                    }else{
                        (viewType==0?imageView:editText).setLayoutParams(params);
                        if(viewType==1){
                            editText.resize(params.width,params.height);
                        }
                        RelativeLayout.LayoutParams params3=(RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
                        params3.width=(int) (startW+deltaX+CommonUtils.dpToPx(context, 4));
                        params3.height=(int) (startH+deltaY+CommonUtils.dpToPx(context, 4));
                        pointLayout.setLayoutParams(params3);
                        LayoutParams params2= (LayoutParams)blueBorderLayout.getLayoutParams();
                        params2.height=(int) (startH+deltaY+CommonUtils.dpToPx(context, 6));
                        params2.width=(int) (startW+deltaX+CommonUtils.dpToPx(context, 6));
                        blueBorderLayout.setLayoutParams(params2);
                        RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                        params1.height = (int) (deltaY+startH+CommonUtils.dpToPx(context, 36));
                        params1.width = (int) (deltaX+startW+CommonUtils.dpToPx(context, 6));
                        contentLayout.setLayoutParams(params1);
                        resizeRoot(params1.width,params1.height);
                        // The same quadrant-based sign choice as the other corners.
                        if(difWidth<0&&difHeight<0){
                            if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){
                                difWidth=0-difWidth;
                            }else if (downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){

                            }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){
                                difHeight=0-difHeight;
                            }else{
                                difWidth=0-difWidth;
                                difHeight=0-difHeight;
                            }
                        }else if (difWidth>0&&difHeight>0){
                            if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){
                                difWidth=0-difWidth;
                            }else if (downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){

                            }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){
                                difHeight=0-difHeight;
                            }else{
                                difWidth=0-difWidth;
                                difHeight=0-difHeight;
                            }
                        }
                        parentLayout.scrollBy(-(int)difWidth,-(int)difHeight);
                        if(viewType==0){
                            fitBitmap(params.width,params.height);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    contentLayout.getGlobalVisibleRect(endRect);
                    top+=endRect.top-startRect.top;
                    break;

            }

        } else if (v.getId()==R.id.img_rb){
            float deltaX;
            float deltaY;
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downPoint.x=event.getRawX();
                    downPoint.y=event.getRawY();
                    startW=(viewType==0?imageView:editText).getWidth();
                    startH=(viewType==0?imageView:editText).getHeight();
                    contentLayout.getGlobalVisibleRect(startRect);
                    centerPoint=new PointF();
                    centerPoint.x=startRect.left+(startRect.right-startRect.left)/2;
                    centerPoint.y=startRect.top+(startRect.bottom-startRect.top)/2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint.x=event.getRawX();
                    movePoint.y=event.getRawY();
                    float deltas[]=getTouchDelta();
                    deltaX=deltas[0];
                    deltaY=deltas[1];
                    // Images keep their ratio in the same way as the other corners.
                    if(viewType==0){
                        if (deltaX>deltaY){
                            deltaY=deltaX/imageRatio;
                        }else{
                            deltaX=deltaY*imageRatio;
                        }
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(viewType==0?imageView:editText).getLayoutParams();
                    float difWidth,difHeight;
                    if (params.width<=0){
                        difWidth=deltaX/2;
                        difHeight=deltaY/2;
                    }else {
                        difWidth=(startW+deltaX-params.width)/2;
                        difHeight=(startH+deltaY-params.height)/2;
                    }
                    params.width=(int)(startW+deltaX);
                    params.height=(int)(startH+deltaY);
                    // The same 42dp minimum applies.
                    if(params.width<CommonUtils.dpToPx(context,42)||params.height<CommonUtils.dpToPx(context,42)){

                    }else{
                        (viewType==0?imageView:editText).setLayoutParams(params);
                        if(viewType==1){
                            editText.resize(params.width,params.height);
                        }
                        RelativeLayout.LayoutParams params3=(RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
                        params3.width=(int) (startW+deltaX+CommonUtils.dpToPx(context, 4));
                        params3.height=(int) (startH+deltaY+CommonUtils.dpToPx(context, 4));
                        pointLayout.setLayoutParams(params3);
                        LayoutParams params2= (LayoutParams)blueBorderLayout.getLayoutParams();
                        params2.height=(int) (startH+deltaY+CommonUtils.dpToPx(context, 6));
                        params2.width=(int) (startW+deltaX+CommonUtils.dpToPx(context, 6));
                        blueBorderLayout.setLayoutParams(params2);
                        RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                        params1.height = (int) (deltaY+startH+CommonUtils.dpToPx(context, 36));
                        params1.width = (int) (deltaX+startW+CommonUtils.dpToPx(context, 6));
                        contentLayout.setLayoutParams(params1);
                        resizeRoot(params1.width,params1.height);
                        // The same quadrant-based sign choice as the other corners.
                        if(difWidth<0&&difHeight<0){
                            if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){
                                difWidth=0-difWidth;
                            }else if (downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){

                            }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){
                                difHeight=0-difHeight;
                            }else{
                                difWidth=0-difWidth;
                                difHeight=0-difHeight;
                            }
                        }else if (difWidth>0&&difHeight>0){
                            if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){
                                difWidth=0-difWidth;
                            }else if (downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){

                            }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){
                                difHeight=0-difHeight;
                            }else{
                                difWidth=0-difWidth;
                                difHeight=0-difHeight;
                            }
                        }
                        parentLayout.scrollBy(-(int)difWidth,-(int)difHeight);
                        if(viewType==0){
                            fitBitmap(params.width,params.height);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    contentLayout.getGlobalVisibleRect(endRect);
                    break;

            }

        }else if (v.getId()==R.id.img_rotate){
            Rect rect=new Rect();
            contentLayout.getGlobalVisibleRect(rect);
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downPoint.x=event.getRawX();
                    downPoint.y=event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint.x=event.getRawX();
                    movePoint.y=event.getRawY();
                    float moveDis=(float) Math.sqrt((movePoint.x - downPoint.x) * (movePoint.x - downPoint.x) + (movePoint.y - downPoint.y) * (movePoint.y - downPoint.y));
                    // Moves under 5 pixels from the last used point are skipped without advancing
                    // downPoint, so small moves add up until they pass 5 pixels.
                    if(moveDis<5){
                        break;
                    }
                    if(rotateStartPoint.x==0&&rotateStartPoint.y==0){
                        rotateStartPoint.x=movePoint.x;
                        rotateStartPoint.y=movePoint.y;
                    }
                    // The signed angle between the previous and current points as seen from the
                    // wrapper's centre.
                    rotateDelta=getRotateAngle(downPoint,movePoint);
                    // Animates over 100 ms from the running angle to the new one about the
                    // wrapper's centre; rotateBase then carries the total to the next step.
                    ObjectAnimator animator= ObjectAnimator.ofFloat(contentLayout,"rotation",rotateBase,rotateBase+rotateDelta);
                    animator.setDuration(100);
                    contentLayout.setPivotX((contentLayout.getWidth())/2);
                    contentLayout.setPivotY((contentLayout.getHeight())/2);
                    animator.start();
                    rotateBase+=rotateDelta;
                    downPoint.x=movePoint.x;
                    downPoint.y=movePoint.y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Commits the running angle so updatePosition and layoutView use it.
                    rotateDegree=rotateBase;
                    rotateStartPoint.x=0;
                    rotateStartPoint.y=0;
                    rotateTmp=0;
                    break;
            }
        }
            return true;
    }


    /**
     * Returns the cumulative delta since the press, signed as grow or shrink. The press quadrant
     * picks one axis to test: y for bottom-left and top-right, x for bottom-right and top-left.
     * Moving outward on that axis turns both deltas into magnitudes; otherwise positive deltas are
     * negated. Example: a press at (100,100) with the centre at (200,200) is top-left; moving to
     * (80,90) gives 20 and 10 (grow), while moving to (120,110) gives -20 and -10 (shrink).
     */
    float[] getTouchDelta(){
        float deltaX,deltaY;
        deltaX= movePoint.x-downPoint.x;
        deltaY= movePoint.y-downPoint.y;
        // A press exactly on a centre line falls through to the final top-left branch.
        if (downPoint.x<centerPoint.x&&downPoint.y>centerPoint.y){//左下角
            if (movePoint.y>downPoint.y){
                deltaX=Math.abs(deltaX);
                deltaY=Math.abs(deltaY);
            }else{
                if (deltaX>0){
                    deltaX=0-deltaX;
                }
                if (deltaY>0){
                    deltaY=0-deltaY;
                }
            }
        }else if(downPoint.x>centerPoint.x&&downPoint.y>centerPoint.y){//右下角
            if (movePoint.x>downPoint.x){
                deltaX=Math.abs(deltaX);
                deltaY=Math.abs(deltaY);
            }else{
                if (deltaX>0){
                    deltaX=0-deltaX;
                }
                if (deltaY>0){
                    deltaY=0-deltaY;
                }
            }
        }else if(downPoint.x>centerPoint.x&&downPoint.y<centerPoint.y){//右上角
            if (movePoint.y<downPoint.y){
                deltaX=Math.abs(deltaX);
                deltaY=Math.abs(deltaY);
            }else{
                if (deltaX>0){
                    deltaX=0-deltaX;
                }
                if (deltaY>0){
                    deltaY=0-deltaY;
                }
            }
        }else{//左上角
            if (movePoint.x<downPoint.x){
                deltaX=Math.abs(deltaX);
                deltaY=Math.abs(deltaY);
            }else{
                if (deltaX>0){
                    deltaX=0-deltaX;
                }
                if (deltaY>0){
                    deltaY=0-deltaY;
                }
            }
        }
        return new float[]{deltaX,deltaY};
    }

    /**
     * Also overwrites the shared centerPoint with the wrapper's current centre. Math.acos yields 0
     * to 180 degrees, and the branches below only decide the sign. Example: centre (0,0), point
     * (0,100) and point1 (-100,100) give Db 100, Dc 100, Dd 141.4, a cosine of 0.707 and 45
     * degrees, kept positive since the point is below the centre and the move goes left. If either
     * point is at the centre, Dc or Dd is 0 and the result is NaN.
     */
    float getRotateAngle(PointF point,PointF point1){
        Rect rect=new Rect();
        contentLayout.getGlobalVisibleRect(rect);
        centerPoint=new PointF();
        centerPoint.x=rect.left+(rect.right-rect.left)/2;
        centerPoint.y=rect.top+(rect.bottom-rect.top)/2;

        float angle=0;
        double Db= Math.sqrt((point1.x - point.x) * (point1.x - point.x) + (point1.y - point.y) * (point1.y - point.y));
        double Dc= Math.sqrt((centerPoint.x - point.x) * (centerPoint.x - point.x) + (centerPoint.y - point.y) * (centerPoint.y - point.y));
        double Dd= Math.sqrt((point1.x - centerPoint.x) * (point1.x - centerPoint.x) + (point1.y - centerPoint.y) * (point1.y - centerPoint.y));

        // angle at the centre between the two touch points (law of cosines), in degrees
        angle=(float)(Math.acos((Dc*Dc+Dd*Dd-Db*Db)/(2*Dc*Dd))*180/Math.PI);

        // Below the centre a leftward move keeps the angle positive and any other move makes it
        // negative; above the centre it is the reverse; on the centre's row the vertical direction
        // decides.
        if(point.y>centerPoint.y){
            if (point1.x<point.x){
                if(angle<0){
                    angle=0-angle;
                }
            }else{
                if(angle>0){
                    angle=0-angle;
                }
            }
        }else if(point.y<centerPoint.y){
            if (point1.x<point.x){
                if(angle>0){
                    angle=0-angle;
                }
            }else{
                if(angle<0){
                    angle=0-angle;
                }
            }
        }else if(point.x<centerPoint.x){
            if (point1.y>point.y){
                if(angle>0){
                    angle=0-angle;
                }
            }else{
                if(angle<0){
                    angle=0-angle;
                }
            }
        }else{
            if (point1.y>point.y){
                if(angle<0){
                    angle=0-angle;
                }
            }else{
                if(angle>0){
                    angle=0-angle;
                }
            }
        }
        return angle;
    }

    /**
     * Width in pixels of the widest string, measured with editText's paint and truncated to int;
     * an empty array gives 0. The local maxW shadows the field of the same name.
     */
    int measureMaxTextWidth(String[] text){
        int maxW=0;
        for (int i=0;i<text.length;i++){
            Paint paint=editText.getPaint();
            float textW=paint.measureText(text[i]);
            if(textW>maxW){
                maxW=(int) textW;
            }
        }
        return maxW;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    /**
     * Setting rotateBase as well makes the next rotate drag continue from this angle, and
     * layoutView re-applies it.
     */
    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
        this.rotateBase = rotateDegree;
    }

    public int getTopScaled() {
        return this.topScaled;
    }

    /**
     * settop and setleft set scaled positions directly; the next updatePosition recomputes them
     * from the real position.
     */
    public void settop(int topScaled) {
        this.topScaled = topScaled;
    }

    public int getLeftScaled() {
        return this.leftScaled;
    }

    public void setleft(int leftScaled) {
        this.leftScaled = leftScaled;
    }

    public float getViewHeight() {
        return this.viewHeight;
    }

    /**
     * Keeps heightRatio consistent with the new height. Example: viewHeight 243 with maxH 972
     * gives 243 / 972 * 486 = 121.5.
     */
    public void setEtHeight(float viewHeight) {
        this.viewHeight = viewHeight;
        this.heightRatio = (float)((double)viewHeight / this.maxH * 486.0);
    }

    public float getViewWidth() {
        return this.viewWidth;
    }

    /**
     * Keeps widthRatio consistent with the new width, scaled against maxW and 738.
     */
    public void setEtWidth(float viewWidth) {
        this.viewWidth = viewWidth;
        this.widthRatio = (float)((double)viewWidth / this.maxW * 738.0);
    }

    /**
     * Hooked onto editText when the text is tapped while editing; keeps the cursor at the end and
     * resizes the element to fit what was typed.
     */
    class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            editText.setSelection(editText.getText().length());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text equal to the stored text causes no work.
            if(s.toString().equals(text)){
            }else{
                // Empty input does not clear text, so after deleting everything the last non-empty
                // text is kept and written to editData.
                if (!s.toString().equals("")){
                    text = s.toString();
                }
                if(editData!=null){
                    editData.setText(text);
                }


                if (text != null) {
                    Paint paint=editText.getPaint();
                    float totalW = paint.measureText(text);
                    Rect bounds = new Rect();
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    float textH = bounds.height();

                    // Lines are counted from the trimmed text by each '\n' or '\r', so a "\r\n"
                    // pair counts twice.
                    String trimmed = text.trim();
                    String strings[] = trimmed.split("\n");
                    int lines = 1;
                    for (int i = 0; i < trimmed.length(); i++) {
                        char c = trimmed.charAt(i);
                        if (c == '\n' || c == '\r') {
                                lines++;
                        }
                    }

                    // Width is the widest line plus 40dp; height is 60 raw pixels per line.
                    float textMaxW = measureMaxTextWidth(strings);
                    textMaxW+=CommonUtils.dpToPx(context,40);
                    float textHeight=lines*60;
                    // A height or width under 40dp is raised to 45dp. Example at density 2: one
                    // line gives 60 pixels, below 80, so the height becomes 90.
                    if(textHeight<CommonUtils.dpToPx(context, 40)){
                        textHeight=CommonUtils.dpToPx(context,45);
                    }
                    if (textMaxW<CommonUtils.dpToPx(context,40)){
                        textMaxW=CommonUtils.dpToPx(context,45);
                    }

                    // Storing the new size lets updatePosition and layoutView reuse it.
                    viewWidth=textMaxW;
                    viewHeight=textHeight;
                    RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) editText.getLayoutParams();
                    params1.width=(int) textMaxW;
                    params1.height=(int) textHeight;
                    editText.setLayoutParams(params1);
                    editText.resize(textMaxW,textHeight);


                    // Wrappers follow the same margins as corner resizing: pointLayout 4dp larger,
                    // the border 2dp more than pointLayout, and contentLayout 6dp wider and 36dp
                    // taller than the text.
                    RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
                    params2.width=(int)(textMaxW+CommonUtils.dpToPx(context,4));
                    params2.height=(int)(textHeight+CommonUtils.dpToPx(context,4));
                    pointLayout.setLayoutParams(params2);

                    LayoutParams params3=(LayoutParams) blueBorderLayout.getLayoutParams();
                    params3.width=params2.width+CommonUtils.dpToPx(context,2);
                    params3.height=params2.height+CommonUtils.dpToPx(context,2);
                    blueBorderLayout.setLayoutParams(params3);

                    RelativeLayout.LayoutParams params4=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    params4.width = (int) (textMaxW + CommonUtils.dpToPx(context, 6));
                    params4.height = (int) (textHeight + CommonUtils.dpToPx(context, 36));
                    params4.addRule(RelativeLayout.END_OF);
                    contentLayout.setLayoutParams(params4);

                }

            }
        }
    }
}
