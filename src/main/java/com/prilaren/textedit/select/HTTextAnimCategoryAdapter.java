/*
 * Feeds a RecyclerView with one row per text-animation category and keeps one selected category,
 * tracked by object rather than by index. Positions are recovered with indexOf, so the selection
 * survives setCategories when the new list holds an equal element, and when nothing matches the
 * first row counts as selected. Binding sizes each row from the list length and paints the
 * selected row's text with a two-colour horizontal gradient after layout. It also sets a click
 * handler that moves the selection, refreshes the old and new rows and reports to the base
 * adapter's listener.
 */
package com.prilaren.textedit.select;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.databinding.HtItemAnimCategoryBinding;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.texteditassist.util.ScreenUtils;

import java.util.List;

public class HTTextAnimCategoryAdapter extends HTBaseAdapter<HTTextAnimCategory> {
    private List<HTTextAnimCategory> categories;
    private HTTextAnimCategory selectedCategory;

    /**
     * Falls back to 0 when the list is null or the selected category is null or absent; for
     * example, with no selection indexOf gives -1, so row 0 is reported as selected.
     */
    public int getSelectedPosition() {
        int index = categories == null ? -1 : categories.indexOf(selectedCategory);
        if (index < 0 || index >= categories.size()) {
            return 0;
        }
        return index;
    }

    /**
     * lastPos is read before the change because afterwards it would equal pos. An out-of-range
     * position or a null list only clears the selection and refreshes no row; a valid one rebinds
     * both the old and new rows so the gradient moves.
     */
    public void setSelectedPosition(int pos) {
        int lastPos = getSelectedPosition();
        if (pos < 0 || categories == null || pos >= categories.size()) {
            selectedCategory = null;
        } else {
            setSelectedCategory(categories.get(pos));
            notifyItemChanged(lastPos);
            notifyItemChanged(pos);
        }
    }

    public void setSelectedCategory(HTTextAnimCategory category) {
        this.selectedCategory = category;
    }

    /**
     * The current selection is kept, and rows are matched to it by equality on the next bind.
     */
    public void setCategories(List<HTTextAnimCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root may have no layout params when first bound; bind
        // creates them in that case.
        HtItemAnimCategoryBinding binding = HtItemAnimCategoryBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new ViewHolder(binding);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        HTTextAnimCategory category;
        HtItemAnimCategoryBinding binding;

        ViewHolder(HtItemAnimCategoryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Spans the gradient from x 0 to the text view's current width with clamped ends, so the
         * view must already be laid out, which is why bind posts this call.
         */
        private void applyGradient() {
            if (binding == null) {
                return;
            }
            LinearGradient shader = new LinearGradient(0, 0, binding.textView.getWidth(), 0, 0xFFF52153, 0xFFF1843F, Shader.TileMode.CLAMP);
            binding.textView.getPaint().setShader(shader);
            binding.textView.invalidate();
        }

        void bind(int position) {
            category = categories.get(position);
            if (category == null) {
                return;
            }

            // With up to four categories, split the screen width evenly between them
            if (categories != null && categories.size() >= 1 && categories.size() <= 4) {
                ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
                // A freshly inflated root can lack layout params, so new ones are made before the
                // width is set.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // For example, three categories on a 1080-pixel-wide screen give each row 360
                // pixels; integer division drops any remainder.
                layoutParams.width = ScreenUtils.getScreenWidth() / categories.size();
                binding.getRoot().setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                binding.getRoot().setLayoutParams(layoutParams);
            }

            binding.textView.setText(category.title);
            binding.imageView.setVisibility(category.hasNew() ? View.VISIBLE : View.GONE);

            // Compared by position through getSelectedPosition, so with no selection row 0 is
            // drawn as selected.
            if (getSelectedPosition() == position) {
                // Posting defers the gradient until after layout, when getWidth returns the real
                // width.
                binding.textView.post(this::applyGradient);
            } else {
                // A recycled holder may still carry the gradient shader from an earlier selected
                // bind, so it is removed before the fixed colour is set.
                binding.textView.getPaint().setShader(null);
                binding.textView.invalidate();
                binding.textView.setTextColor(0xFF333333);
            }

            // The handler captures this bind's position; setSelectedPosition then rebinds both
            // affected rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.imageView.setVisibility(View.GONE);
                    setSelectedPosition(position);
                    if (selectListener != null) {
                        selectListener.onSelect(position, category);
                    }
                }
            });
        }
    }
}
