/*
 * Runs the edit screen's filter panel: a group strip and a filter strip kept in step, an intensity
 * slider and a favorite toggle. The first setPanelShown inflates the panel from a ViewStub, wires
 * the adapters and listeners, and loads the group and filter lists from FilterManager on a
 * background thread. Picking a filter sets a lookup texture on the shared VideoPreviewDrawer and
 * restores that filter's last intensity. Intensity is tracked per LUT image in two maps, so Back
 * can restore both the earlier filter and its earlier intensity, while Done keeps the changes.
 */
package com.prilaren.xefx.activity.edit;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.FilterAdapter;
import com.prilaren.xefx.adapter.FilterGroupAdapter;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.FilterGroupBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimationUtil;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.resource.FilterManager;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.xefx.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Edit filter panel
 */
public class FilterPanel extends BasePanel {
    private EditActivity activity;
    private MediaInfo mediaInfo;

    private RelativeLayout panelLayout;
    private SmartRecyclerView groupList;
    private SmartRecyclerView filterList;
    private SeekBar intensitySeekBar;
    private RelativeLayout seekBarLayout;
    private ImageView doneButton;
    private ImageView cancelButton;
    private ImageView favoriteButton;

    private FilterGroupAdapter groupAdapter;
    private FilterAdapter filterAdapter;

    /**
     * Live seek bar progress per lutImage. A missing key means 100.
     */
    private Map<String, Integer> appliedProgress;
    /**
     * Progress a LUT had before its first drag since the last Done or Back; later drags keep that
     * first value. Back copies it into appliedProgress, and Done discards it.
     */
    private Map<String, Integer> pendingProgress;

    /**
     * Created on the first tap with a full favorites list and then reused. Its done listener is
     * set again on each show.
     */
    private CollectTipDialog confirmDialog;

    /**
     * Null means no filter: the lookup texture is cleared, and the seek bar and favorite button
     * are hidden.
     */
    public FilterBean selectedFilter;
    /**
     * The filter in effect when the panel was last shown; Back reapplies it.
     */
    private FilterBean originalFilter;

    /**
     * Assigned from outside. While it is null, applyFilter only records the selection and the seek
     * bar listener does nothing.
     */
    public VideoPreviewDrawer editor;

    /**
     * Only the maps are created here. The views exist only after the first setPanelShown inflates
     * them.
     */
    public FilterPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;

