/*
 * Builds a filter panel of up to three titled sections, each holding a nested three-column grid of
 * MoreAdapter wrapped in WrapperAdapter. This adapter is the ThreeIntFilter for every nested grid,
 * so a click in any grid writes the chosen value into this adapter's selection fields. Callers
 * then read the selection through the getters. mType_MainType and mFromType decide how many
 * sections appear, and mFromType also picks which list fills the second section. setArguments
 * replaces the selection state without calling any notify method.
 */
package com.norrorix.education.store.adapter.more;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.ThreeIntFilter;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.itemdecoration.GridSpacesItemDecoration;

import java.util.ArrayList;

public class MoreTypeAdapter extends RecyclerView.Adapter<MoreTypeAdapter.MyViewHolder> implements ThreeIntFilter {

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<LessonTypeInfo> mIsDemoClass = new ArrayList<>();
    private ArrayList<LessonTypeInfo> mArt = new ArrayList<>();
    private ArrayList<LessonTypeInfo> mOther = new ArrayList<>();
    private ArrayList<LessonTypeInfo> mSubject = new ArrayList<>();
    private ArrayList<LessonTypeInfo> mGrade = new ArrayList<>();

    private int mFromType;

    private int mType_IsDemoClass;//0:全部,1:有试听课,2,没有试听课
    /**
     * Only decides the row count: a value of 7 adds the third section.
     */
    private int mType_MainType;
    private int mType_SubType;//分类
    private int mType_ThirdType;//年级
    /**
     * Set only by a click in the grade grid; it stays 0 until then and setArguments does not reset
     * it.
     */
    private int mType_Level;

    /**
     * Both sizes are converted from 1dp and 10dp once here and shared by every holder's item
     * decoration.
     */
    private int mItenDecoration;
    private int mItemHeigh;

    /**
     * These group numbers are given to each nested MoreAdapter as its mType and matched in
     * threeIntFilter; being final with constant initialisers lets them serve as case labels.
     */
    private final int mWhichType_IsDemoClass = 0;
    private final int mWhichType_MainType = 1;
    private final int mWhicType_SubType = 2;
    private final int mWhicType_ThirdType = 3;

    public MoreTypeAdapter(Context mContext,int fromType,int type_IsDemoClass,int type_MainType,int type_SubType,int type_ThirdType, ArrayList<LessonTypeInfo> mIsDemoClass, ArrayList<LessonTypeInfo> mArt, ArrayList<LessonTypeInfo> mOther, ArrayList<LessonTypeInfo> mSubject,ArrayList<LessonTypeInfo> mGrade) {
        this.mContext = mContext;
        this.mItenDecoration = Util.dip2px(mContext,1);
        this.mItemHeigh = Util.dip2px(mContext,10);

        this.mFromType = fromType;

        this.mInflater = LayoutInflater.from(this.mContext);
        this.mIsDemoClass = mIsDemoClass;
        this.mType_IsDemoClass = type_IsDemoClass;
        this.mType_MainType = type_MainType;
        this.mType_SubType = type_SubType;
        this.mType_ThirdType = type_ThirdType;

        this.mArt = mArt;
        this.mOther = mOther;
        this.mSubject = mSubject;

        this.mGrade = mGrade;
    }

    public void setArguments(int fromType,int type_IsDemoClass,int type_MainType,int type_SubType,int type_ThirdType){
        this.mFromType = fromType;
        this.mType_IsDemoClass = type_IsDemoClass;
        this.mType_MainType = type_MainType;
        this.mType_SubType = type_SubType;
        this.mType_ThirdType = type_ThirdType;
    }

    public int getmType_IsDemoClass() {
        return mType_IsDemoClass;
    }

    public int getmType_SubType() {
        return mType_SubType;
    }

    public int getmType_ThirdType() {
        // A stored grade is reported as 0 whenever mFromType is not 7.
        if(mFromType != 7){
            return 0;
        }
        return mType_ThirdType;
    }

    public int getmType_Level() {
        return mType_Level;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_more_recyclerview,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position 0 is always the trial-class section, fed from mIsDemoClass.
        if(position == 0){
            holder.mType_Text.setText(R.string.jm_screens_str);
            holder.mAdapter = new WrapperAdapter(new MoreAdapter(mContext,this,mWhichType_IsDemoClass,mType_IsDemoClass,mIsDemoClass));
        }else if(position == 1){
            holder.mType_Text.setText(R.string.jm_classification_str);
            // mFromType 1 uses mArt, 2 uses mOther and 7 uses mSubject; any other value leaves
            // holder.mAdapter as it was, which is null for a new holder or the previous adapter
            // for a recycled one.
            switch (mFromType){
                case 1:
                    holder.mAdapter = new WrapperAdapter(new MoreAdapter(mContext,this,mWhicType_SubType,mType_SubType,mArt));
                    break;
                case 2:
                    holder.mAdapter = new WrapperAdapter(new MoreAdapter(mContext,this,mWhicType_SubType,mType_SubType,mOther));
                    break;
                case 7:
                    holder.mAdapter = new WrapperAdapter(new MoreAdapter(mContext,this,mWhicType_SubType,mType_SubType,mSubject));
                    break;
            }
        }else{
            // The third section, which shows the grade list, shares the second section's title
            // string.
            holder.mType_Text.setText(R.string.jm_classification_str);
            holder.mAdapter = new WrapperAdapter(new MoreAdapter(mContext,this,mWhicType_ThirdType,mType_ThirdType,mGrade));
        }

        // A new nested adapter is built on every bind, so its starting highlight comes from the
        // selection fields at bind time.
        holder.mRecycler_View.setAdapter(holder.mAdapter);

        // A new three-column vertical grid manager is also attached on every bind.
        holder.mManager = new GridLayoutManager(mContext,3);
        holder.mManager.setOrientation(GridLayoutManager.VERTICAL);

        holder.mRecycler_View.setLayoutManager(holder.mManager);
    }

    @Override
    public int getItemCount() {
        // Example: a main type of 7 gives 3 rows; otherwise mFromType 0 gives only the trial-class
        // row and any other value gives 2 rows.
        if(mType_MainType == 7){
            return 3;
        }else {
            if(mFromType == 0){
                return 1;
            }else{
                return 2;
            }
        }
    }

    @Override
    public void threeIntFilter(int type, int one, int two) {
        // Example: a grade click arrives as (3, itemType, itemLevel) and stores both values; for
        // groups 0 and 2 the third argument is ignored. The outer list is not refreshed, because
        // the nested adapter redraws itself.
        switch(type){
            case mWhichType_IsDemoClass:
                this.mType_IsDemoClass = one;
                break;
            case mWhicType_SubType:
                this.mType_SubType = one;
                break;
            case mWhicType_ThirdType:
                this.mType_ThirdType = one;
                this.mType_Level = two;
                break;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public RecyclerView mRecycler_View;
        public TextView mType_Text;

        public GridLayoutManager mManager;
        public WrapperAdapter mAdapter;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRecycler_View = (RecyclerView)itemView.findViewById(R.id.recycler_view);
            mType_Text = (TextView)itemView.findViewById(R.id.type_text);
            // The decoration is added once per holder here, not in onBindViewHolder, so recycled
            // holders do not pile up duplicate spacers.
            mRecycler_View.addItemDecoration(new GridSpacesItemDecoration(mItenDecoration, mItenDecoration, ContextCompat.getColor(mContext,R.color.color_btn_gray),mItemHeigh));
        }
    }
}
