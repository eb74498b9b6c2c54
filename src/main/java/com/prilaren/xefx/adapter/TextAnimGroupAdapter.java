/*
 * Shows the text-animation groups as a row of tabs built from item_filter_group, and highlights
 * the tab at the selectedPosition inherited from BaseAdapter. setGroups replaces the list and
 * redraws every tab. indexOfGroup maps a group id back to its tab position, so callers can move
 * the selection. A tap goes through onItemClick, which updates the selection before the listener
 * is called.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.ryzenrise.xefx.R;

import java.util.List;

/**
 * The group tabs above the text animations. A tap selects the group and tells the listener, which
 * scrolls the animation list to the group's first animation.
 */
public class TextAnimGroupAdapter extends BaseAdapter<HTTextAnimGroup> {
    private List<HTTextAnimGroup> groups;

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show only
     * after another notify call.
     */
    public void setGroups(List<HTTextAnimGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when no group has the id.
     */
    public int indexOfGroup(int groupId) {
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).id == groupId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // A null list, before setGroups runs, counts as no tabs, so binding never reads it.
        return groups != null ? groups.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HTTextAnimGroup group = groups.get(position);
        TextView nameView = holder.itemView.findViewById(R.id.tv_name);
        nameView.setText(group.title);
        // Selected state and the group background change together; resource 0 clears the
        // background, so a reused holder loses an earlier highlight.
        boolean selected = position == selectedPosition;
        nameView.setSelected(selected);
        nameView.setBackgroundResource(selected ? R.drawable.shape_item_group_bg : 0);
        holder.itemView.setOnClickListener(v -> onItemClick(position, group));
    }

    private void onItemClick(int position, HTTextAnimGroup group) {
        // The selection is updated before the listener runs, so anything it triggers sees the
        // tapped tab as selected.
        setSelectedPosition(position);
        if (listener != null) {
            listener.onItemSelected(position, group, false);
        }
    }
}
