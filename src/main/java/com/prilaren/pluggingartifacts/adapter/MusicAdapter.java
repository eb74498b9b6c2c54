/*
 * Adapts a template list into a RecyclerView list of music rows, with an optional header row
 * placed first when TemplateConfigManager reports it enabled. With the header shown, every adapter
 * position is one ahead of its template index, so binding reads templates.get(position - 1).
 * selectedPosition always holds a template index, not an adapter position, and -1 marks the header
 * as chosen. Tapping a row either asks the listener to accept the selection (music downloaded) or
 * starts the detail and music downloads (download failed). A payload bind redraws only the
 * download icon and progress bar.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.pluggingartifacts.manager.PulselyFileManager;
import com.prilaren.pluggingartifacts.manager.TemplateConfigManager;
import com.prilaren.xefx.util.ProManager;
import com.ryzenrise.xefx.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 显示模板列表
 * 并且可以选中模板
 */
public class MusicAdapter extends RecyclerView.Adapter {
    /**
     * Read on every bind. When it is null the item count is zero, so the header is hidden too.
     */
    public List<Template> templates;
    /**
     * Fixed once in the constructor. Every position offset below depends on it, so changing it
     * later without a full refresh would misalign the rows.
     */
    private boolean showHomeMade = true;
    private int[] placeholderImages = {
        R.drawable.music1, R.drawable.music2, R.drawable.music3, R.drawable.music4
    };
    /**
     * Round-robin counter that hands out cover indices. The first template bound gets 0, the
     * second 1, and the fifth wraps back to 0.
     */
    private int placeholderCounter = 0;
    /**
     * Template index of the chosen row, or -1 when the header row is chosen. setSelectedPosition
     * does not notify, so the caller must trigger a rebind.
     */
    private int selectedPosition;
    private String title;
    private TemplateListener listener;

    public MusicAdapter(List<Template> templates, TemplateListener listener, int selectedPosition) {
        this.templates = templates;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        showHomeMade = TemplateConfigManager.getInstance().isEnabled();
    }

