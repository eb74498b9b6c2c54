/*
 * Shows the sky filter categories as a row of tabs with one highlighted index and reports tab
 * selections to the listener. A tab can be selected by index, by a tap or by category name;
 * selectGroup, selectByCategory and taps notify the listener, while selectCategory only moves the
 * highlight. onGroupInserted and onGroupRemoved shift the highlighted index so it keeps pointing
 * at the same group when the list changes.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.SkyGroupBean;
import com.ryzenrise.xefx.R;

import java.util.List;

public class SkyGroupAdapter extends BaseAdapter<SkyGroupBean> {

    private List<SkyGroupBean> groups;
    /**
     * Starts at 0, so the first group is highlighted before any selection.
     */
    private int selectedIndex;

    public void setGroups(List<SkyGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    //选择某组
    // 参数为groupIndex
    public int selectGroup(int index) {
        // An index out of range changes nothing and returns 0.
        if (index >= getItemCount() || index < 0) {
            return 0;
        }

        int last = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(last);
        notifyItemChanged(selectedIndex);

        SkyGroupBean group = groups.get(index);
        // Returns the index of the group's last sky item, or 0 when it has none. For example, a
        // group with 6 items returns 5.
        int itemPosition = 0;
        if (group.skyItems != null) {
            itemPosition = group.skyItems.size() - 1;
        }
        if (listener != null) {
            listener.onItemSelected(index, group, false);
        }
        return itemPosition;
    }

    /**
     * Goes through indexOfCategory, so with duplicate categories the last matching group is
     * selected, and the listener is notified.
     */
    public void selectByCategory(String category) {
        if (groups == null) {
            return;
        }

        int index = indexOfCategory(category);
        if (index != -1) {
            selectGroup(index);
        }
    }

    /**
     * An insert at or before the highlighted index moves the highlight up to keep the same group.
     * For example, if 3 is selected and a group is inserted at 1, the selection becomes 4.
     */
    public void onGroupInserted(int position) {
        if (position <= selectedIndex) {
            selectedIndex += 1;
        }

        notifyItemInserted(position);
        notifyItemChanged(selectedIndex);
    }

    public void onGroupRemoved(int position) {
        // Only removals strictly before the selection shift it; removing the selected group itself
        // leaves the index in place, so the next group is highlighted.
        if (position < selectedIndex) {
            selectedIndex -= 1;
        }

        notifyItemRemoved(position);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupHolder) holder).bind(position, groups.get(position));
    }

    // 若不存在该组，返回-1
    public int indexOfCategory(String category) {
        // With duplicate categories the loop keeps overwriting, so the last match is returned; an
        // empty or null category gives -1.
        if (TextUtils.isEmpty(category)) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (category.equals(groups.get(i).category)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Unlike indexOfCategory, this returns the first match and does not call the listener.
     */
    public int selectCategory(String category) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).category.equals(category)) {
                int last = selectedIndex;
                selectedIndex = i;
                notifyItemChanged(last);
                notifyItemChanged(selectedIndex);
                return i;
            }
        }
        return -1;
    }

    class GroupHolder extends RecyclerView.ViewHolder {

        private TextView nameLabel;

        GroupHolder(View view) {
            super(view);
            nameLabel = view.findViewById(R.id.tv_name);
        }

        /**
         * A tap always re-highlights and notifies the listener, even when the tapped tab is
         * already selected.
         */
        private void onGroupClick(int position, SkyGroupBean group, View view) {
            int last = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(last);
            notifyItemChanged(selectedIndex);

            if (listener != null) {
                listener.onItemSelected(position, group, false);
            }
        }

        void bind(int position, SkyGroupBean group) {
            if (group == null) {
                return;
            }

            nameLabel.setText(group.getCategoryByLanguage());
            // The background is cleared with resource 0 on unselected tabs because holders are
            // reused.
            if (position == selectedIndex) {
                nameLabel.setSelected(true);
                nameLabel.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameLabel.setSelected(false);
                nameLabel.setBackgroundResource(0);
            }

            itemView.setOnClickListener(view -> onGroupClick(position, group, view));
        }
    }
}
