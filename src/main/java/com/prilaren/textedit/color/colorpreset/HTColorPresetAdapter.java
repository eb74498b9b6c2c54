/*
 * RecyclerView adapter that shows each color preset, a list of color entries, as one row of round
 * swatches, and tracks one selected preset by reference. bind fills a row by reusing swatch views
 * already in its layout and hiding extras. Tapping a row or any of its swatches calls selectPreset
 * to move the highlight, then reports the position and preset to selectListener. setPresets
 * replaces the data and redraws every row.
 */
package com.prilaren.textedit.color.colorpreset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.textedit.color.HTRoundColorView;
import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.databinding.HtItemColorPresetBinding;
import com.prilaren.textedit.manager.bean.HTColorPresetStrItem;
import com.prilaren.texteditassist.util.ScreenUtils;

import java.util.List;

public class HTColorPresetAdapter extends HTBaseAdapter<List<HTColorPresetStrItem>> {

    private Context context;
    private List<List<HTColorPresetStrItem>> presets;
    /**
     * Held as the preset list object rather than an index; bind highlights a row only when its
     * list is this same instance.
     */
    private List<HTColorPresetStrItem> selectedPreset;

    public HTColorPresetAdapter(Context context) {
        this.context = context;
    }

    /**
     * Falls back to 0 when there is no data, no selection, or the selected preset is not found by
     * indexOf. In those cases row 0 is reported and is the row refreshed as the old selection.
     */
    public int getSelectedPosition() {
        if (presets == null)
            return 0;
        int index = presets.indexOf(selectedPreset);
        if (index < 0 || index >= presets.size())
            index = 0;
        return index;
    }

    public void selectPreset(int position) {
        int old = getSelectedPosition();
        // An out-of-range position clears the selection and redraws only the previously selected
        // row.
        if (position < 0 || presets == null || position >= presets.size()) {
            selectedPreset = null;
            notifyItemChanged(old);
            return;
        }
        List<HTColorPresetStrItem> preset = presets.get(position);
        setSelectedPreset(preset);
        // Both the old and new rows are refreshed so the highlight moves; when they are the same
        // row, it is simply redrawn twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public void setPresets(List<List<HTColorPresetStrItem>> presets) {
        this.presets = presets;
        notifyDataSetChanged();
    }

    public void setSelectedPreset(List<HTColorPresetStrItem> selectedPreset) {
        this.selectedPreset = selectedPreset;
    }

    @Override
    public int getItemCount() {
        return presets == null ? 0 : presets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HtItemColorPresetBinding binding = HtItemColorPresetBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new ViewHolder(binding);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        HtItemColorPresetBinding binding;
        List<HTColorPresetStrItem> colorItems;

        ViewHolder(HtItemColorPresetBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Row views are recycled between presets, so selection, colors, visibility and listeners
         * are all rewritten on every bind.
         */
        void bind(int position) {
            this.colorItems = presets.get(position);
            if (this.colorItems == null) return;
            if (colorItems == selectedPreset) {
                binding.presetLayout.setSelected(true);
            } else {
                binding.presetLayout.setSelected(false);
            }
            // A swatch tap is forwarded to the row view, so it runs the same selection handler as
            // a tap on the row.
            HTRoundColorView.OnColorClickListener listener = new HTRoundColorView.OnColorClickListener() {
                @Override
                public void onColorClick(HTRoundColorView roundColorView) {
                    itemView.callOnClick();
                }
            };
            for (int i = 0; i < colorItems.size(); i++) {
                HTRoundColorView roundColorView;
                // Swatch views created by an earlier bind are reused by index; only the missing
                // ones are created and positioned.
                if (binding.presetLayout.getChildCount() > i) {
                    roundColorView = (HTRoundColorView) binding.presetLayout.getChildAt(i);
                } else {
                    roundColorView = new HTRoundColorView(itemView.getContext());
                    int size = ScreenUtils.dpToPx(35);
                    roundColorView.setSize(size);
                    int paddingLeftRight = ScreenUtils.dpToPx(5);
                    int paddingTopBottom = ScreenUtils.dpToPx(5);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);

                    // four swatches per row
                    lp.leftMargin = (i % 4 + 1) * paddingLeftRight + i % 4 * size;
                    // Cells are 35dp with 5dp gaps. For i = 5 (column 1, row 1), both margins are
                    // (1+1)*5 + 1*35 = 45dp.
                    lp.topMargin = (i / 4 + 1) * paddingTopBottom + i / 4 * size;
                    binding.presetLayout.addView(roundColorView, lp);
                }
                // Made visible again because a bind with a shorter preset may have hidden this
                // view.
                roundColorView.setVisibility(View.VISIBLE);
                roundColorView.setListener(listener);
                roundColorView.fillColor = colorItems.get(i).getColor();
                roundColorView.invalidate();
            }
            // Swatches left over from a longer preset bound earlier are hidden with GONE rather
            // than removed, so they stay available for reuse.
            for (int i = colorItems.size(); i < binding.presetLayout.getChildCount(); i++) {
                binding.presetLayout.getChildAt(i).setVisibility(View.GONE);
            }
            // position is captured at bind time, so the handler selects and reports the row index
            // as of the last bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPreset(position);
                    if (selectListener != null) {
                        // Called after selectPreset has already moved the highlight, with the
                        // preset list shown in this row.
                        selectListener.onSelect(position, colorItems);
                    }
                }
            });
        }
    }
}
