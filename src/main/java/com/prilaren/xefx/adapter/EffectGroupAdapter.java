/*
 * Shows a row of effect categories from EffectGroupBean items and keeps one of them highlighted by
 * its position in selectedIndex. Every selection change stores the new position and then calls
 * notifyItemChanged on both the old and the new position, so just those two rows rebind and
 * redraw. selectAt, selectCategoryIfExists and row clicks report to the inherited listener, while
 * selectCategory moves the highlight without reporting. A caller that edits the group list in
 * place must call onGroupInserted or onGroupRemoved so that the highlight stays on the same group.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.EffectGroupBean;
import com.ryzenrise.xefx.R;

import java.util.List;

public class EffectGroupAdapter extends BaseAdapter<EffectGroupBean> {

    private List<EffectGroupBean> groups;
    /**
     * Starts at 0, so the first group is drawn as selected before any selection call.
     */
    private int selectedIndex;

    public void setGroups(List<EffectGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index, including any index while no list is set, returns 0 and leaves the
     * selection alone. Otherwise the result is the last index of the group's items, e.g. 5 items
     * give 4, null items give 0 and an empty list gives -1.
     */
    public int selectAt(int index) {
        if (index >= getItemCount() || index < 0) {
            return 0;
        }
        int lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = index;
        notifyItemChanged(lastSelectedIndex);
        notifyItemChanged(this.selectedIndex);
        EffectGroupBean group = groups.get(index);
        int curIndex = group.items != null ? group.items.size() - 1 : 0;
        if (listener != null) {
            listener.onItemSelected(index, group, false);
        }
        return curIndex;
    }

    /**
     * groups must already be set. The first match wins, and the listener is not called.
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

    /**
     * The loop keeps scanning after a match, so with duplicate categories the last one wins. A
     * null or empty category gives -1.
     */
    public int indexOfCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < groups.size(); i++) {
            EffectGroupBean group = groups.get(i);
            if (category.equals(group.category)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Shifts the highlight with the group it was on. Example: with 3 selected, an insert at 2 or 3
     * moves it to 4, and an insert at 5 leaves it at 3.
     */
    public void onGroupInserted(int index) {
        this.selectedIndex = index <= selectedIndex ? selectedIndex + 1 : selectedIndex;
        notifyItemInserted(index);
        notifyItemChanged(this.selectedIndex);
    }

    /**
     * Does nothing when no list is set or the category is absent. A match goes through selectAt,
     * so the listener fires.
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
     * Example: with 3 selected, removing 1 gives 2. Removing the selected position itself keeps
     * the number, so the highlight lands on the group that slid into that slot.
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
        EffectGroupViewHolder viewHolder = (EffectGroupViewHolder) holder;
        viewHolder.bind(position, groups.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new EffectGroupViewHolder(itemView);
    }

    class EffectGroupViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        EffectGroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        /**
         * index is captured by the click lambda, so rows must rebind after inserts and removals
         * for clicks to report the right position. A null group leaves the recycled view as it
         * was.
         */
        void bind(int index, EffectGroupBean group) {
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
         * The listener runs before selectedIndex changes. Clicking the row that is already
         * selected still reports it and rebinds it.
         */
        private void onItemClicked(int index, EffectGroupBean group, View view) {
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
