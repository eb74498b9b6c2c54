/*
 * Feeds a carousel of promotional images and tips that seems to repeat without end: the item count
 * is fixed while there are ads, and positions wrap around the ad list.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ryzenrise.xefx.R;

import java.util.ArrayList;
import java.util.List;

public class ProAdAdapter extends RecyclerView.Adapter {

    private List<AdItem> ads;

    public ProAdAdapter() {
        ads = new ArrayList<>(6);
    }

    /**
     * Appends an ad; no change notification is sent here.
     */
    public void addAd(int imageRes, String tip) {
        AdItem item = new AdItem();
        item.imageRes = imageRes;
        item.tip = tip;

        ads.add(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pro_ad, parent, false);
        return new AdHolder(view);
    }

    /**
     * Positions wrap with modulo, so with 3 ads position 7 binds ads[1].
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AdHolder) holder).bind(position, ads.get(position % ads.size()));
    }

    @Override
    public int getItemCount() {
        // Reports 1000 items while at least one ad exists, so the list can scroll far before it
        // ends; with no ads it reports 0, which keeps the modulo in onBindViewHolder from dividing
        // by zero.
        return ads != null && ads.size() > 0 ? 1000 : 0;
    }

    public class AdItem {
        public int imageRes;
        public String tip;
    }

    class AdHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView tipText;

        public AdHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_show);
            tipText = itemView.findViewById(R.id.tv_tip);
        }

        public void bind(int pos, AdItem item) {
            image.setImageResource(item.imageRes);
            tipText.setText(item.tip);
        }
    }
}
