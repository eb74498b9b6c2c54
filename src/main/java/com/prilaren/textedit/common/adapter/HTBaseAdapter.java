package com.prilaren.textedit.common.adapter;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter that reports the picked item to its select listener. */
public abstract class HTBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected OnSelectListener<T> selectListener;

    public void setSelectListener(OnSelectListener<T> selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener<T> {
        void onSelect(int position, T item);
    }
}
