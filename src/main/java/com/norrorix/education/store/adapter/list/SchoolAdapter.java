/*
 * Fills a school selection popup in which each row shows a school name. A tap reports the tapped
 * position through CodeListener.onSchoolSelected and then closes the popup passed in at
 * construction. The adapter keeps no selection of its own; the caller maps the reported position
 * back to its school list.
 */
package com.norrorix.education.store.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.view.popup.BasePopupWindow;

import java.util.ArrayList;

/**
 * @description 学校列表
 */
public class SchoolAdapter extends RecyclerView.Adapter{

    private Context context;//上下文
    private CodeListener listener;//监听
    private LayoutInflater inflater;//视图对象
    /**
     * Popup that hosts this list; the click handler closes it once a school is chosen.
     */
    private BasePopupWindow popupWindow;//学校弹框
    /**
     * Kept by reference, so the position sent on a tap indexes the caller's own list.
     */
    private ArrayList<SchoolInfo> schools=new ArrayList<>();//学校集合

    public SchoolAdapter(Context context,CodeListener listener,BasePopupWindow popupWindow,ArrayList<SchoolInfo> schools) {
        this.context = context;
        this.listener=listener;
        this.schools=schools;
        inflater= LayoutInflater.from(this.context);
        this.popupWindow=popupWindow;
    }

    @Override
    public int getItemCount() {
        return schools.size();//集合的大小
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup,position);
    }

    public SchoolViewHolder createHolder(ViewGroup viewGroup, int position){
        // Inflated with the parent and attachToRoot false so rows use the RecyclerView's layout
        // params.
        return new SchoolViewHolder(inflater.inflate(R.layout.item_select_school,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((SchoolViewHolder) viewHolder,position);
    }

    public void bindViewHolder(SchoolViewHolder holder, int position){
        holder.nameText.setText(schools.get(position).mSchoolName);//学校
        // The listener is set on the row root, and onClick acts only when the clicked view's id is
        // item_view; a new listener per bind keeps the position current for recycled holders.
        holder.itemView.setOnClickListener(new SchoolClickListener(position));//点击学校
    }

    public class SchoolViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;//布局
        public TextView nameText;//名字
        public SchoolViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_view);
            nameText= (TextView) itemView.findViewById(R.id.name_text);
        }
    }

    public class SchoolClickListener implements View.OnClickListener{

        private int position;//位置

        public SchoolClickListener(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped while StoreUtils.isFastDoubleClick() returns true, so one quick
            // double tap reports a school once.
            if (!StoreUtils.isFastDoubleClick()){
                switch (view.getId()){
                    case R.id.item_view://学校
                        // The position is reported before dismissPopup is called. For example,
                        // tapping the first row sends 0.
                        listener.onSchoolSelected(position);//位置
                        StoreUtils.dismissPopup(popupWindow);//消失
                        break;
                }
            }
        }
    }

}
