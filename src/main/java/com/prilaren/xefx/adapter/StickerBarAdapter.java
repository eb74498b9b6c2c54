/*
 * Renders a vertical list of timeline bars, one per sticker on the video, after a placeholder row
 * at adapter position 0, so list index i is shown at adapter position i + 1. Each bar's left
 * margin and width map its start time and duration in the video onto barWidth pixels, and the row
 * is shifted so that time zero lines up with leftOffset. A press on a row selects its bar, and a
 * press within 15dp of either end drags that end, writing the new start or end time back into the
 * StickerBar and laying the bar out again. Selection is kept as a bar id in selectedId and
 * reported through the inherited listener. bind reads barWidth and leftOffset, so both must be set
 * before rows are bound.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.view.StickerBarView;
import com.ryzenrise.xefx.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class StickerBarAdapter extends BaseAdapter<StickerBar> {

    /**
     * Palette that addBar cycles through for bars that arrive without a color.
     */
    private String[] barColors = new String[]{"#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"};
    /**
     * Only grows; addBar reduces it modulo the palette length.
     */
    private int colorIndex = 0;
    private List<StickerBar> bars;
    /**
     * Pixel width that stands for the whole video duration.
     */
    private int barWidth;
    private int placeholderWidth;
    /**
     * Horizontal position of video time zero within the list.
     */
    private int leftOffset;
    /**
     * True from a press on a bar end until the finger lifts or the gesture is cancelled.
     */
    private boolean isDragging;

    /**
     * Bar id, not an index; -1 means nothing is selected.
     */
    public int selectedId = -1;

    /**
     * Returns the adapter position, i.e. the list index plus one for the placeholder (a selected
     * bar at list index 0 gives 1), or -1 when no bar has selectedId.
     */
    public int getSelectedIndex() {
        if (bars != null && bars.size() > 0) {
            for (int i = 0; i < bars.size(); i++) {
                if (bars.get(i).id == selectedId) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Sorts by descending id, so the bar with the highest id is shown first.
     */
    private Comparator<StickerBar> comparator = (o1, o2) -> compareById(o1, o2);

    /**
     * A bar that already has a color keeps it. After sorting, all rows are refreshed because the
     * insert position is not tracked.
     */
    public void addBar(StickerBar bar) {
        if (bar == null)
            return;

        if (TextUtils.isEmpty(bar.colorString)) {
            bar.colorString = barColors[colorIndex++ % barColors.length];
        }

        bars.add(bar);
        Collections.sort(bars, comparator);
        notifyDataSetChanged();
    }

    /**
     * Drops the entries whose id matches and redraws every row.
     */
    public void removeBar(int barId) {
        for (int i = 0; i < bars.size(); i++) {
            if (bars.get(i).id == barId) {
                bars.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isDragging() {
        return isDragging;
    }

    /**
     * Matches by id, not by reference; returns true when either the list or the bar is null.
     */
    public boolean containsBar(StickerBar bar) {
        if (bars == null || bar == null) return true;

        for (StickerBar stickerBar : bars) {
            if (stickerBar.id == bar.id) {
                return true;
            }
        }
        return false;
    }

    {
        bars = new LinkedList<>();
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    /**
     * Full refresh so the previously selected bar loses its highlight as well.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Returns the list index, unlike getSelectedIndex, which returns the adapter position.
     */
    public int indexOfId(int id) {
        if (bars != null && bars.size() > 0) {
            for (int i = 0; i < bars.size(); i++) {
                if (bars.get(i).id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the placeholder at position 0.
        return bars != null ? bars.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has its own view type, so type 0 creates the placeholder and every other
        // type inflates a bar row.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Recycling is turned off, so a holder and its touch listener stay tied to one bar.
        holder.setIsRecyclable(false);
        // The placeholder binds nothing; bar rows read bars at position - 1.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(position, bars.get(position - 1));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View barView = new View(parent.getContext());
            return new PlaceHolderItem(barView);
        }

        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_bar, parent, false);
        return new ItemHolder(root);
    }

    /**
     * One bar row, as wide as barWidth plus 15dp of padding on each side, so the end handles can
     * be grabbed slightly past the ends of the bar.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        private StickerBarView barView;
        private int padding;
        private int touchZone; // 0 - no drag, 1 - drag head, 2 - drag tail

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            barView = itemView.findViewById(R.id.sticker_bar);
        }

        private void updateSelect(StickerBar bar) {
            barView.setSelect(selectedId == bar.id);
        }

        /**
         * Converts the touch x to time. Padding is subtracted so 0 is video start, x is clamped to
         * [0, barWidth], then scaled: with barWidth 1000, videoDuration 10000 and x 250 after
         * padding, the time is 2500. The head is clamped to [0, getMaxStartTimeInVideo()], the
         * tail to [getMinEndTimeInVideo(), videoDuration].
         */
        private void applyDrag(StickerBar bar, int touchZone, float x) {
            if (touchZone == 0) {
                return;
            }

            x = Math.max(0, x - padding);
            x = Math.min(barWidth, x);

            if (touchZone == 1) {
                bar.startTimeInVideo = (long) ((x / barWidth) * bar.videoDuration);
                long maxStartTime = bar.getMaxStartTimeInVideo();

                bar.startTimeInVideo = bar.startTimeInVideo >= 0 ? bar.startTimeInVideo : 0;
                bar.startTimeInVideo = bar.startTimeInVideo <= maxStartTime ? bar.startTimeInVideo : maxStartTime;
            } else if (touchZone == 2) {
                bar.endTimeInVideo = (long) ((x / barWidth) * bar.videoDuration);
                long minEndTime = bar.getMinEndTimeInVideo();
                long maxEndTime = bar.videoDuration;

                bar.endTimeInVideo = bar.endTimeInVideo >= minEndTime ? bar.endTimeInVideo : minEndTime;
                bar.endTimeInVideo = bar.endTimeInVideo <= maxEndTime ? bar.endTimeInVideo : maxEndTime;
            }

            layoutBar(bar);
        }

        /**
         * Always consumes the event. On press, the handle zones are the open ranges within 15dp
         * either side of the bar's left and right edges, and a press strictly inside an unselected
         * bar selects it.
         */
        private boolean onTouch(StickerBar bar, int position, View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    int touchx = (int) event.getX();
                    int minSelect = barView.getLeft() + ScreenUtils.dpToPx(15);
                    // Despite the name, this is the lower bound of the head zone: left edge minus
                    // 15dp.
                    int maxSelect = barView.getLeft() - ScreenUtils.dpToPx(15);
                    int minTailSelect = barView.getRight() - ScreenUtils.dpToPx(15);
                    int maxTailSelect = barView.getRight() + ScreenUtils.dpToPx(15);

                    boolean touchHead = touchx > maxSelect && touchx < minSelect;
                    boolean touchTail = touchx > minTailSelect && touchx < maxTailSelect;

                    // On a bar short enough for both zones to hold the touch, the touch is
                    // compared with the two outer bounds; e.g. left 100, right 120, 15dp = 45px
                    // gives head (55, 145) and tail (75, 165), so touch 110 is 55 from each, is
                    // not strictly closer to the head, and picks the tail.
                    if (touchHead && touchTail) {
                        if (Math.abs(touchx - maxSelect) < Math.abs(touchx - maxTailSelect)) {
                            touchHead = true;
                            touchTail = false;
                        } else {
                            touchHead = false;
                            touchTail = true;
                        }
                    }

                    touchZone = touchHead ? 1 : touchTail ? 2 : 0;
                    isDragging = touchZone != 0;
                    boolean inBar = touchx > barView.getLeft() && touchx < barView.getRight();
                    if (selectedId != bar.id && inBar) {
                        // Read before selectedId changes, otherwise it would find the newly
                        // selected bar.
                        int lastSelectedIndex = getSelectedIndex();

                        selectedId = bar.id;
                        // This row is updated in place; only the previously selected row is
                        // rebound.
                        updateSelect(bar);

                        notifyItemChanged(lastSelectedIndex);
                        if (listener != null) {
                            listener.onItemSelected(position, bar, false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With touchZone 0 applyDrag returns at once, so a press in the middle of a
                    // bar only selects it.
                    applyDrag(bar, touchZone, event.getX());
                    break;
            }
            return true;
        }

        private void setTouchListener(int position, StickerBar bar) {
            itemView.setOnTouchListener((v, event) -> onTouch(bar, position, v, event));
        }

        /**
         * The width is the bar's share of barWidth plus both paddings, and the left margin is the
         * start's share of barWidth. E.g. video 10000, start 2000, duration 3000, barWidth 1000,
         * padding 45 gives margin 200 and width 390. The loop time is the duration divided by
         * stickerDuration, so 3000 / 1000 gives 3.
         */
        private void layoutBar(StickerBar bar) {
            int width = (int) (1f * bar.getDurationInVideo() / bar.videoDuration * barWidth) + 2 * padding;
            int lm = (int) (1f * bar.startTimeInVideo / bar.videoDuration * barWidth);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barView.getLayoutParams();
            params.leftMargin = lm;
            params.width = width;
            barView.setLayoutParams(params);
            barView.setLoopTime(1f * bar.getDurationInVideo() / bar.stickerDuration);
        }


        /**
         * Sets padding before layoutBar and applyDrag use it, and shifts the row left by the
         * padding so the bar's time zero sits at leftOffset.
         */
        public void bind(int position, StickerBar bar) {

            int bottomMargin = 0;
            if (position == getItemCount() - 1) { // last item
                bottomMargin = ScreenUtils.dpToPx(20);
            }
            padding = ScreenUtils.dpToPx(15);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.bottomMargin = bottomMargin;
            params.leftMargin = leftOffset - padding;
            params.width = barWidth + 2 * padding;
            itemView.setLayoutParams(params);

            // bar color
            barView.setBarColor(TextUtils.isEmpty(bar.colorString) ? barColors[colorIndex++] : bar.colorString);
            // Loop time and highlight are set here and again inside layoutBar and updateSelect
            // when they change.
            barView.setStickerImage(bar.imagePath);

            barView.setLoopTime(1f * bar.getDurationInVideo() / bar.stickerDuration);
            barView.setSelect(selectedId == bar.id);

            layoutBar(bar);
            setTouchListener(position, bar);
        }
    }

    /**
     * Sorts by descending id and puts null bars last.
     */
    private static int compareById(StickerBar bar1, StickerBar bar2) {
        if (bar1 == null) return 1;
        if (bar2 == null) return -1;

        return bar2.id - bar1.id;
    }

    /**
     * Fills adapter position 0. A freshly created View has no layout params, so they are created
     * placeholderWidth wide and 1px tall.
     */
    public class PlaceHolderItem extends RecyclerView.ViewHolder {

        PlaceHolderItem(@NonNull View itemView) {
            super(itemView);

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp = lp == null ? new RecyclerView.LayoutParams(placeholderWidth, 1) : lp;
            itemView.setLayoutParams(lp);
        }
    }
}