    /**
     * Returns the counter before incrementing it. With four placeholders the calls return 0, 1, 2,
     * 3, 0, and so on.
     */
    private int nextPlaceholderIndex() {
        return placeholderCounter++ % placeholderImages.length;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row. For example, 5 templates give 6 items.
        if (showHomeMade) {
            return templates == null ? 0 : templates.size() + 1;
        } else {
            return templates == null ? 0 : templates.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, and onCreateViewHolder inflates it
        // directly.
        return showHomeMade && position == 0 ? R.layout.pulsely_item_home_made_music : R.layout.pulsely_item_music;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (showHomeMade) {
            if (position == 0) {
                if (!TextUtils.isEmpty(title)) {
                    ((HomeMadeViewHolder) holder).titleView.setText(title);
                } else {
                    ((HomeMadeViewHolder) holder).titleView.setText(holder.itemView.getContext().getString(R.string.home_made_music));
                }
                if (selectedPosition == -1) {
                    ((HomeMadeViewHolder) holder).selectView.setVisibility(View.VISIBLE);
                } else {
                    ((HomeMadeViewHolder) holder).selectView.setVisibility(View.GONE);
                }
            } else {
                // Shifts past the header. Adapter position 3 maps to template index 2, which is
                // also stored as the row's tag and read back by onClick.
                Template template = templates.get(position - 1);
                int targetPosition = position - 1;
                ((TemplateViewHolder) holder).itemView.setTag(targetPosition);
                ((TemplateViewHolder) holder).bind(template, targetPosition);
            }
        } else {
            Template template = templates.get(position);
            ((TemplateViewHolder) holder).itemView.setTag(position);
            ((TemplateViewHolder) holder).bind(template, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a plain notifyItemChanged or notifyDataSetChanged, so the
        // full bind runs.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            //payload refresh downloadView progressBar
            Template template;
            if (showHomeMade) {
                if (position == 0) {
                    ((HomeMadeViewHolder) holder).titleView.setText(!TextUtils.isEmpty(title) ? title : holder.itemView.getContext().getString(R.string.home_made_music));
                    if (selectedPosition == -1) {
                        ((HomeMadeViewHolder) holder).selectView.setVisibility(View.VISIBLE);
                    } else {
                        ((HomeMadeViewHolder) holder).selectView.setVisibility(View.GONE);
                    }
                    // The header has no download state, so the payload pass stops after redrawing
                    // its title and selection mark.
                    return;
                } else {
                    template = templates.get(position - 1);
                }
            } else {
                template = templates.get(position);
            }
            // Statuses other than the three handled leave the row's views as they were.
            DownloadStatus state = PulselyFileManager.getInstance().getMusicDownloadStatus(template.music);
            if (state == DownloadStatus.SUCCESS) {
                ((TemplateViewHolder) holder).downloadView.setVisibility(View.INVISIBLE);
                ((TemplateViewHolder) holder).progressBar.setVisibility(View.GONE);
            } else if (state == DownloadStatus.FAIL) {
                ((TemplateViewHolder) holder).downloadView.setVisibility(View.VISIBLE);
                ((TemplateViewHolder) holder).progressBar.setVisibility(View.GONE);
            } else if (state == DownloadStatus.ING) {
                ((TemplateViewHolder) holder).downloadView.setVisibility(View.INVISIBLE);
                ((TemplateViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((TemplateViewHolder) holder).progressBar.setProgress(template.getPercent());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Any view type other than the template layout is treated as the header.
        if (viewType == R.layout.pulsely_item_music) {
            return new TemplateViewHolder(view);
        } else {
            return new HomeMadeViewHolder(view);
        }
    }

    /**
     * The boolean result is consulted only when a downloaded template is tapped. For a locked pro
     * template the call is made only to notify the listener, and its result is ignored.
     */
    public interface TemplateListener {
        //returns whether the template may be selected
        boolean onTemplateSelected(Template template);

        void onHomeMadeClicked();
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Last template bound to this holder. onClick reads it, so it must match the row on
         * screen.
         */
        private Template template;
        private ImageView coverView;
        private TextView durationView;
        private TextView nameView;
        private TextView proView;
        private ImageView selectView;
        private ImageView downloadView;
        private ProgressBar progressBar;
        private TextView labelView;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            coverView = itemView.findViewById(R.id.bg);
            durationView = itemView.findViewById(R.id.tv_duration);
            nameView = itemView.findViewById(R.id.tv_name);
            proView = itemView.findViewById(R.id.tv_pro);
            selectView = itemView.findViewById(R.id.iv_select);
            downloadView = itemView.findViewById(R.id.iv_download);
            progressBar = itemView.findViewById(R.id.pb_download);
            labelView = itemView.findViewById(R.id.tv_label);
        }

        public void bind(Template template, int position) {
            // A null template leaves the holder showing, and clicking on, whatever it was bound to
            // before.
            if (template == null) return;

            this.template = template;
            // random == -1 means no cover has been assigned yet. The chosen index is stored on the
            // template so the same cover returns on every rebind and scroll.
            if (template.random == -1) template.random = MusicAdapter.this.nextPlaceholderIndex();
            // The selected row drops its placeholder picture in favour of a plain black
            // background.
            if (MusicAdapter.this.selectedPosition == position) {
                coverView.setImageDrawable(null);
                coverView.setBackgroundColor(Color.BLACK);
            } else {
                coverView.setImageResource(MusicAdapter.this.placeholderImages[template.random % MusicAdapter.this.placeholderImages.length]);
                coverView.setBackground(null);
            }
            // "#.00" always prints two decimals. For example, 12.5 becomes "12.50'".
            DecimalFormat df = new DecimalFormat("#.00");
            durationView.setText(df.format(template.duration) + "'");
            nameView.setText(template.name);
            // Once the feature is unlocked, the pro badge is hidden on every row, whatever the
            // template's flag.
            if (ProManager.isFeatureUnlocked()) {
                proView.setVisibility(View.GONE);
            } else {
                proView.setVisibility(template.pro ? View.VISIBLE : View.GONE);
            }
            if (MusicAdapter.this.selectedPosition == position) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
            // Mirrors the payload path so that a full bind and a progress-only refresh draw the
            // download state the same way.
            DownloadStatus musicState = PulselyFileManager.getInstance().getMusicDownloadStatus(template.music);
            if (musicState == DownloadStatus.SUCCESS) {
                downloadView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (musicState == DownloadStatus.FAIL) {
                downloadView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (musicState == DownloadStatus.ING) {
                downloadView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(this.template.getPercent());
            }
        }

        @Override
        public void onClick(View v) {
            // A locked pro template never downloads or becomes selected here. The listener is only
            // informed.
            if (template.pro && !ProManager.isFeatureUnlocked()) {
                if (listener != null) {
                    listener.onTemplateSelected(template);
                }
                return;
            }

            DownloadStatus musicState = PulselyFileManager.getInstance().getMusicDownloadStatus(template.music);
            DownloadStatus detailState = PulselyFileManager.getInstance().getDetailDownloadStatus(template.detail);

            if (musicState == DownloadStatus.SUCCESS) {
                // The tag holds the template index set in onBindViewHolder, so it compares
                // directly with selectedPosition.
                int position = (int) v.getTag();
                if (MusicAdapter.this.selectedPosition != position) {
                    boolean shouldSelect = listener != null ? listener.onTemplateSelected(template) : true;
                    if (shouldSelect) {
                        MusicAdapter.this.selectedPosition = position;
                        // A full refresh is needed because both the old and the new selected rows
                        // must redraw their cover and check mark.
                        MusicAdapter.this.notifyDataSetChanged();
                    }
                }
                return;
            } else if (musicState == DownloadStatus.FAIL) {
                // Shows an empty progress bar at once, before the download manager reports any
                // progress.
                progressBar.setProgress(0);
                downloadView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // The detail download is queued only when it has not already succeeded. The music
                // download is then queued regardless.
                if (detailState != DownloadStatus.SUCCESS && musicState != DownloadStatus.ING) {
                    PulselyFileManager.getInstance().enqueueDetailDownload(template.detail);
                }
                PulselyFileManager.getInstance().enqueueTemplateMusic(template);
            } else {
                // While a download is in progress, a tap only hides the download icon.
                downloadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    class HomeMadeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView selectView;

        public HomeMadeViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_music);
            selectView = itemView.findViewById(R.id.iv_select);
            // Sets the initial state on creation. onBindViewHolder sets the title and mark again
            // on every bind.
            if (MusicAdapter.this.selectedPosition == -1) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            // The header never changes selectedPosition itself. Handling the tap is left entirely
            // to onHomeMadeClicked.
            itemView.setOnClickListener(this::onHeaderClick);
        }

        private void onHeaderClick(View view) {
            if (listener != null) {
                listener.onHomeMadeClicked();
            }
        }
    }
}
