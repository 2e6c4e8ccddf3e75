/*
 * Builds the floating toolbar for the selected element on the course canvas and carries out what
 * its buttons do. It inflates an image or text tool layout and keeps the move up and move down
 * icons matched to the element's place in the stacking list. On click it either opens an editing
 * screen with the element's data, or reorders or removes the element in both the shared items list
 * and the container. Reorders keep the items list and the container's children in the same order,
 * index 0 at the bottom and the last index on top, renumber the affected views with setViewPos and
 * report the new selection to CourseMainActivity.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.model.ElementInfo;
import com.norrorix.education.store.courseedit.model.TextData;
import com.norrorix.education.store.courseedit.edit.AnimationActivity;
import com.norrorix.education.store.courseedit.edit.CourseMainActivity;
import com.norrorix.education.store.courseedit.edit.ImgEditActivity;
import com.norrorix.education.store.courseedit.edit.PhotoMainActivity;
import com.norrorix.education.store.courseedit.edit.TextEditActivity;

import java.util.ArrayList;

/**
 * Extends View only to get a context-based constructor; the visible toolbar is the inflated
 * LinearLayout returned by getLayout, and this object is the click listener for its buttons.
 */
public class EditControlView extends View implements View.OnClickListener {
    Context context;
    FrameLayout container;
    RelativeLayout replaceButton, editButton, cartoonButton, moveUpButton, moveDownButton, deleteButton;
    RelativeLayout textEditButton, textCartoonButton, textMoveUpButton, textMoveDownButton, textDeleteButton;
    LinearLayout toolLayout;
    /**
     * position is the selected element's index in items; a mode other than 0 or 1 inflates
     * nothing, so getLayout then returns null.
     */
    int mode, position;// mode=0:图片;mode=1:文字
    ImageView moveUpImage, moveDownImage, textMoveUpImage, textMoveDownImage;
    /**
     * Shared with the caller rather than copied, so the reorder and delete branches below change
     * the caller's list directly.
     */
    ArrayList<ImageOrTextView> items;
    /**
     * Reused on every animation click; collectElements clears it first, so it only ever holds the
     * latest snapshot.
     */
    ArrayList<ElementInfo> elements = new ArrayList<>();

