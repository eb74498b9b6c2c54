/*
 * Shows the sticker packs as a horizontal strip with a cover, a localized name, a pro badge while
 * the pack is pro and features are locked, an angle marker on the selected pack, and a new badge
 * until the pack has been tapped. Both a tap and select(int) set selectedPack, matched by
 * reference, and call PackSelectListener; isApply is true only for a tap. Rows capture their
 * position and edge margins in bind, so the insert and remove notifiers rebind the rows after the
 * change.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.NewResManager;
import com.prilaren.xefx.util.resource.StickerPackManager;
import com.ryzenrise.xefx.R;

import java.util.List;

public class StickerPackAdapter extends BaseAdapter<PackBean> {

    private PackSelectListener selectListener;
    private List<PackBean> packs;
    private PackBean selectedPack;

    /**
     * Returns 0 both for the first pack and when the list is null, the name is empty or no pack
     * matches, so callers fall back to the first pack.
     */
    public int indexOfPackName(String packName) {
        if (packs == null || TextUtils.isEmpty(packName)) {
            return 0;
        }

        for (int i = 0; i < packs.size(); i++) {
            if (packName.equals(packs.get(i).pack_name)) {
                return i;
            }
        }

        return 0;
    }

    public PackBean getSelectedPack() {
        return selectedPack;
    }

    public void setListener(PackSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setPacks(List<PackBean> packs) {
        // Keeps a reference to the caller's list and rebinds every row.
        this.packs = packs;
        notifyDataSetChanged();
    }

    public boolean isSelected(PackBean pack){
        return selectedPack == pack;
    }

    /**
     * An out-of-range position is ignored. No rows are rebound here, so the angle marker moves
     * only when rows are next bound.
     */
    public void select(int position){
        if(packs == null || packs.size() <= position || position < 0){
            return;
        }
        selectedPack = packs.get(position);
        if(selectListener != null){
            selectListener.onSelectItem(position, packs.get(position), false, false);
        }
    }

    /**
     * Rows after the inserted one are rebound because they captured their positions in bind.
     */
    public void onItemInserted(int pos){
        if(pos >= 0){
            notifyItemInserted(pos);
        }

        int count = getItemCount() - pos;
        if (count > 0) {
            notifyItemRangeChanged(pos + 1, count);
        }
    }

    /**
     * Rebinds the rows after pos, then reports the removal; a negative position skips the removal
     * notice.
     */
    public void onItemRemoved(int pos) {
        int count = getItemCount() - pos;
        if (count > 0) {
            notifyItemRangeChanged(pos + 1, count);
        }

        if(pos >= 0){
            notifyItemRemoved(pos);
        }
    }

    public class Holder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView nameView;
        private ImageView angleView;
        private LinearLayout proLayout;
        private ImageView newView;

        public Holder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_pack_icon);
            nameView = itemView.findViewById(R.id.tv_pack);
            angleView = itemView.findViewById(R.id.iv_angle);
            proLayout = itemView.findViewById(R.id.ll_pro);
            newView = itemView.findViewById(R.id.iv_new);
        }

        /**
         * Setting isUsed hides the new badge for good; the full refresh moves the angle marker to
         * this pack.
         */
        private void onItemClick(PackBean pack, int position, View v) {
            selectedPack = pack;
            selectedPack.isUsed = true;

            if(selectListener != null){
                selectListener.onSelectItem(position, pack, false, true);
            }

            notifyDataSetChanged();
        }

        public void bind(int position, PackBean stickerPack){
            int leftMargin = 0;
            if (position == 0) { // first item
                leftMargin = ScreenUtils.dpToPx(20);
            }
            int rightMargin = 0;
            // Adds 20dp of padding at both ends of the strip.
            if (position == getItemCount() - 1) { // last item
                rightMargin = ScreenUtils.dpToPx(20);
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.leftMargin = leftMargin;
            params.rightMargin = rightMargin;
            itemView.setLayoutParams(params);

            ImageLoader.load(StickerPackManager.getPackCoverPath(stickerPack)).into(iconView);
            nameView.setText(stickerPack.getCategoryByLanguage());
            proLayout.setVisibility(stickerPack.pro && !ProManager.isFeatureUnlocked() ? View.VISIBLE : View.GONE);
            angleView.setVisibility(isSelected(stickerPack) ? View.VISIBLE : View.INVISIBLE);
            // The new badge shows only while NewResManager flags the pack and it has not been
            // tapped yet.
            newView.setVisibility(NewResManager.isStickerPackNew(stickerPack.pack_name) && !stickerPack.isUsed ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(v -> onItemClick(stickerPack, position, v));
        }
    }

    @Override
    public int getItemCount() {
        return packs != null ? packs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change when packs shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the default single view type, so every row is a Holder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((Holder)holder).bind(position, packs.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_pack, parent, false);
        return new Holder(root);
    }

    public interface PackSelectListener{
        void onSelectItem(int pos, PackBean pack, boolean forPro, boolean isApply);
    }
}