        appliedProgress = new LinkedHashMap<>();
        pendingProgress = new LinkedHashMap<>();
    }

    /**
     * Selects the category of FilterManager's favorite group in the filter group list, if such a
     * group exists.
     */
    private void onSkyConfirm(DialogInterface dialogInterface, int i) {
        // Both dialog arguments are ignored; the signature lets showConfirmDialog pass this as a
        // method reference.
        FilterGroupBean favoriteGroup = FilterManager.getFavoriteGroup();
        if (favoriteGroup != null) {
            groupAdapter.selectCategoryIfExists(favoriteGroup.category);
        }
    }

    private void onFavoriteClick(View favoriteButton) {
        if (selectedFilter == null) return;
        // When removing, the group position, its emptiness and the filter row position are all
        // captured before FilterManager changes. The adapters can then be told which rows
        // disappeared.
        boolean favorite = FilterManager.isFavorite(selectedFilter);
        if (favorite) {
            FilterGroupBean favoriteGroup = FilterManager.getFavoriteGroup();
            int groupPosition = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean wasEmpty = favoriteGroup.isEmpty();

            // getFavorite returns the favorite-group entry for the filter. When that entry is the
            // same object as selectedFilter, meaning it was picked from the favorite group, its
            // row is removed and the selection is cleared.
            FilterBean favoriteFilter = FilterManager.getFavorite(selectedFilter);
            int filterPosition = filterAdapter.indexOfFilter(favoriteFilter);
            boolean removed = FilterManager.removeFavorite(selectedFilter);

            // Update UI
            if (wasEmpty != favoriteGroup.isEmpty()) {
                // Removes the group row only when this removal left the favorite group empty.
                groupAdapter.onGroupRemoved(groupPosition);
            }
            if (removed) {
                filterAdapter.onFilterRemoved(filterPosition);
            }

            if (favoriteFilter == selectedFilter) {
                filterAdapter.onFilterClicked(null);
                selectedFilter = null;
            }
            ToastUtil.show(activity.getString(R.string.collect_remove));
        } else {
            // A full list opens the confirm dialog and returns early, which skips the button
            // refresh and the click event.
            boolean favoriteFull = FilterManager.isFavoriteFull();
            if (favoriteFull) {
                showConfirmDialog();
                return;
            } else {
                FilterGroupBean favoriteGroup = FilterManager.getFavoriteGroup();
                int groupPosition = groupAdapter.indexOfCategory(favoriteGroup.category);
                boolean wasEmpty = favoriteGroup.isEmpty();

                FilterBean favoriteFilter = FilterManager.addFavorite(selectedFilter);
                // The group row is inserted only when the group was empty before this add. A null
                // result from addFavorite inserts no filter row.
                if (wasEmpty != favoriteGroup.isEmpty()) {
                    groupAdapter.onGroupInserted(groupPosition);
                }
                if (favoriteFilter != null) {
                    filterAdapter.onFilterInserted(favoriteFilter);
                }

                // Reaching the limit shows the max tip instead of the success toast.
                if (FilterManager.isFavoriteFull()) {
                    // The limit in the tip is the literal 50 formatted into the string, not a
                    // value read from FilterManager.
                    String tip = activity.getString(R.string.collect_max_tip);
                    ToastUtil.show(String.format(tip, 50));
                } else {
                    ToastUtil.show(activity.getString(R.string.collect_suc));
                }

                if (selectedFilter != null) {
                    if (selectedFilter.originCategory != null) {
                        EventTracker.logVersionedEvent("资源收藏的统计",
                                String.format("collect_filter_%s_%s", selectedFilter.originCategory, selectedFilter.showName),
                                "1.9.0");
                    }
                }
            }
        }
        updateFavoriteButton();
        EventTracker.logDefaultVersionedEvent("click_favourite", "1.9.0");
    }

    /**
     * selectedFilter is updated even while editor is null, so the choice is recorded before any
     * editor exists. For a non-null filter, intensity comes from appliedProgress by lutImage, or
     * 100 if the LUT has no entry.
     */
    private void applyFilter(FilterBean filterBean) {
        selectedFilter = filterBean;
        if (editor == null) return;

        if (filterBean == null) {
            editor.setLookupTexture(null, true);
            seekBarLayout.setVisibility(View.GONE);
            return;
        }

        seekBarLayout.setVisibility(View.VISIBLE);

        String lutImage = filterBean.lutImage;
        String path = FilterManager.getLutFile(filterBean).getPath();
        editor.setLookupTexture(path, true);

        Integer p = appliedProgress.get(lutImage);
        p = p == null ? 100 : p;
        // When this changes the value, setProgress fires onProgressChanged, which pushes the
        // intensity to the editor. For example, a stored 40 with a max of 100 gives 0.4.
        intensitySeekBar.setProgress(p);
    }

    /**
     * Runs on the UI thread, posted by loadFilterData.
     */
    private void updateLists(List<FilterGroupBean> groups, List<FilterBean> filters) {
        groupAdapter.setGroups(groups);
        filterAdapter.setFilters(filters);
    }

    private void onBackClick(View cancel) {
        // mergeProgress must come first: it restores the pre-drag values, so applyFilter then
        // reads the earlier intensity for originalFilter and the seek bar and editor follow it.
        mergeProgress();

        applyFilter(originalFilter);
        filterAdapter.setSelectedFilter(originalFilter);
        updateFavoriteButton();

        setPanelShown(false);
        activity.onPanelClosed();
        EventTracker.logDefaultEvent("filter_back");
        EventTracker.logMediaEvent(mediaInfo.mediaType, "filter_back", "1.9.5");
    }

    private void onDoneClick(View done) {
        // Clearing the snapshots commits every drag made since the panel opened, because
        // appliedProgress already holds the new values.
        pendingProgress.clear();

        setPanelShown(false);
        activity.onPanelClosed();
        EventTracker.logEvent("Edit", "filter_done");
        EventTracker.logMediaEvent(mediaInfo.mediaType, "filter_done", "1.9.5");

        if (selectedFilter != null) {
            EventTracker.logEvent("Edit", "filter_edit done");
            EventTracker.logMediaEvent(mediaInfo.mediaType, "filter_edit done", "1.9.5");

            EventTracker.logEvent("Edit", "filter_" + selectedFilter.category);
            EventTracker.logMediaEvent(mediaInfo.mediaType, "filter_" + selectedFilter.category, "1.9.5");

            EventTracker.logResourceEvent("资源完成的统计", String.format("done_filter_%s_%s", selectedFilter.category, selectedFilter.showName));
            selectedFilter.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }

        activity.onEditConfirmed();
    }

    private void inflatePanel() {
        // panelLayout guards the inflation, so only the first call inflates the stub and looks up
        // the views. Code that runs after the first setPanelShown can rely on them.
        if (panelLayout != null) return;

        ViewStub viewStub = activity.findViewById(R.id.stub_filter_panel);
        viewStub.inflate();
        panelLayout = activity.findViewById(R.id.rl_filter_panel);
        groupList = activity.findViewById(R.id.rv_groups);
        filterList = activity.findViewById(R.id.rv_filters);
        intensitySeekBar = activity.findViewById(R.id.seekbar_filter);
        seekBarLayout = activity.findViewById(R.id.ll_filter_seekbar);
        doneButton = activity.findViewById(R.id.iv_filter_done);
        cancelButton = activity.findViewById(R.id.iv_filter_cancel);
        favoriteButton = activity.findViewById(R.id.iv_filter_favorite);
        initAdapters();
    }

    private void initAdapters() {
        groupAdapter = new FilterGroupAdapter();
        // Both adapters start with position 0 selected, before any data has arrived.
        groupAdapter.setSelectedPosition(0);
        groupList.setLayoutManager(new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupList.setHasFixedSize(true);
        groupList.setAdapter(groupAdapter);
        // Disable animation
        ((SimpleItemAnimator) groupList.getItemAnimator()).setSupportsChangeAnimations(false);

        filterAdapter = new FilterAdapter(mediaInfo);
        filterAdapter.setSelectedPosition(0);
        filterList.setLayoutManager(new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterList.setHasFixedSize(true);
        filterList.setAdapter(filterAdapter);
        // Disable animation
        ((SimpleItemAnimator) filterList.getItemAnimator()).setSupportsChangeAnimations(false);

        // Data loads in the background while the listeners are attached right after. The lists
        // stay empty until updateLists runs on the UI thread.
        ThreadUtil.runInBackground(this::loadFilterData);
        setupGroupListener();
        setupFilterListener();
        setupScrollListener();
        setupSeekBar();
        bindDone();
        bindCancel();
        bindFavorite();
    }

    /**
     * A group selection centers that group and scrolls the filter list so the group's first
     * filter, as found by indexOfCategory, starts the row. A result of -1 leaves the filter list
     * where it is.
     */
    private void setupGroupListener() {
        groupAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<FilterGroupBean>() {
            @Override
            public void onItemSelected(int position, FilterGroupBean item, boolean fromUser) {
                groupList.scrollToMiddle(position);

                // Scroll the filter list
                int index = filterAdapter.indexOfCategory(item.category);
                if (index == -1) return;
                filterList.scrollToStart(index);
            }
        });
    }

    private void setupFilterListener() {
        filterAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<FilterBean>() {
            @Override
            public void onItemSelected(int position, FilterBean item, boolean fromUser) {
                filterList.scrollToMiddle(position);

                // When fromUser is true, the filter is not applied. ProActivity opens with code 7
                // and the method returns.
                if (fromUser) {
                    // Four-slot arrays. Slot 0 holds category events when item is non-null, slot 1
                    // holds new-resource events when the activity has one, and the other slots
                    // stay null.
                    FirebaseEvent[] proEnterEvents = new FirebaseEvent[4];
                    FirebaseEvent[] proUnlockEvents = new FirebaseEvent[4];

                    if (item != null) {
                        String enterName = String.format("subscription_%s_enter", item.category);
                        String unlockName = String.format("subscription_%s_unlock", item.category);
                        proEnterEvents[0] = new FirebaseEvent("资源内购的统计",enterName);
                        proUnlockEvents[0] = new FirebaseEvent("资源内购的统计",unlockName);
                    }

                    if (activity.newResource != null) {
                        String enterName = String.format("subscription_from_new_%s_%s", activity.newResource.resType, activity.newResource.resName);
                        String unlockName = String.format("subscription_from_new_%s_%s_unlock", activity.newResource.resType, activity.newResource.resName);
                        proEnterEvents[1] = new FirebaseEvent(enterName);
                        proUnlockEvents[1] = new FirebaseEvent(unlockName);
                    }

                    ProActivity.start(activity, 7, proEnterEvents, proUnlockEvents);
                    return;
                }

                // Reached only when fromUser is false. item may be null, which clears the filter
                // and hides the favorite button.
                applyFilter(item);
                updateFavoriteButton();

                if (item != null) {
                    if (item.category != null) {
                        EventTracker.logResourceEvent("资源点击的统计", String.format("click_filter_%s_%s", item.category, item.showName));
                    }
                }

                if (item != null && item.favorite) {
                    if (item.originCategory != null) {
                        EventTracker.logVersionedEvent("资源收藏的统计",
                                String.format("collect_filter_favourite_%s_%s", item.originCategory, item.showName),
                                "1.9.0");
                    }
                }
            }
        });
    }

    /**
     * Keeps the group strip in step with scrolling. The listener picks the filter whose center is
     * nearest the list's horizontal center and selects that filter's category.
     */
    private void setupScrollListener() {
        filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Get the position of the last visible item
                int endIndex = layoutManager.findLastVisibleItemPosition();
                // Get the position of the first visible item
                int startIndex = layoutManager.findFirstVisibleItemPosition();
                // For example, visible positions 4 to 9 give 13 / 2f = 6.5, cast to 6. Views at
                // positions 5 to 7 are then compared.
                int centerIndex = (int) ((startIndex + endIndex) / 2f);

                int targetIndex = centerIndex;
                // When the first item is visible, the target is forced to 0 without scanning.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    targetIndex = 0;
                } else {
                    // Neighborhood scanning
                    float center = filterList.getWidth() / 2f;
                    float delta = filterList.getWidth();
                    for (int i = centerIndex - 1; i < centerIndex + 2; i++) {
                        View view = layoutManager.findViewByPosition(i);
                        if (view != null) {
                            float middle = view.getLeft() + view.getWidth() / 2f;
                            float diff = Math.abs(middle - center);
                            if (diff < delta) {
                                delta = diff;
                                targetIndex = i;
                            }
                        }
                    }
                }
                // getFilterAt receives one less than the chosen adapter position; for example, a
                // nearest view at position 7 looks up filter 6. At the list start this becomes -1,
                // and a null result leaves the groups unchanged.
                targetIndex--;

                int groupIndex = -1;
                FilterBean filterBean = filterAdapter.getFilterAt(targetIndex);
                if (filterBean != null) {
                    // selectCategory returns the group's position, or -1. Only a found group is
                    // scrolled to the middle.
                    groupIndex = groupAdapter.selectCategory(filterBean.category);
                }
                if (groupIndex != -1) {
                    groupList.scrollToMiddle(groupIndex);
                }
            }
        });
    }

    private void setupSeekBar() {
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editor == null) return;
                if (selectedFilter == null) return;
                if (appliedProgress == null) return;

                float i = progress * 1f / intensitySeekBar.getMax();
                editor.setIntensity(i);
                appliedProgress.put(selectedFilter.lutImage, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Takes a snapshot only on the first touch per LUT since the last Done or Back.
                // This stored value is what Back restores.
                if (selectedFilter == null) return;
                if (pendingProgress.get(selectedFilter.lutImage) != null) return;

                Integer progress = appliedProgress.get(selectedFilter.lutImage);
                pendingProgress.put(selectedFilter.lutImage, progress == null ? 100 : progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private void bindDone() {
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void bindCancel() {
        cancelButton.setOnClickListener(this::onBackClick);
    }

    /**
     * Copies each pre-drag snapshot back over the live value, for example applied 30 with pending
     * 80 becomes 80, then empties the snapshots.
     */
    private void mergeProgress() {
        for (String key : pendingProgress.keySet()) {
            appliedProgress.put(key, pendingProgress.get(key));
        }
        pendingProgress.clear();
    }

    /**
     * The button's selected state mirrors FilterManager's favorite status for the current filter.
     */
    private void updateFavoriteButton() {
        if (selectedFilter == null) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setSelected(FilterManager.isFavorite(selectedFilter));
        }
    }

    private void bindFavorite() {
        favoriteButton.setOnClickListener(this::onFavoriteClick);
    }

    /**
     * Registers onSkyConfirm again on each show, so the dialog's done action selects the favorite
     * group.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CollectTipDialog(activity);
        }
        confirmDialog.setDoneListener(this::onSkyConfirm);
        confirmDialog.show();
    }

    /**
     * Runs on a background thread. Both lists are fetched there and posted to the UI thread only
     * if the activity is not destroyed.
     */
    private void loadFilterData() {
        List<FilterGroupBean> groups = FilterManager.getGroupList();
        List<FilterBean> filters = FilterManager.getFilterList();

        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> updateLists(groups, filters));
        }
    }

    /**
     * Only asks FilterManager to persist favorites when they changed; the current selection is
     * left as it is.
     */
    @Override
    public void clearSelection() {
        FilterManager.saveFavoritesIfChanged();
    }

    /**
     * Inflates the panel on first use. Showing records originalFilter for Back and slides the
     * bottom margin from -250 dp to 0; hiding slides it back.
     */
    public void setPanelShown(boolean shown) {
        inflatePanel();

        if (shown) {
            originalFilter = selectedFilter;
            AnimationUtil.slideBottomMargin(panelLayout, ScreenUtils.dpToPx(-250), 0);
            EventTracker.logEvent("Edit", "filter_enter");
            EventTracker.logMediaEvent(mediaInfo.mediaType, "filter_enter", "1.9.5");
        } else {
            AnimationUtil.slideBottomMarginDefault(panelLayout, 0, ScreenUtils.dpToPx(-250));
        }
    }

    @Override
    public void releaseAdapters() {
        // Does nothing until the panel has been inflated and the adapter exists.
        if (filterAdapter == null) return;
        filterAdapter.refreshIfNeeded();
    }

    /**
     * Only logs events. Nothing is logged without a selected filter, and the favourite event also
     * needs favorite set and a non-null originCategory.
     */
    public void saveFilterStats() {
        if (selectedFilter != null) {
            EventTracker.logEvent("Edit", "edit_done with filter");
            EventTracker.logMediaEvent(mediaInfo.mediaType, "edit_done with filter", "1.9.5");

            if (selectedFilter.category != null) {
                EventTracker.logResourceEvent("资源完成的统计", String.format("save_filter_%s_%s", selectedFilter.category, selectedFilter.showName));
            }

            if (selectedFilter.favorite) {
                if (selectedFilter.originCategory != null) {
                    EventTracker.logVersionedEvent("资源收藏的统计",
                            String.format("save_filter_favourite_%s_%s", selectedFilter.originCategory, selectedFilter.showName),
                            "1.9.0");
                }
            }

            selectedFilter.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
        }
    }
}
