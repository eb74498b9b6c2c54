/*
 * Feeds a RecyclerView with one row per text-animation group and keeps one selected group.
 * setGroups selects the first element of a non-empty list. Binding marks a row selected by
 * reference comparison, while getSelectedPosition maps the selection to an index with indexOf and
 * falls back to 0. A row click hides that row's indicator image, moves the selection, refreshes
 * the old and new rows and passes position and group to the base adapter's listener.
 */
package com.prilaren.textedit.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.databinding.HtItemAnimGroupBinding;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;

import java.util.List;

public class HTTextAnimGroupAdapter extends HTBaseAdapter<HTTextAnimGroup> {
    private List<HTTextAnimGroup> groups;
    private HTTextAnimGroup selectedGroup;
    private Context context;

    public HTTextAnimGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Resets hasSendFirebase on each group in the current list; a null list is left untouched.
     */
    public void clearFirebaseFlags() {
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).hasSendFirebase = false;
        }
    }

    /**
     * A valid position stores that group and notifies the previous and new rows; an out-of-range
     * position or a null list only clears the selection, without refreshing any row.
     */
    public void setSelectedPosition(int pos) {
        int lastPos = getSelectedPosition();
        if (pos < 0 || groups == null || pos >= groups.size()) {
            selectedGroup = null;
        } else {
            setSelectedGroup(groups.get(pos));
            notifyItemChanged(lastPos);
            notifyItemChanged(pos);
        }
    }


    public void setSelectedGroup(HTTextAnimGroup group) {
        this.selectedGroup = group;
    }

    /**
     * A null or empty list leaves the previous selection in place; all rows are rebound either
     * way.
     */
    public void setGroups(List<HTTextAnimGroup> groups) {
        this.groups = groups;
        if (groups != null && groups.size() > 0) {
            selectedGroup = groups.get(0);
        }
        notifyDataSetChanged();
    }


    /**
     * Returns 0 when the selected group is null or not in the list; for example, after the
     * selection is cleared indexOf gives -1 and row 0 is reported. It reads groups directly, so
     * setGroups must have supplied a list first.
     */
    public int getSelectedPosition() {
        int index = groups.indexOf(selectedGroup);
        if (index < 0 || index >= groups.size()) {
            return 0;
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HtItemAnimGroupBinding binding = HtItemAnimGroupBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new ViewHolder(binding);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        HTTextAnimGroup group;
        HtItemAnimGroupBinding binding;

        ViewHolder(HtItemAnimGroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(int position) {
            group = groups.get(position);
            if (group == null) {
                return;
            }
            binding.textView.setHasBorder(true);
            binding.textView.setText(group.title);
            // Selected state here comes from reference comparison with selectedGroup, not from the
            // position fallback used by getSelectedPosition.
            binding.textView.setSelected(group == selectedGroup);
            binding.imageView.setVisibility(group.hasNew() ? View.VISIBLE : View.GONE);

            // The handler uses the position captured at bind time; setSelectedPosition then
            // rebinds both affected rows with their new selected states.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.imageView.setVisibility(View.GONE);
                    setSelectedPosition(position);
                    if (selectListener != null) {
                        selectListener.onSelect(position, group);
                    }
                }
            });
        }
    }
}
