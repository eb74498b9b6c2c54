/*
 * Lists text colours as swatches and marks the one at the inherited selectedPosition. A tap on
 * another swatch is reported to the inherited listener first, then the selection moves and both
 * the old and new items are redrawn.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.TextColorBean;
import com.prilaren.xefx.util.ScreenUtils;
import com.ryzenrise.xefx.R;

import java.util.List;

public class TextColorAdapter extends BaseAdapter<TextColorBean> {
    private List<TextColorBean> colors;

    /**
     * Returns the entry at selectedPosition. Returns null when the list is unset or the position
     * is outside it.
     */
    public TextColorBean getSelectedColor() {
        if (colors != null && selectedPosition >= 0 && selectedPosition < colors.size()) {
            return colors.get(selectedPosition);
        }

        return null;
    }

    public void setColors(List<TextColorBean> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first entry with this colour value, falling back to 0, the first
     * entry, when none matches or no list is set.
     */
    public int indexOfColor(int color) {
        if (colors != null) {
            for (int i = 0; i < colors.size(); i++) {
                if (colors.get(i).getColor() == color) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return colors != null ? colors.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_color, parent, false);
        return new ColorItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ColorItemHolder) holder).bind(position, colors.get(position));
    }

    class ColorItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private View colorView;
        private View selectedView;

        public ColorItemHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.rl_color_item);
            colorView = itemView.findViewById(R.id.view_show);
            selectedView = itemView.findViewById(R.id.view_selected);
        }

        /**
         * A tap on the selected swatch does nothing. The listener runs before selectedPosition
         * changes, so during the callback it still holds the previous choice.
         */
        private void onItemClick(int position, TextColorBean colorBean, View view) {
            if (selectedPosition == position) {
                return;
            }
            if (listener != null) {
                listener.onItemSelected(position, colorBean, false);
            }
            int lastPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastPosition);
            notifyItemChanged(selectedPosition);
        }

        private void bindClick(int position, TextColorBean colorBean) {
            // The click captures this bind's position and bean; setColors redraws every item, so
            // the captures are renewed when the list is replaced.
            itemView.setOnClickListener(view -> onItemClick(position, colorBean, view));
        }

        public void bind(int position, TextColorBean colorBean) {
            // The marker is set on every bind, so notifying an item is enough to show or hide it.
            selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            colorView.setBackgroundColor(colorBean.getColor());

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
            // The first and last swatches get 5dp of outer margin so the row does not touch its
            // ends; a single swatch gets both.
            params.leftMargin = position == 0 ? ScreenUtils.dpToPx(5) : 0;
            params.rightMargin = position == getItemCount() - 1 ? ScreenUtils.dpToPx(5) : 0;
            container.setLayoutParams(params);

            bindClick(position, colorBean);
        }
    }
}
