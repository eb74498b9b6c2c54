/*
 * Feeds template items to a RecyclerView and drives their VideoViews, so only a holder whose bound
 * position equals currentPosition plays. Every created holder is kept in holders. Each change of
 * current position, the end of scrolling and every bind make holders check themselves through
 * updatePlayback. Taps on use, share and the PRO tag go to ItemListener, and a tap on use counts
 * as a Pro click while the tag shows. release stops every video and forgets the holders.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.TemplateManager;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The template videos of the main screen. Only the item at the current position plays its
 * sample video (muted, looping), and not while the list scrolls or on a low-memory device; the
 * others show their cover. A template with a Pro resource shows a PRO tag until the user is VIP.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {
    private List<TemplateBean> templates = new ArrayList<>();
    private ItemListener itemListener;
    private int currentPosition;
    private boolean scrolling;
    private boolean lowDevice;
    /**
     * Every holder this adapter has created, including recycled ones; resumePlay and release walk
     * this list.
     */
    private final List<TemplateHolder> holders = new ArrayList<>();

    public void setData(List<TemplateBean> templates) {
        // A null becomes an empty list; any other list is kept as passed.
        this.templates = templates == null ? new ArrayList<>() : templates;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setLowDevice(boolean lowDevice) {
        this.lowDevice = lowDevice;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        // Only the end of scrolling triggers a re-check. Setting it to true is just read by later
        // updatePlayback calls, so a playing video keeps going until the next one.
        if (!scrolling) resumePlay();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // Every holder re-checks, so the old current item stops and the new one starts.
        resumePlay();
    }

    /** Plays the current item and stops the others. */
    public void resumePlay() {
        for (TemplateHolder holder : holders) {
            holder.updatePlayback();
        }
    }

    public void release() {
        for (TemplateHolder holder : holders) {
            holder.videoView.stopPlayback();
        }
        // Once cleared, resumePlay reaches only holders created afterwards.
        holders.clear();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
        TemplateHolder holder = new TemplateHolder(view);
        // Registering here lets state changes reach holders that are not being bound.
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        holder.bind(templates.get(position), position);
    }

    class TemplateHolder extends RecyclerView.ViewHolder {
        private final VideoView videoView;
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView proView;
        private TemplateBean template;
        private String videoPath;
        /**
         * This stays -1 until the first bind; until then the null template also keeps the holder
         * from playing.
         */
        private int position = -1;

        TemplateHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video_view);
            coverView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_name);
            proView = itemView.findViewById(R.id.tv_pro);
            // The cover stays on top until the video is prepared. It is then hidden, and the video
            // loops with no sound.
            videoView.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
                coverView.setVisibility(View.INVISIBLE);
            });
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // the cover stays up.
            videoView.setOnErrorListener((mp, what, extra) -> true);
        }

        void bind(TemplateBean template, int position) {
            this.template = template;
            this.position = position;
            File local = new File(TemplateManager.getVideoPath(template.url));
            // A downloaded file is preferred; otherwise the template's remote address is played.
            videoPath = local.exists() ? local.getPath() : TemplateManager.getTemplateUrl(template.url);
            nameView.setText(template.name);
            // The tag shows only for a user who is not VIP on a template TemplateManager calls
            // Pro.
            boolean pro = !ProManager.isVip() && TemplateManager.isTemplatePro(template);
            proView.setVisibility(pro ? View.VISIBLE : View.GONE);
            // The cover is made visible on every bind because a recycled holder may have hidden it
            // for its previous video. Without a local file the cover has no image.
            coverView.setVisibility(View.VISIBLE);
            if (local.exists()) ImageLoader.load(local.getPath()).into(coverView);
            else coverView.setImageDrawable(null);

            proView.setOnClickListener(v -> {
                if (itemListener != null) itemListener.onProClick(template, position);
            });
            itemView.findViewById(R.id.tv_share).setOnClickListener(v -> {
                if (itemListener != null) itemListener.onShareClick(videoPath);
            });
            itemView.findViewById(R.id.tv_use).setOnClickListener(v -> {
                if (itemListener == null) return;
                // The tag's visibility, set above in this bind, decides whether use counts as a
                // Pro click.
                if (proView.getVisibility() == View.VISIBLE) {
                    itemListener.onProClick(template, position);
                } else {
                    itemListener.onItemClick(template, position);
                }
            });
            // A freshly bound current item starts at once, without waiting for resumePlay.
            updatePlayback();
        }

        void updatePlayback() {
            // For example, if currentPosition is 2, a holder bound to position 2 plays while
            // nothing scrolls on a normal device; a holder at 3, or any holder while scrolling,
            // stops.
            boolean play = template != null && position == currentPosition && !scrolling && !lowDevice;
            // A video that is already playing is not reloaded, so repeated resumePlay calls don't
            // restart it.
            if (play && !videoView.isPlaying()) {
                videoView.setVideoPath(videoPath);
                videoView.start();
            } else if (!play) {
                videoView.stopPlayback();
                coverView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface ItemListener {
        void onItemClick(TemplateBean bean, int position);

        void onShareClick(String thumb);

        void onProClick(TemplateBean bean, int position);
    }
}
