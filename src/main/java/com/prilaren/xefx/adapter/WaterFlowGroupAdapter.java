/*
 * Shows category groups as a list with one selected index, which starts at 0; the selected row
 * gets the selected state and a background drawable. Selection changes by tap, by index through
 * selectIndex, or by category name through selectCategory. selectIndex also reports the group to
 * the listener and returns the index of that group's last item. Insert and remove handlers keep
 * the highlight in step with the list.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.ryzenrise.xefx.R;

import java.util.List;

public class WaterFlowGroupAdapter extends BaseAdapter<WaterFlowGroupBean> {

    private List<WaterFlowGroupBean> groups;
    private int selectedIndex;

    /**
     * The loop does not break, so the last group with a matching category wins. groups must be
     * non-null here; selectCategory checks this first.
     */
    public int indexOfCategory(String category) {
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

    public void setGroups(List<WaterFlowGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index returns 0 and leaves the selection unchanged.
     */
    public int selectIndex(int index) {
        if (index >= getItemCount() || index < 0) {
            return 0;
        }
        int oldIndex = this.selectedIndex;

        this.selectedIndex = index;
        notifyItemChanged(oldIndex);
        notifyItemChanged(selectedIndex);

        WaterFlowGroupBean bean = groups.get(index);

        // This is the last item's index, so a group of 4 items gives 3 and an empty list gives -1.
        // A group with no list gives 0.
        int itemIndex = bean.items != null ? bean.items.size() - 1 : 0;

        if (listener != null) {
            listener.onItemSelected(index, bean, false);
        }

        return itemIndex;
    }

    public void selectCategory(String category) {
        if (groups == null) {
            return;
        }
        int index = indexOfCategory(category);
        if (index != -1) {
            selectIndex(index);
        }
    }

    public void onItemInserted(int index) {
        // An insert at or before the selection shifts it to keep the same group highlighted. For
        // example, with 2 selected, an insert at 1 moves the selection to 3.
        if (index <= selectedIndex) {
            selectedIndex ++;
        }
        notifyItemInserted(index);
    }

    public void onItemRemoved(int index) {
        notifyItemRemoved(index);
        // Rebinds whichever row now sits at selectedIndex so its highlight matches.
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GroupItemHolder) holder).bind(position, groups.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new GroupItemHolder(view);
    }

    // bean item view ------------------
    class GroupItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        GroupItemHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        /**
         * The listener is told first and the selection is updated afterwards. The range check and
         * returned item index of selectIndex are bypassed.
         */
        private void onClick(int position, WaterFlowGroupBean bean, View v) {
            if (listener != null) {
                listener.onItemSelected(position, bean, false);
            }
            int oldIndex = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(oldIndex);
            notifyItemChanged(position);
        }

        void bind(int position, WaterFlowGroupBean bean) {
            if (bean == null) {
                return;
            }

            nameView.setText(bean.getCategoryByLanguage());
            if (position == selectedIndex) {
                nameView.setSelected(true);
                nameView.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameView.setSelected(false);
                // Resource 0 clears the background drawable.
                nameView.setBackgroundResource(0);
            }

            itemView.setOnClickListener(v -> onClick(position, bean, v));
        }
    }

}
