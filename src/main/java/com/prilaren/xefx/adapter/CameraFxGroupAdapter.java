/*
 * Lists effect category groups with one highlighted row tracked by selectedIndex, which starts at
 * 0. The selection can change by index, by category name or by a tap. selectIndex and taps report
 * the group to the listener, while selectByCategory only moves the highlight. The insert and
 * remove notifiers keep selectedIndex on the same group when rows shift before it.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.CameraFxGroupBean;
import com.ryzenrise.xefx.R;

import java.util.List;

public class CameraFxGroupAdapter extends BaseAdapter<CameraFxGroupBean> {

    private List<CameraFxGroupBean> groups;
    private int selectedIndex;

    /**
     * Does nothing when groups is unset or no group matches; otherwise it selects through
     * selectIndex, so the listener is called.
     */
    public void selectCategory(String category) {
        if (groups == null) {
            return;
        }
        int position = indexOfCategory(category);
        if (position != -1) {
            selectIndex(position);
        }
    }

    public void setGroups(List<CameraFxGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * An index out of range returns 0 and changes nothing. Otherwise it returns the last index of
     * the group's items: 0 when items is null, -1 when it is empty.
     */
    public int selectIndex(int position) {
        if (position >= getItemCount() || position < 0) {
            return 0;
        }
        int oldIdx = selectedIndex;
        this.selectedIndex = position;
        notifyItemChanged(oldIdx);
        notifyItemChanged(selectedIndex);
        CameraFxGroupBean group = groups.get(position);
        int startIndex = 0;
        if (group.items != null) {
            startIndex = group.items.size() - 1;
        }
        if (listener != null) {
            listener.onItemSelected(position, group, false);
        }
        return startIndex;
    }

    /**
     * The loop does not stop at the first match, so the last matching group wins. An empty
     * category gives -1.
     */
    public int indexOfCategory(String category) {
        if (TextUtils.isEmpty(category)) return -1;
        int pos = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (category.equals(groups.get(i).category)) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Stops at the first match and does not call the listener.
     */
    public int selectByCategory(String category) {
        for (int i = 0; i < groups.size(); i++) {
            CameraFxGroupBean bean = groups.get(i);
            if (bean.category.equals(category)) {
                int oldIdx = selectedIndex;
                this.selectedIndex = i;
                notifyItemChanged(oldIdx);
                notifyItemChanged(selectedIndex);
                return i;
            }
        }
        return -1;
    }

    public void notifyGroupInserted(int pos) {
        // Example: with group 3 selected, an insert at 2 moves the selection to 4, while an insert
        // at 5 leaves it at 3.
        selectedIndex = pos <= selectedIndex ? selectedIndex + 1 : selectedIndex;
        notifyItemInserted(pos);
        notifyItemChanged(selectedIndex);
    }

    public void notifyGroupRemoved(int pos) {
        // Removing the selected row itself leaves the index unchanged, so the group after it
        // becomes the highlighted one.
        selectedIndex = pos < selectedIndex ? selectedIndex - 1 : selectedIndex;
        notifyItemRemoved(pos);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupHolder) holder).bind(position, groups.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_group, parent, false);
        return new GroupHolder(root);
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        GroupHolder(View root) {
            super(root);
            nameView = root.findViewById(R.id.tv_name);
        }

        /**
         * The listener runs before selectedIndex is updated, so it still sees the old selection.
         */
        private void onClick(int position, CameraFxGroupBean bean, View item) {
            if (listener != null) {
                listener.onItemSelected(position, bean, false);
            }
            int oldIdx = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(oldIdx);
            notifyItemChanged(position);
        }

        void bind(final int position, final CameraFxGroupBean bean) {
            if (bean == null) return;

            nameView.setText(bean.getCategoryByLanguage());
            if (position == selectedIndex) {
                nameView.setSelected(true);
                nameView.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameView.setSelected(false);
                // A background resource of 0 removes the selected row's background.
                nameView.setBackgroundResource(0);
            }

            itemView.setOnClickListener(item -> this.onClick(position, bean, item));
        }
    }
}
