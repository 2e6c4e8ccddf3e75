/*
 * Builds and shows a drop-down popup under an anchor view in which course items are split into
 * three grids by their category label, and reports the chosen items when it closes. The
 * constructor does all the work: initPopup inflates and sizes the window and shows it, then
 * classifyItems fills the grids and seeds the selection from items whose isChoose is 1. Each grid
 * adapter gets this object as its listener and calls onPositionChanged with an item id, which
 * toggles that item in selectedItems. On dismiss the arrow icon is reset and the selection is
 * handed to the AnimationActivity instance.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.adapter.AnimationGridAdapter;
import com.norrorix.education.store.courseedit.callback.OnPositionChangedListener;
import com.norrorix.education.store.courseedit.edit.AnimationActivity;
import com.norrorix.education.store.courseedit.model.CourseItem;
import com.norrorix.education.store.courseedit.util.CommonUtils;

import java.util.ArrayList;

public class CategoryPopup implements OnPositionChangedListener {
    /**
     * Width given to one grid column: four 16dp units plus 20dp, counted four times in the popup
     * width.
     */
    int itemWidth;
    PopupWindow popupWindow;
    View popupView;
    View anchorView;
    Context context;
    ScrollGridView inGrid;
    ScrollGridView stressGrid;
    ScrollGridView exitGrid;
    ArrayList<CourseItem> inItems = new ArrayList<CourseItem>();
    ArrayList<CourseItem> stressItems = new ArrayList<CourseItem>();
    ArrayList<CourseItem> exitItems = new ArrayList<CourseItem>();
    ArrayList<CourseItem> allItems = new ArrayList<CourseItem>();
    /**
     * Items currently chosen; seeded in classifyItems, toggled by onPositionChanged, then passed
     * on when the popup closes.
     */
    ArrayList<CourseItem> selectedItems = new ArrayList<CourseItem>();
    TextView inText;
    ImageView arrowImage;

    public CategoryPopup(Context context, View anchorView, ArrayList<CourseItem> allItems, ImageView arrowImage) {
        this.context = context;
        this.anchorView = anchorView;
        this.allItems = allItems;
        this.arrowImage = arrowImage;
        initPopup();
    }

    void initPopup() {
        popupView = LayoutInflater.from(context).inflate(R.layout.popview, null);
        inGrid = (ScrollGridView) popupView.findViewById(R.id.grid_in);
        stressGrid = (ScrollGridView) popupView.findViewById(R.id.grid_stress);
        exitGrid = (ScrollGridView) popupView.findViewById(R.id.grid_exit);
        inText = (TextView) popupView.findViewById(R.id.text_in);
        itemWidth = CommonUtils.dpToPx(context, 16.0F) * 4 + CommonUtils.dpToPx(context, 20.0F);
        float tWidth = inText.getPaint().measureText((String) inText.getText());
        // Popup width is the measured label text plus four columns plus 30dp, height is 210dp, and
        // the final true makes the window focusable.
        popupWindow = new PopupWindow(popupView, (int) (tWidth + itemWidth * 4 + CommonUtils.dpToPx(context, 30.0F)), CommonUtils.dpToPx(context, 210.0F), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAsDropDown(anchorView);

        classifyItems();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setImageResource(R.mipmap.triarrow_up);
                // The same list object that onPositionChanged edited is passed, so it holds every
                // toggle made while the popup was open.
                AnimationActivity.getInstance().showAnimations(selectedItems);
            }
        });
    }

    /**
     * Items whose category matches none of the three labels appear in no grid but stay in
     * allItems, so onPositionChanged can still add them by id.
     */
    void classifyItems() {
        for (int i = 0; i < allItems.size(); i++) {
            switch (allItems.get(i).cat) {
                case "进入":
                    inItems.add(allItems.get(i));
                    break;
                case "强调":
                    stressItems.add(allItems.get(i));
                    break;
                case "退出":
                    exitItems.add(allItems.get(i));
                    break;
            }
        }
        AnimationGridAdapter inAdapter = new AnimationGridAdapter(context, inItems, this);
        inGrid.setAdapter(inAdapter);
        AnimationGridAdapter stressAdapter = new AnimationGridAdapter(context, stressItems, this);
        stressGrid.setAdapter(stressAdapter);
        AnimationGridAdapter exitAdapter = new AnimationGridAdapter(context, exitItems, this);
        exitGrid.setAdapter(exitAdapter);
        // Selection is seeded in grid order, the in list first, then stress, then exit, each
        // keeping its own order.
        for (int i = 0; i < inItems.size(); i++) {
            if (inItems.get(i).isChoose == 1) {
                selectedItems.add(inItems.get(i));
            }
        }
        for (int i = 0; i < stressItems.size(); i++) {
            if (stressItems.get(i).isChoose == 1) {
                selectedItems.add(stressItems.get(i));
            }
        }
        for (int i = 0; i < exitItems.size(); i++) {
            if (exitItems.get(i).isChoose == 1) {
                selectedItems.add(exitItems.get(i));
            }
        }
    }

    // Toggles the item with the given id in the selection
    @Override
    public void onPositionChanged(int id) {
        // With a non-empty selection the loop removes the first entry with a matching id; if the
        // last entry is reached without a match, the first item in allItems with that id is added
        // and the method returns. Example: selected ids [3, 5], id 7: i=0 misses, i=1 is the last
        // and misses, so item 7 is appended; id 5 instead is removed at i=1. An id not in allItems
        // changes nothing.
        if (selectedItems.size() != 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).id == id) {
                    selectedItems.remove(i);
                    break;
                } else if (i == selectedItems.size() - 1) {
                    for (int j = 0; j < allItems.size(); j++) {
                        if (allItems.get(j).id == id) {
                            selectedItems.add(allItems.get(j));
                            return;
                        }
                    }
                }
            }
        } else {
            // With an empty selection every item in allItems carrying the id is added, not just
            // the first.
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).id == id) {
                    selectedItems.add(allItems.get(i));
                }
            }
        }
    }

}