    /**
     * position must already be a valid index into items, because initViews reads items.size()
     * during construction.
     */
    public EditControlView(Context context, int mode, int position, ArrayList<ImageOrTextView> items, FrameLayout container) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.position = position;
        this.items = items;
        this.container = container;
        initViews();
        setListeners();
    }

    /**
     * 初始化
     */
    void initViews() {
        // Inflated with a null parent, so the caller has to add getLayout() to a view group for
        // the toolbar to appear.
        if (mode == 0) {
            toolLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.imgediting_layout, null);
            replaceButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_replace);
            editButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_edit);
            cartoonButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_cartoon);
            moveUpButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_moveup);
            moveDownButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_movedown);
            deleteButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_delete);
            moveUpImage = (ImageView) toolLayout.findViewById(R.id.img_moveup);
            moveDownImage = (ImageView) toolLayout.findViewById(R.id.img_movedown);
            // position 0 is tested first, so with a single element only the down icon is greyed;
            // in the two end cases only one icon is set and the other keeps the layout's default
            // image.
            if (position == 0)
                moveDownImage.setImageResource(R.mipmap.movadown_no);   //最底层最下移不可用
            else if (position == items.size() - 1)   //最顶层的上移不可用
                moveUpImage.setImageResource(R.mipmap.moveup_no);
            else {
                moveDownImage.setImageResource(R.mipmap.movedown);
                moveUpImage.setImageResource(R.mipmap.moveup);
            }
        } else if (mode == 1) {
            toolLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.textediting_layout, null);
            textEditButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_textedit);
            textCartoonButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_textcartoon);
            textMoveUpButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_textmoveup);
            textMoveDownButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_textmovedown);
            textDeleteButton = (RelativeLayout) toolLayout.findViewById(R.id.rel_textdelete);
            textMoveUpImage = (ImageView) toolLayout.findViewById(R.id.text_moveup);
            textMoveDownImage = (ImageView) toolLayout.findViewById(R.id.text_movedown);
            if (position == 0)
                textMoveDownImage.setImageResource(R.mipmap.movadown_no);   //最底层最下移不可用
            else if (position == items.size() - 1)   //最顶层的上移不可用
                textMoveUpImage.setImageResource(R.mipmap.moveup_no);
            else {
                textMoveDownImage.setImageResource(R.mipmap.movedown);
                textMoveUpImage.setImageResource(R.mipmap.moveup);
            }
        }
    }

    /**
     * Must run after initViews, since the button fields are assigned there only for the matching
     * mode.
     */
    void setListeners() {
        if (mode == 0) {
            editButton.setOnClickListener(this);
            replaceButton.setOnClickListener(this);
            cartoonButton.setOnClickListener(this);
            moveUpButton.setOnClickListener(this);
            moveDownButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        } else if (mode == 1) {
            textEditButton.setOnClickListener(this);
            textCartoonButton.setOnClickListener(this);
            textMoveUpButton.setOnClickListener(this);
            textMoveDownButton.setOnClickListener(this);
            textDeleteButton.setOnClickListener(this);
        }
    }

    public LinearLayout getLayout() {
        return toolLayout;
    }

    /**
     * Unlike initViews, every branch sets both icons, because the toolbar stays up after a move
     * and an icon greyed at the old index has to be restored. For example, moving from index 0 to
     * 1 in a list of four puts the down icon back to movedown and keeps up as moveup.
     */
    public void setPosition(int pos) {
        position = pos;
        if (mode == 0) {
            if (position == 0) {
                moveDownImage.setImageResource(R.mipmap.movadown_no);
                moveUpImage.setImageResource(R.mipmap.moveup);
            } else if (position == items.size() - 1) {
                moveUpImage.setImageResource(R.mipmap.moveup_no);
                moveDownImage.setImageResource(R.mipmap.movedown);
            } else {
                moveDownImage.setImageResource(R.mipmap.movedown);
                moveUpImage.setImageResource(R.mipmap.moveup);
            }
        } else if (mode == 1) {
            if (position == 0) {
                textMoveDownImage.setImageResource(R.mipmap.movadown_no);
                textMoveUpImage.setImageResource(R.mipmap.moveup);
            } else if (position == items.size() - 1) {
                textMoveUpImage.setImageResource(R.mipmap.moveup_no);
                textMoveDownImage.setImageResource(R.mipmap.movedown);
            } else {
                textMoveDownImage.setImageResource(R.mipmap.movedown);
                textMoveUpImage.setImageResource(R.mipmap.moveup);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the photo picker with type 0 and this index, so the picked image can be
            // applied at this stacking place.
            case R.id.rel_replace: {
                Intent intent = new Intent(context, PhotoMainActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
            break;
            case R.id.rel_edit: {
                Intent imgEditIntent = new Intent(context, ImgEditActivity.class);
                // The edit screen gets the element's current image path plus the index to write
                // its result back to.
                imgEditIntent.putExtra("path", items.get(position).imgPath);
                imgEditIntent.putExtra("position", position);
                context.startActivity(imgEditIntent);
            }
            break;
            case R.id.rel_cartoon: {
                // The snapshot of every element is taken just before launching, so the animation
                // screen sees current positions, sizes and text data.
                collectElements();
                Intent intent = new Intent(context, AnimationActivity.class);
                intent.putExtra("data", elements);
                intent.putExtra("edpoi", position);
                intent.putExtra("bgpath", CourseMainActivity.getInstance().getBgPath());
                intent.putExtra("mdata", CourseMainActivity.getInstance().getCourseWare());
                intent.putExtra("parentw", items.get(position).maxW);
                context.startActivity(intent);
            }
            break;
            // Swaps the selected element with the one above it. With items [A,B,C,D] and position
            // 1: C is moved to the end giving [A,B,D,C]; its view goes to front, then B and D are
            // brought forward, so the container order becomes A,C,B,D; C is then taken off the end
            // and reinserted at index 1, giving items [A,C,B,D] to match. On the top element
            // nothing happens.
            case R.id.rel_moveup: {
                if (position != items.size() - 1) {
                    ImageOrTextView item = items.get(position + 1);
                    items.remove(position + 1);
                    items.add(item);
                    // Picks the view by container child index, so this depends on the container's
                    // child order equalling the items order.
                    container.getChildAt(position + 1).bringToFront();
                    for (int i = position; i < items.size() - 1; i++) {
                        container.bringChildToFront(items.get(i).layoutView());
                    }
                    items.remove(items.size() - 1);
                    items.add(position, item);
                    items.get(position).setViewPos(position);
                    items.get(position + 1).setViewPos(position + 1);
                    // The selection follows the moved element, which now sits one index higher.
                    CourseMainActivity.getInstance().setSelectedIndex(position + 1);
                    setPosition(position + 1);
                }
            }
            break;
            // Mirror of move up: the selected element trades places with the one below it. With
            // [A,B,C,D] and position 2, C goes to the end, the container is reordered to A,C,B,D
            // by bringing C, B and D to front in turn, and C is reinserted at index 1. The bottom
            // element is left alone.
            case R.id.rel_movedown: {
                if (position != 0) {
                    ImageOrTextView item = items.get(position);
                    items.remove(position);
                    items.add(item);
                    container.getChildAt(position).bringToFront();
                    for (int i = position - 1; i <= items.size() - 2; i++) {
                        container.bringChildToFront(items.get(i).layoutView());
                    }
                    items.remove(items.size() - 1);
                    items.add(position - 1, item);
                    items.get(position).setViewPos(position);
                    items.get(position - 1).setViewPos(position - 1);
                    CourseMainActivity.getInstance().setSelectedIndex(position - 1);
                    setPosition(position - 1);
                }
            }
            break;
            // Removes the view and its entry, then renumbers only from the deleted index, since
            // elements below it keep their indices; position itself is left unchanged.
            case R.id.rel_delete: {
                container.removeView(items.get(position).layoutView());
                items.remove(position);
                for (int i = position; i < items.size(); i++) {
                    items.get(i).setViewPos(i);
                }
                CourseMainActivity.getInstance().collapseCanvas();
            }
            break;
            case R.id.rel_textedit: {
                items.get(position).setChildLoadFinished(false);
                Intent intent = new Intent(context, TextEditActivity.class);
                // The editor receives the text view's current on-screen width, its ratio and
                // stored style data; a null text is replaced by the placeholder prompt so the
                // editor always gets a string.
                intent.putExtra("oldw", items.get(position).editText.getWidth());
                intent.putExtra("scaleWH", items.get(position).getEditRatio());
                intent.putExtra("data", items.get(position).getEditData());
                intent.putExtra("text", items.get(position).text == null ? "请输入内容" : items.get(position).text);
                context.startActivity(intent);
            }
            break;
            case R.id.rel_textcartoon: {
                // Same launch as the image animation button: the whole element list plus the
                // selected index under edpoi.
                collectElements();
                Intent intent = new Intent(context, AnimationActivity.class);
                intent.putExtra("data", elements);
                intent.putExtra("edpoi", position);
                intent.putExtra("bgpath", CourseMainActivity.getInstance().getBgPath());
                intent.putExtra("mdata", CourseMainActivity.getInstance().getCourseWare());
                intent.putExtra("parentw", items.get(position).maxW);
                context.startActivity(intent);
            }
            break;
            // Same swap as rel_moveup, driven from the text toolbar.
            case R.id.rel_textmoveup: {
                if (position != items.size() - 1) {
                    ImageOrTextView item = items.get(position + 1);
                    items.remove(position + 1);
                    items.add(item);
                    container.getChildAt(position + 1).bringToFront();
                    for (int i = position; i < items.size() - 1; i++) {
                        container.bringChildToFront(items.get(i).layoutView());
                    }
                    items.remove(items.size() - 1);
                    items.add(position, item);
                    items.get(position).setViewPos(position);
                    items.get(position + 1).setViewPos(position + 1);
                    CourseMainActivity.getInstance().setSelectedIndex(position + 1);
                    setPosition(position + 1);
                }
            }
            break;
            // Same swap as rel_movedown, driven from the text toolbar.
            case R.id.rel_textmovedown: {
                if (position != 0) {
                    ImageOrTextView item = items.get(position);
                    items.remove(position);
                    items.add(item);
                    container.getChildAt(position).bringToFront();
                    for (int i = position - 1; i <= items.size() - 2; i++) {
                        container.bringChildToFront(items.get(i).layoutView());
                    }
                    items.remove(items.size() - 1);
                    items.add(position - 1, item);
                    items.get(position).setViewPos(position);
                    items.get(position - 1).setViewPos(position - 1);
                    CourseMainActivity.getInstance().setSelectedIndex(position - 1);
                    setPosition(position - 1);
                }
            }
            break;
            // Same removal and renumbering as rel_delete.
            case R.id.rel_textdelete: {
                container.removeView(items.get(position).layoutView());
                items.remove(position);
                for (int i = position; i < items.size(); i++) {
                    items.get(i).setViewPos(i);
                }
                CourseMainActivity.getInstance().collapseCanvas();
            }
            break;
        }
    }

    /**
     * Fills elements from CourseMainActivity's view list, one ElementInfo per view in list order.
     * Type is 1 for views whose getViewType is 0 and 2 for all others, and position is stored
     * 1-based, so list index 0 becomes 1. updatePosition is called before the geometry fields are
     * read so they are current. The int casts truncate, so a widthRatio of 1.9 is stored as 1.
     */
    void collectElements() {
        elements.clear();
        ArrayList<ImageOrTextView> images = CourseMainActivity.getInstance().getViews();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getViewType() == 0) {
                ElementInfo elementInfo = new ElementInfo();
                elementInfo.type = 1;
                images.get(i).updatePosition();
                elementInfo.degreee = images.get(i).rotateDegree;
                elementInfo.xDis = images.get(i).moveXDis;
                elementInfo.yDis = images.get(i).moveYDis;
                elementInfo.width = (int) images.get(i).viewWidth;
                elementInfo.height = (int) images.get(i).viewHeight;
                elementInfo.playwidth = (int) images.get(i).widthRatio;
                elementInfo.playheight = (int) images.get(i).heightRatio;
                elementInfo.left = images.get(i).leftScaled;
                elementInfo.top = images.get(i).topScaled;
                elementInfo.imgPath = images.get(i).imgPath;
                elementInfo.position = i + 1;
                elements.add(elementInfo);
            } else {
                ElementInfo elementInfo = new ElementInfo();
                elementInfo.type = 2;
                images.get(i).updatePosition();
                elementInfo.degreee = images.get(i).rotateDegree;
                elementInfo.xDis = images.get(i).moveXDis;
                elementInfo.yDis = images.get(i).moveYDis;
                elementInfo.width = (int) images.get(i).viewWidth;
                elementInfo.height = (int) images.get(i).viewHeight;
                elementInfo.playwidth = (int) images.get(i).widthRatio;
                elementInfo.playheight = (int) images.get(i).heightRatio;
                elementInfo.left = images.get(i).leftScaled;
                elementInfo.top = images.get(i).topScaled;
                elementInfo.position = i + 1;
                // Text elements carry their existing edit data; without it a fresh TextData is
                // built from the text, or the placeholder prompt when the text is null, with whole
                // transparency fixed at 255.
                if (images.get(i).getEditData() != null) {
                    elementInfo.data = images.get(i).getEditData();
                } else {
                        /*创建数据模型并赋初值*/
                    TextData textData = new TextData();
                    textData.setText(images.get(i).text == null ? "请输入内容" : images.get(i).text);
                    textData.setWholeTran(255);
                    elementInfo.data = textData;
                }
                elements.add(elementInfo);
            }
        }
    }
}
