/*
 * Extends BaseAdapter, using its selectedPosition and listener. Lookups turn list indexes, group
 * ids and names into adapter positions, shifted by one for the leading "none" item. A bind draws
 * the name and the selection mark. A click logs an analytics event for a real animation, then
 * changes the selection and notifies the listener only when the position changes.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.TextAnimBean;
import com.ryzenrise.xefx.R;

import java.util.List;

/**
 * The text animations. Position 0 is "none" (plain text, reported as a null bean) and the
 * animation at index i sits at position i + 1.
 */
public class TextAnimAdapter extends BaseAdapter<TextAnimBean> {
    /**
     * Only its mediaType is read, as the media type of the click event.
     */
    private final MediaInfo mediaInfo;
    private List<TextAnimBean> anims;

    public TextAnimAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setAnims(List<TextAnimBean> anims) {
        this.anims = anims;
        notifyDataSetChanged();
    }

    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * The animation at list index, or null outside the list.
     */
    public TextAnimBean getAnim(int index) {
        // getAnim(-1) returns null, which is how the bind and click of position 0 get the null
        // bean.
        return anims != null && index >= 0 && index < anims.size() ? anims.get(index) : null;
    }

    /**
     * The position of the group's first animation, or -1.
     */
    public int indexOfGroup(int groupId) {
        // The first match in list order wins, already shifted by one; for example, a match at
        // index 2 gives position 3.
        if (anims != null) {
            for (int i = 0; i < anims.size(); i++) {
                if (anims.get(i).groupId == groupId) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * The position of the animation with this name; a null name, or one not listed, gives the
     * "none" position 0.
     */
    public int indexOfName(String displayName) {
        if (anims != null && displayName != null) {
            for (int i = 0; i < anims.size(); i++) {
                if (displayName.equals(anims.get(i).displayName)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // The extra item is "none"; with no list set, only "none" shows.
        return anims != null ? anims.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 marks the "none" item, and every other position is type 1.
        return position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_animtext_none : R.layout.item_animtext_view;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextAnimBean bean = getAnim(position - 1);
        // The "none" view gets no name set.
        if (bean != null) {
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(bean.displayName);
        }
        holder.itemView.findViewById(R.id.view_selected).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // The bean is taken at bind time and travels with the click.
        holder.itemView.setOnClickListener(v -> onItemClick(position, bean));
    }

    private void onItemClick(int position, TextAnimBean bean) {
        if (bean != null) {
            // The event is logged before the same-position check, so tapping the current selection
            // still logs it.
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
        }
        // Reselecting the current item changes nothing and sends nothing to the listener.
        if (position == selectedPosition) {
            return;
        }
        setSelectedPosition(position);
        if (listener != null) {
            listener.onItemSelected(position, bean, false);
        }
    }
}
