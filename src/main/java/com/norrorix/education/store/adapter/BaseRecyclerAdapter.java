/*
 * Base RecyclerView adapter that inflates one layout for every row and hands each row's bean to
 * the subclass's convert; the shared datas list supplies both the item count and the bound items.
 */
package com.norrorix.education.store.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，子类在 convert 里把一条数据填到行上。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ClickableViewHolder> {

    /**
     * Subclasses may read or swap this list; getItemCount and onBindViewHolder always go through
     * the current reference.
     */
    protected List<T> datas;
    private final int layoutId;

    public BaseRecyclerAdapter(List<T> datas, int layoutId) {
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ClickableViewHolder(view, null);
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return datas == null ? 0 : datas.size();
    }

    /** 把 bean 的内容填到 holder 的各个控件上 */
    protected abstract void convert(ClickableViewHolder holder, T bean, int position);
}
