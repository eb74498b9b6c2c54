/*
 * Shows MediaGroup names as a RecyclerView list. Every row view shares one click listener and
 * carries its position as a tag, so the listener reads the tag to learn which group was tapped.
 * setGroups replaces the whole list and rebinds every row.
 */
package com.prilaren.pluggingartifacts.loader;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ryzenrise.xefx.R;

import java.util.List;

public class PhoneMediaGroupAdapter extends RecyclerView.Adapter {
    private List<MediaGroup> groups;
    private View.OnClickListener listener;

    public PhoneMediaGroupAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setGroups(List<MediaGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setGroups is called the list is null, and the list shows no rows.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView textView = holder.itemView.findViewById(R.id.text_view);
        String name = groups.get(position).getName();
        // An empty folder name is shown as the localized "all" text. For example, a file directly
        // under "/" has a parent whose name is empty.
        if (name.length() == 0) {
            name = holder.itemView.getContext().getString(R.string.all);
        }
        textView.setText(name);
        // The tag is the position at bind time and is refreshed on every rebind.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pulsely_item_media_group, parent, false);
        // The listener is attached once, when the view is created; rebinding changes only the text
        // and the tag.
        itemView.setOnClickListener(listener);
        return new GroupViewHolder(itemView);
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
