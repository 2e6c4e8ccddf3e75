/*
 * Lists the managers of one school, marking the row of the logged-in user and letting each row
 * request deletion. bindViewHolder compares each manager with the login uid to choose the name
 * text and whether the identity label shows. It then attaches click listeners that carry the row
 * position. A tap on the delete text hands the school id and that position to
 * FilterListener.twoIntFilter. Removing the manager and refreshing the list are left to that
 * listener.
 */
package com.norrorix.education.store.adapter.list;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ManagerInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

/**
 * @description 管理者列表
 */
public class ManagerAdapter extends RecyclerView.Adapter{

    /**
     * School id given at construction and sent back unchanged with every delete request, so the
     * listener knows which school the row belongs to.
     */
    private int schoolId;//学校id
    private Context context;//上下文对象
    private RecyclerView recyclerView;//视图列表
    private LayoutInflater inflater;//视图对象
    private FilterListener actionListener;//动作监听对象
    private Point imageSize = new Point(0, 0);//全局尺寸
    /**
     * Held by reference; positions sent with delete requests index into this list, so after
     * removing an entry the caller must notify the adapter for listeners to be rebuilt with
     * current positions.
     */
    private ArrayList<ManagerInfo> managers=new ArrayList<>();//管理员集合

    public ManagerAdapter(Context context,FilterListener actionListener, int schoolId, RecyclerView recyclerView, ArrayList<ManagerInfo> managers) {
        this.context = context;
        this.schoolId=schoolId;
        this.actionListener=actionListener;
        this.recyclerView=recyclerView;
        this.managers=managers;
        inflater= LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return managers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup,position);
    }

    public ManagerViewHolder createHolder(ViewGroup viewGroup, int position){
        // Inflated with the parent and attachToRoot false so the row picks up its layout params
        // from the RecyclerView.
        return new ManagerViewHolder(inflater.inflate(R.layout.item_managers,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ManagerViewHolder) viewHolder,position);
    }

    public void bindViewHolder(ManagerViewHolder holder, int position){
        ManagerInfo manager=managers.get(position);//管理者
        // The manager's user id is compared with the login uid. On a match the row gets the 本人
        // suffix and the identity label.
        if (manager.mUserId.equals(StoreUtils.getLoginUid(context))){//是自己
            // Example: a manager named X whose user id matches the login uid shows as X（本人） with
            // the identity label visible; any other manager shows the bare name.
            holder.nameText.setText(manager.mManagerName+"（本人）");//是不是本人
            holder.identityText.setVisibility(View.VISIBLE);//显示身份
        }else {
            holder.nameText.setText(manager.mManagerName);//是不是本人
            // Visibility is set in both branches because a recycled holder keeps the label state
            // of its previous row.
            holder.identityText.setVisibility(View.GONE);//隐藏
        }
        // Both views get a listener of the same type, but onClick has a case only for delete_text,
        // so a tap elsewhere on the row triggers no action.
        holder.itemLayout.setOnClickListener(new ManagerClickListener(position));//删除管理员
        holder.deleteText.setOnClickListener(new ManagerClickListener(position));//删除管理员
    }

    public class ManagerViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;//布局
        public TextView nameText;//名字
        public TextView numText;//运营者编号
        public TextView identityText;//运营者身份
        public TextView deleteText;//运营者删除
        public ManagerViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_view);
            nameText= (TextView) itemView.findViewById(R.id.name_text);
            numText= (TextView) itemView.findViewById(R.id.num_text);
            identityText= (TextView) itemView.findViewById(R.id.identity_text);
            deleteText= (TextView) itemView.findViewById(R.id.delete_text);
        }
    }

    public class ManagerClickListener implements View.OnClickListener{

        private int position;//点击位置

        public ManagerClickListener(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View view) {
            if (!StoreUtils.isFastDoubleClick()){
                switch (view.getId()){
                    case R.id.delete_text:
                        // Example: deleting the third manager of school 12 calls twoIntFilter(12,
                        // 2), since positions are zero-based.
                        actionListener.twoIntFilter(schoolId,position);//删除员工
                        break;
                }
            }
        }
    }

}
