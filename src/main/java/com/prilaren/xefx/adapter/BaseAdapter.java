/*
 * Base RecyclerView adapter that holds a selection listener and a selected position; setting the
 * position redraws the whole list.
 */
package com.prilaren.xefx.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter {

    protected ItemSelectListener listener;
    protected int selectedPosition = -1;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setListener(ItemSelectListener<T> listener) {
        this.listener = listener;
    }

    public interface ItemSelectListener<T> {
        /**
         * @param bean bean==null ? 无特效
         */
        void onItemSelected(int position, T bean, boolean needUnlock);

        void onItemClicked(int position, T bean);
    }


    /**
     * Supplies an empty onItemClicked, so subclasses need to implement only onItemSelected.
     */
    public static abstract class SimpleItemSelectListener<T> implements ItemSelectListener<T> {
        @Override
        public void onItemClicked(int position, T bean) {

        }
    }
}
