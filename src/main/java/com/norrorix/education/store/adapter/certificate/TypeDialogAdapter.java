/*
 * Lists certificate type names in a dialog and reports which row was tapped. Each row gets a
 * TypeClickListener holding its position, and a tap passes that position to the CodeListener given
 * at construction, which must look it up in the same types list to know which type was picked.
 */
package com.norrorix.education.store.adapter.certificate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.CertificateTypeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;

import java.util.ArrayList;

/**
 * 教师证书类型选择对话框
 */
public class TypeDialogAdapter extends RecyclerView.Adapter<TypeDialogAdapter.TypeDialogViewHolder> {

    private ArrayList<CertificateTypeInfo> types = new ArrayList<>();
    private Context context;
    private CodeListener listener;
    private LayoutInflater inflater;

    private int itemWidth;
    private int itemHeight;

    private LinearLayout.LayoutParams itemParams;

    public TypeDialogAdapter(Context context,CodeListener listener,ArrayList<CertificateTypeInfo> types){
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.types = types;

        itemWidth = StoreUtils.getScreenWidth(context)/4;
        itemHeight = itemWidth*2/3;

        itemParams = new LinearLayout.LayoutParams(itemWidth,itemHeight);
        itemParams.leftMargin = StoreUtils.dpToPx(context,10.0F);
    }

    @Override
    public void onBindViewHolder(TypeDialogViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public TypeDialogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Binding only sets the type name and attaches a click listener for this position.
     */
    public void bindView(TypeDialogViewHolder holder, int position) {
        CertificateTypeInfo info = types.get(position);
        holder.typeText.setText(info.mName);
        holder.itemView.setOnClickListener(new TypeClickListener(position));
    }

    public TypeDialogViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the root's layout attributes are not resolved
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.item_teacher_certificate_dialog,null);
        TypeDialogAdapter.TypeDialogViewHolder holder = new TypeDialogAdapter.TypeDialogViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class TypeDialogViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout itemView;
        public TextView typeText;

        public TypeDialogViewHolder(View view){
            super(view);
            itemView = (LinearLayout) view.findViewById(R.id.item_view);
            typeText = (TextView) view.findViewById(R.id.type_text);
        }
    }

    /**
     * Each instance keeps the row position captured when the row was bound.
     */
    public class TypeClickListener implements View.OnClickListener {

        private int position;

        public TypeClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks that StoreUtils.isFastDoubleClick reports as too quick are ignored.
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.item_view:
                        // The value passed is an index into the types list this adapter was given,
                        // not an id of the type.
                        listener.onItemSelected(position);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
