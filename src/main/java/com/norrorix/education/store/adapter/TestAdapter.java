/*
 * Inflates item_teacher_homepager_series once per UserInfo entry. onBindViewHolder sets nothing,
 * so each row shows the layout as inflated and the count follows the list's size.
 */
package com.norrorix.education.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.UserInfo;

import java.util.ArrayList;

public class TestAdapter extends RecyclerView.Adapter<TestAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();


    public TestAdapter(Context context, ArrayList<UserInfo> listVector) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Keeps the caller's list reference, so its size is read fresh in getItemCount. The view
        // only shows size changes after a notify call.
        mUserList = listVector;
    }

    @Override
    public TestAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_teacher_homepager_series, parent, false));
    }

    @Override
    public void onBindViewHolder(TestAdapter.MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
