/*
 * Shows DispersionGroup tabs and highlights the one at selectedIndex. selectGroup and
 * selectCategory move the highlight from code and notify the listener, and a row tap moves it from
 * the view. Every path redraws only the old and new rows. onGroupInserted and onGroupRemoved pass
 * structural changes to RecyclerView, and onGroupInserted also shifts selectedIndex so the same
 * group stays highlighted.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.DispersionGroup;
import com.ryzenrise.xefx.R;

import java.util.List;

public class DispersionGroupAdapter extends BaseAdapter<DispersionGroup> {
    private List<DispersionGroup> groups;
    /**
     * Starts at 0, so the first group is highlighted until something else is chosen.
     */
    private int selectedIndex;

    /**
     * Returns the index of the last group whose category matches, because the loop does not stop
     * at the first match. An empty or unknown category gives -1. groups must already be set;
     * selectCategory checks this before calling.
     */
    public int positionOfCategory(String category) {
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

    public void setGroups(List<DispersionGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions return 0 and change nothing. Otherwise the highlight moves, the
     * listener hears about it, and the result is the group's last dispersion index (size − 1).
     * That is 0 when the group has no list and −1 when its list is empty.
     */
    public int selectGroup(int pos) {
        if (pos < getItemCount() && pos >= 0) {
            int lastIndex = selectedIndex;
            selectedIndex = pos;
            notifyItemChanged(lastIndex);
            notifyItemChanged(selectedIndex);
            DispersionGroup group = groups.get(pos);
            int dPos = group.dispersions == null ? 0 : group.dispersions.size() - 1;

            if (listener != null) {
                listener.onItemSelected(pos, group, false);
            }
            return dPos;
        }
        return 0;
    }

    public void selectCategory(String category) {
        if (groups == null) {
            return;
        }
        int pos = positionOfCategory(category);
        if (pos != -1) {
            selectGroup(pos);
        }
    }

    public void onGroupInserted(int position) {
        // A group inserted at or before the highlighted one pushes it down. Inserting at 2 while 2
        // is highlighted makes selectedIndex 3, so the same group stays highlighted.
        if (position <= selectedIndex) {
            selectedIndex += 1;
        }
        notifyItemInserted(position);
    }

    /**
     * selectedIndex keeps its value here, and the row at that index is redrawn.
     */
    public void onGroupRemoved(int position) {
        notifyItemRemoved(position);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GroupViewHolder) holder).bind(position, groups.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_group, parent, false);
        return new GroupViewHolder(itemView);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
        }

        void bind(int position, DispersionGroup group) {
            if (group == null) {
                return;
            }

            nameText.setText(group.getLocalizedName());

            if (position == selectedIndex) {
                nameText.setSelected(true);
                nameText.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameText.setSelected(false);
                nameText.setBackgroundResource(0);
            }

            // The listener is told before the highlight moves, and no dispersion index is
            // computed, unlike selectGroup.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemSelected(position, group, false);
                }
                int lastIndex = selectedIndex;
                selectedIndex = position;
                notifyItemChanged(lastIndex);
                notifyItemChanged(selectedIndex);
            });
        }
    }
}
