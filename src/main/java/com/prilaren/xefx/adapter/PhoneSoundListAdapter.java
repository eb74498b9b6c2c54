/*
 * Shows a list of phone audio items, lets the user preview one at a time and hands a chosen item
 * to an OnSoundSelectListener. All rows share a single MediaPlayer and a single selected item
 * owned by the adapter. Tapping a row starts or stops its preview through togglePlay, and the add
 * button reports the item through onAddClick. Playback ends through stopPlayer, called either by
 * the holders or by onCompletion, and the rows are then rebound so their play icons match the new
 * selection.
 */
package com.prilaren.xefx.adapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.PhoneMedia;
import com.prilaren.xefx.media.geometry.UriPathUtil;
import com.prilaren.xefx.util.TimeFormatter;
import com.ryzenrise.xefx.R;

import java.io.IOException;
import java.util.List;

public class PhoneSoundListAdapter extends RecyclerView.Adapter implements MediaPlayer.OnCompletionListener {
    private List<PhoneMedia> items;
    /**
     * At most one preview player exists at a time; stopPlayer releases it and sets this to null,
     * and onPrepared checks for null so a player stopped before preparation finished is never
     * started.
     */
    private MediaPlayer player;
    /**
     * The item whose preview is playing or starting, compared by reference in bind to set the play
     * icon's selected state; null means no row is marked.
     */
    private PhoneMedia selected;

    private OnSoundSelectListener listener;

    public PhoneSoundListAdapter(OnSoundSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the selection and tears down the player; the caller decides whether to refresh rows.
     */
    public void stopPlayer() {
        selected = null;
        if (player != null) {
            // stop() throws IllegalStateException when the player has not reached a stoppable
            // state, for example while prepareAsync is still running, so it is caught to let
            // release() still run.
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
        }
        player = null;
    }

    /**
     * Called when a preview reaches its end: the player is released and every row is rebound so
     * the finished row's play icon is cleared.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayer();
        notifyDataSetChanged();
    }

    public void setItems(List<PhoneMedia> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_sound, parent, false);
        return new SoundHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SoundHolder) holder).bind(items.get(position));
    }

    class SoundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleLabel;
        private TextView durationLabel;
        private ImageView playButton;
        private ImageView addButton;
        PhoneMedia media;

        public SoundHolder(View itemView) {
            super(itemView);
            titleLabel = (TextView) itemView.findViewById(R.id.title_label);
            durationLabel = (TextView) itemView.findViewById(R.id.duration_label);
            playButton = (ImageView) itemView.findViewById(R.id.play_btn);
            addButton = (ImageView) itemView.findViewById(R.id.add_btn);
            addButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Tapping the row that is already selected stops playback; tapping any other row stops the
         * old preview first so only one player exists, then starts the new one.
         */
        private void togglePlay() {
            if (selected == media) {
                //当前音乐已选择
                //取消选择
                selected = null;
                playButton.setSelected(false);
                stopPlayer();
            } else {
                stopPlayer();
                selected = media;
                // Rebinding all rows clears the previous row's play icon and sets this one's
                // before playback actually begins.
                notifyDataSetChanged();

                try {
                    player = new MediaPlayer();
                    // Local URIs need the Context and Uri overload of setDataSource; anything else
                    // is passed as a path string.
                    if (UriPathUtil.isLocalUri(media.uri)) {
                        player.setDataSource(itemView.getContext(), Uri.parse(media.uri));
                    } else {
                        player.setDataSource(media.uri);
                    }
                    player.setOnCompletionListener(PhoneSoundListAdapter.this);
                    player.prepareAsync();
                    player.setOnPreparedListener(player -> onPrepared(player));
                } catch (IOException e) {
                    // If the source cannot be opened, the player is torn down and the rows are
                    // refreshed so this row no longer shows as playing.
                    e.printStackTrace();
                    stopPlayer();
                    notifyDataSetChanged();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Starts the adapter's current player rather than the callback's argument.
         */
        private void onPrepared(MediaPlayer player) {
            if (PhoneSoundListAdapter.this.player != null) {
                PhoneSoundListAdapter.this.player.start();
            }
        }

        /**
         * Marks this item, refreshes the rows, ends any preview, and then passes the item to the
         * listener.
         */
        private void onAddClick() {
            selected = media;
            notifyDataSetChanged();

            stopPlayer();
            if (listener != null) {
                listener.onPhoneSoundSelect(media);
            }
        }

        public void bind(PhoneMedia media) {
            this.media = media;
            // Holders are reused, so the play icon state must be recomputed here on every bind.
            playButton.setSelected(media == selected);
            titleLabel.setText(media.title);
            durationLabel.setText(TimeFormatter.formatTimeWithSeconds(media.duration));
        }

        @Override
        public void onClick(View v) {
            // The add button and the whole row share this handler; a click is told apart by view
            // identity, and any click other than the add button toggles the preview.
            if (v == addButton) {
                onAddClick();
            } else {
                togglePlay();
            }
        }
    }

    public interface OnSoundSelectListener {
        void onPhoneSoundSelect(PhoneMedia media);
    }
}
