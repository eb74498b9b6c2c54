/*
 * Shows filter categories (FilterGroupBean) as a row of named tabs and tracks the highlighted one
 * by position in selectedIndex. Each selection change stores the new position and notifies the old
 * and the new position, so only those two rows rebind and redraw their background. selectAt,
 * selectCategoryIfExists and row clicks report to the inherited listener, while selectCategory
 * changes the highlight without reporting. onGroupInserted and onGroupRemoved keep the highlight
 * on the same group when the caller edits the list in place.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.FilterGroupBean;
import com.ryzenrise.xefx.R;

import java.util.List;

public class FilterGroupAdapter extends BaseAdapter<FilterGroupBean> {

    private List<FilterGroupBean> groups;
    /**
     * Starts at 0, so the first tab is highlighted until a selection call.
     */
    private int selectedIndex;

    /**
     * groups must be set. The first match wins, and no listener is called.
     */
    public int selectCategory(String category) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).category.equals(category)) {
                int lastSelectedIndex = this.selectedIndex;
                this.selectedIndex = i;
                notifyItemChanged(lastSelectedIndex);
                notifyItemChanged(this.selectedIndex);
                return i;
            }
        }
        return -1;
    }

    public void setGroups(List<FilterGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index, including any index while no list is set, returns 0 and changes
     * nothing. Otherwise the result is the last index of the group's filters, e.g. 8 filters give
     * 7, null gives 0 and an empty list gives -1.
     */
    public int selectAt(int index) {
        if (index >= getItemCount() || index < 0) {
            return 0;
        }
        int lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = index;
        notifyItemChanged(lastSelectedIndex);
        notifyItemChanged(this.selectedIndex);
        FilterGroupBean group = groups.get(index);
        int curIndex = group.filters != null ? group.filters.size() - 1 : 0;
        if (listener != null) {
            listener.onItemSelected(index, group, false);
        }
        return curIndex;
    }

    /**
     * Does not stop at a match, so the last group with the category wins. A null or empty category
     * gives -1.
     */
    public int indexOfCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < groups.size(); i++) {
            FilterGroupBean group = groups.get(i);
            if (category.equals(group.category)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Example: with 2 selected, an insert at 0 moves the highlight to 3, and an insert at 4 leaves
     * it at 2.
     */
    public void onGroupInserted(int index) {
        this.selectedIndex = index <= selectedIndex ? selectedIndex + 1 : selectedIndex;
        notifyItemInserted(index);
        notifyItemChanged(this.selectedIndex);
    }

    /**
     * Skips quietly when no list is set or the category is absent. A match goes through selectAt
     * and so reaches the listener.
     */
    public void selectCategoryIfExists(String category) {
        if (groups == null) {
            return;
        }
        int index = indexOfCategory(category);
        if (index != -1) {
            selectAt(index);
        }
    }

    /**
     * Example: with 4 selected, removing 2 gives 3. Removing position 4 itself keeps 4, now on the
     * following group.
     */
    public void onGroupRemoved(int index) {
        this.selectedIndex = index < selectedIndex ? selectedIndex - 1 : selectedIndex;
        notifyItemRemoved(index);
        notifyItemChanged(this.selectedIndex);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new GroupViewHolder(itemView);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        GroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        /**
         * The group is read from the list at bind time. A null entry leaves the recycled view
         * unchanged.
         */
        void bind(int index) {
            FilterGroupBean group = groups.get(index);
            if (group == null) {
                return;
            }
            nameView.setText(group.getCategoryByLanguage());

            if (index == selectedIndex) {
                nameView.setSelected(true);
                nameView.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameView.setSelected(false);
                nameView.setBackgroundResource(0);
            }
            itemView.setOnClickListener(v -> onItemClicked(index, group, v));
        }

        /**
         * Reports before updating selectedIndex. A repeat click on the highlighted tab still
         * reports it and rebinds it.
         */
        private void onItemClicked(int index, FilterGroupBean group, View view) {
            if (listener != null) {
                listener.onItemSelected(index, group, false);
            }
            int lastSelectedIndex = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(lastSelectedIndex);
            notifyItemChanged(index);
        }
    }
}
