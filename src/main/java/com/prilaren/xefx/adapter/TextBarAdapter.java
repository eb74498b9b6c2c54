/*
 * Shows text bars as timeline rows where a bar can be selected and either end dragged to change
 * its start or end time. Bars stay sorted by id, highest first, and adapter position 0 is an empty
 * placeholder, so list index i sits at position i + 1. Row touch handling writes the adapter's
 * selectedId and dragging fields, turns finger x into a time along timelineWidth and relayouts the
 * bar at once. setTimelineWidth and setPaddingStart must be called before rows bind, since row and
 * bar geometry come from them.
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

import com.prilaren.xefx.bean.TextBar;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.view.TextBarView;
import com.ryzenrise.xefx.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class TextBarAdapter extends BaseAdapter<TextBar> {
    /**
     * Palette handed out in turn to bars added without a colour; colorIndex only grows, so the
     * fifth such bar gets the first colour again.
     */
    private String[] colors = new String[]{"#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"};
    private int colorIndex = 0;
    public int selectedId = -1;
    /**
     * Descending by id, e.g. ids 3, 7, 5 become 7, 5, 3; null entries go last.
     */
    private Comparator<TextBar> idComparator = (o1, o2) -> {
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }
        return o2.id - o1.id;
    };
    private List<TextBar> bars = new LinkedList<>();
    private boolean dragging;
    private int timelineWidth;
    private int paddingStart;
    private int placeholderWidth;

    /**
     * Returns the adapter position of the selected bar (list index plus one for the placeholder),
     * unlike indexOfId, which returns the plain list index; -1 when nothing matches.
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
     * The list is re-sorted after adding, so a bar's index follows its id, not the order of
     * adding.
     */
    public void addBar(TextBar bar) {
        if (TextUtils.isEmpty(bar.colorString)) {
            bar.colorString = colors[colorIndex++ % colors.length];
        }
        bars.add(bar);
        Collections.sort(bars, idComparator);
        notifyDataSetChanged();
    }

    /**
     * 删除指定 id 的字条
     */
    public void removeById(int id) {
        for (int i = 0; i < bars.size(); i++) {
            if (bars.get(i).id == id) {
                bars.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * A null list or null bar reports true; matching is by id only.
     */
    public boolean containsBar(TextBar bar) {
        if (bars == null || bar == null) {
            return true;
        }
        for (TextBar bar1 : bars) {
            if (bar1.id == bar.id) {
                return true;
            }
        }
        return false;
    }

    public void setTimelineWidth(int timelineWidth) {
        this.timelineWidth = timelineWidth;
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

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
        // The extra item is the leading placeholder, so an empty bar list still yields one item.
        return bars != null ? bars.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder built for one position is never reused
        // for another, and type 0 is the placeholder.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = new View(parent.getContext());
            return new PlaceHolderItem(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_bar, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders capture their bar and position in the touch listener and have their layout
        // changed during drags, so they are kept out of the recycle pool.
        holder.setIsRecyclable(false);

        if (holder instanceof TextBarAdapter.ItemHolder) {
            ((ItemHolder) holder).bind(position, bars.get(position - 1));
        }
    }

    public class PlaceHolderItem extends RecyclerView.ViewHolder {

        PlaceHolderItem(@NonNull View itemView) {
            super(itemView);

            // A freshly made View has no layout params, so a placeholderWidth-wide, 1px-high entry
            // is created.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(placeholderWidth, 1);
            }
            itemView.setLayoutParams(params);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private int barPadding;
        // 0: 未拖动边缘, 1: 左边缘, 2: 右边缘
        private int dragEdge;
        private TextBarView barView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            barView = itemView.findViewById(R.id.view_text_bar);
        }

        private void updateSelection(TextBar bar) {
            barView.setSelect(selectedId == bar.id);
        }

        /**
         * Always consumes the event so the row keeps receiving the rest of the gesture; the edge
         * picked on down is used by every move until the next down.
         */
        private boolean onBarTouch(TextBar bar, int position, View view, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    int x = (int) event.getX();
                    int leftEdge = barView.getLeft() + ScreenUtils.dpToPx(15);
                    int leftExtend = barView.getLeft() + -ScreenUtils.dpToPx(15);
                    int rightEdge = barView.getRight() - ScreenUtils.dpToPx(15);
                    int rightExtend = barView.getRight() + ScreenUtils.dpToPx(15);
                    boolean conformLeft = x > leftExtend && x < leftEdge;
                    boolean conformRight = x > rightEdge && x < rightExtend;
                    dragEdge = conformLeft ? 1 : 0;
                    // Each edge's hit zone reaches 15dp to either side; on a narrow bar the zones
                    // overlap and the edge whose outer bound is nearer wins. With 15dp as 45px,
                    // left 100 and right 120: x = 100 gives distances 45 and 65 and picks the left
                    // edge; x = 110 ties at 55 and picks the right.
                    if (conformRight && conformLeft) {
                        dragEdge = Math.abs(x - leftExtend) < Math.abs(x - rightExtend) ? 1 : 2;
                    } else {
                        dragEdge = conformRight ? 2 : dragEdge;
                    }
                    dragging = dragEdge != 0;
                    boolean inBar = x > barView.getLeft() && x < barView.getRight();
                    // A touch inside the bar selects it even when it also starts a drag. The old
                    // selection's position is read before selectedId changes so that row can be
                    // redrawn; this row is updated directly.
                    if (selectedId != bar.id && inBar) {
                        int selectedIndex = getSelectedIndex();
                        selectedId = bar.id;
                        updateSelection(bar);
                        notifyItemChanged(selectedIndex);

                        if (listener != null) {
                            listener.onItemSelected(position, bar, false);
                        }
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE:
                    applyDrag(bar, dragEdge, event.getX());
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
            }
            return true;
        }

        /**
         * The row starts barPadding before the timeline, so that is subtracted and x clamped to
         * 0..timelineWidth. With timelineWidth 1000, videoDuration 10000 and shifted x 250, the
         * edge moves to 2500; the start is then kept within 0..getMaxStartTimeInVideo(), the end
         * within getMinEndTimeInVideo()..videoDuration.
         */
        private void applyDrag(TextBar bar, int edge, float x) {
            if (edge == 0) {
                return;
            }
            float maxX = timelineWidth;
            x = Math.max(0, x - barPadding);
            x = Math.min(maxX, x);

            if (edge == 1) {
                bar.startTimeInVideo = (long) ((x / timelineWidth) * bar.videoDuration);

                long minDuration = bar.getMaxStartTimeInVideo();
                bar.startTimeInVideo = bar.startTimeInVideo >= 0 ? bar.startTimeInVideo : 0;
                bar.startTimeInVideo = bar.startTimeInVideo <= minDuration ? bar.startTimeInVideo : minDuration;
            } else if (edge == 2) {
                bar.endTimeInVideo = (long) ((x / timelineWidth) * bar.videoDuration);

                long minDuration = bar.getMinEndTimeInVideo();
                long maxDuration = bar.videoDuration;
                bar.endTimeInVideo = bar.endTimeInVideo >= minDuration ? bar.endTimeInVideo : minDuration;
                bar.endTimeInVideo = bar.endTimeInVideo <= maxDuration ? bar.endTimeInVideo : maxDuration;
            }

            layoutBar(bar);
        }

        /**
         * Maps the time span onto timelineWidth plus barPadding on both sides for the handles.
         * With timelineWidth 1000, videoDuration 10000, start 2500, duration 2500, barPadding 45:
         * leftMargin 250, width 340. The 1f forces float division.
         */
        private void layoutBar(TextBar bar) {
            int parentWidth = timelineWidth;
            int barWidth = (int) ((bar.getDurationInVideo() * 1f / bar.videoDuration) * parentWidth) + 2 * barPadding;
            int marginLeft = (int) ((bar.startTimeInVideo * 1f / bar.videoDuration) * parentWidth);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barView.getLayoutParams();
            params.leftMargin = marginLeft;
            params.width = barWidth;
            barView.setLayoutParams(params);
        }

        private void bindTouchListener(int position, TextBar bar) {
            itemView.setOnTouchListener((v, event) -> onBarTouch(bar, position, v, event));
        }

        public void bind(int position, TextBar bar) {
            int bottomMargin = position == getItemCount() - 1 ? ScreenUtils.dpToPx(20) : 0;
            barPadding = ScreenUtils.dpToPx(15);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.bottomMargin = bottomMargin;
            // Shifting the row left by barPadding and widening it by twice that lets the handles
            // hang past both timeline ends while x = barPadding still marks time zero.
            params.leftMargin = paddingStart - barPadding;
            params.width = timelineWidth + 2 * barPadding;
            itemView.setLayoutParams(params);

            barView.setShowText(bar.text);
            barView.setBarColor(bar.colorString);
            barView.setSelect(selectedId == bar.id);

            layoutBar(bar);
            bindTouchListener(position, bar);
        }
    }
}
