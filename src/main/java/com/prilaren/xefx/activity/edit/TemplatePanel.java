/*
 * Shows the home screen's vertical list of sample templates and opens the one the user taps in the
 * editor. The list is built the first time setListVisible runs: templates are read on a background
 * thread, and entries with effectType 1 are dropped on devices that are not top level before the
 * adapter gets them. A tap records selectedIndex and starts the resources download that matches
 * the template's effectType. When nothing needs downloading, the editor opens at once. Otherwise a
 * progress callback opens the editor after every part has reported, but only if the tapped index
 * is still the selected one.
 */
package com.prilaren.xefx.activity.edit;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.TemplateAdapter;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.core.DeviceLevel;
import com.prilaren.xefx.dialog.DownloadDialog;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.stats.StatsHelper;
import com.prilaren.xefx.util.DeviceInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.callback.ProgressCallback;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.resource.EffectConfigUtil;
import com.prilaren.xefx.util.resource.SkyConfigUtil;
import com.prilaren.xefx.util.resource.StickerPackManager;
import com.prilaren.xefx.util.resource.TemplateManager;
import com.prilaren.album.view.SmartRecyclerView;
import com.ryzenrise.xefx.R;

import java.util.Iterator;
import java.util.List;

/**
 * Holds no state of its own beyond the list, its adapter and the download dialog, and all of these
 * are created lazily, so methods other than setListVisible must cope with a null adapter.
 */
public class TemplatePanel {
    //region params

    private MainActivity activity;

    /**
     * Null until initList runs; initList uses this field as its "already built" flag.
     */
    private SmartRecyclerView templateList;
    private TemplateAdapter templateAdapter;

    private DownloadDialog downloadDialog;
    /**
     * Position of the last tapped template, compared against the index reported by downloads; set
     * to -1 when the download dialog is cancelled so a late completion is ignored.
     */
    private int selectedIndex;

    /**
     * VIP state seen when the list was built or last refreshed, used by refreshOnResume to detect
     * a change while the screen was away.
     */
    private boolean cachedSetting;

    /**
     * Keeps the adapter's current position in step with the top visible row, and tells the adapter
     * whether the list is moving.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            templateAdapter.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                // The current position is one past the adapter position of the first attached
                // child; getChildAt returns null on an empty list, and the resulting exception is
                // caught below.
                int pos = ((RecyclerView.LayoutParams) templateList.getChildAt(0).getLayoutParams()).getViewAdapterPosition() + 1;
                // At the very top the first child is row 0 and the offset is zero, so the computed
                // 1 is corrected to 0; any other offset means row 0 is only partly visible and 1
                // stands.
                if (pos == 1 && templateList.computeVerticalScrollOffset() == 0) pos = 0;
                // Once the list cannot scroll further down, the position is pinned to the
                // second-to-last item, e.g. 10 items gives 8.
                if (!templateList.canScrollVertically(1)) {
                    pos = templateAdapter.getItemCount() - 2;
                }
                if (templateAdapter.getCurrentPosition() != pos) {
                    int finalPos = pos;
                    // Posted rather than applied directly, so the adapter change runs after this
                    // scroll callback returns.
                    templateList.post(() -> scrollAdapterTo(finalPos));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void scrollAdapterTo(int finalPos) {
            templateAdapter.setCurrentPosition(finalPos);
        }
    };

    private TemplateAdapter.ItemListener adapterListener = new TemplateAdapter.ItemListener() {
        // Stores the position before openTemplate runs, because the download callback created
        // there checks selectedIndex against the index it reports.
        @Override
        public void onItemClick(TemplateBean bean, int position) {
            selectedIndex = position;
            TemplatePanel.this.openTemplate(bean, position);
            StatsHelper.sendEvent("homepag","homepage_edit");
            if (bean != null) {
                StatsHelper.sendStatEvent("示例视频的统计", String.format("%s_edit", bean.url));
            }
            StatsHelper.sendStatEvent("homepage_example");

        }

        @Override
        public void onShareClick(String thumb) {
            activity.shareTemplate(thumb);
            StatsHelper.sendStatEvent("homepage_example");
            StatsHelper.sendStatEvent("示例视频的统计", thumb + "_share");
        }

        @Override
        public void onProClick(TemplateBean bean, int position) {
            // Only slot 0 of each three-slot array is filled, and only when the bean has a url;
            // the other slots stay null.
            FirebaseEvent e1[] = new FirebaseEvent[3];
            FirebaseEvent e2[] = new FirebaseEvent[3];
            if (bean != null && bean.url != null) {
                String subscriptionEnter = String.format("subscription_%s_enter", bean.url);
                String subscriptionUnLock = String.format("subscription_%s_unlock", bean.url);
                e1[0] = new FirebaseEvent("资源内购的统计", subscriptionEnter);
                e2[0] = new FirebaseEvent("资源内购的统计", subscriptionUnLock);
            }
            ProActivity.start(activity, 12, e1, e2);
            StatsHelper.sendStatEvent("homepage_example");
        }
    };

    //endregion

    public TemplatePanel(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing until initList has created the adapter; unlike the first load it sets the data
     * without the device-level filter.
     */
    public void refreshTemplates() {
        if (templateAdapter != null)
            templateAdapter.setData(TemplateManager.getTemplates(true));
    }

    /**
     * 设置模板可见性
     */
    public void setListVisible(boolean visible) {
        // Builds the list on first use, so this must run before any other method that needs
        // templateList.
        initList();
        templateList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshOnResume() {
        // A VIP change since the last check rebinds every row; otherwise the adapter just resumes
        // playback.
        if (cachedSetting != ProManager.isVip() && templateAdapter != null) {
            cachedSetting = ProManager.isVip();
            templateAdapter.notifyDataSetChanged();
        } else if (templateAdapter != null) {
            templateAdapter.resumePlay();
        }
    }

    public void releaseResources() {
        dismissDownloadDialog();
        // Cancels every download in the shared DownloadHelper, not only the ones started here.
        DownloadHelper.getInstance().cancelAll();
        if (templateAdapter != null) templateAdapter.release();
    }

    private void onDownloadCancel(DialogInterface dialog) {
        // Invalidates the selection so a download that completes after cancelling does not open
        // the editor.
        selectedIndex = -1;
    }

    private void showDownloadDialog(boolean visible) {
        // The dialog is created once and reused until dismissDownloadDialog clears it.
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(activity);
            downloadDialog.setOnCancelListener(this::onDownloadCancel);
        }

        if (visible) {
            downloadDialog.show();
        } else {
            downloadDialog.dismiss();
        }
    }

    private void filterTemplates(List beanList) {
        // Data arriving after the activity starts closing is discarded, and the adapter is left
        // untouched.
        if (activity == null || activity.isClosing()) return;

        // The iterator's remove is used so the list can shrink in place while it is walked.
        Iterator it = beanList.iterator();
        while (it.hasNext()) {
            TemplateBean bean = (TemplateBean) it.next();

            // Templates with effectType 1 are kept only on top-level devices.
            if (bean != null && bean.effectType == 1 && !DeviceLevel.isTopLevel()) it.remove();
        }
        templateAdapter.setData(beanList);
    }

    private void initList() {
        // Returns early on repeat calls, so the adapter, listener and background load are set up
        // only once.
        if (templateList != null) return;
        cachedSetting = ProManager.isVip();

        templateList = activity.findViewById(R.id.rv_template);
        templateAdapter = new TemplateAdapter();
        // Rows are marked as a low device when DeviceInfo reports total memory below 4.
        templateAdapter.setLowDevice(DeviceInfo.getTotalMemory(App.context) < 4);
        templateAdapter.setItemListener(adapterListener);
        // The load runs in the background and posts its result back to the UI thread through
        // filterTemplates.
        ThreadUtil.runInBackground(this::loadTemplates);
        templateList.setLayoutManager(new LinearLayoutManager(activity));
        templateList.setHasFixedSize(true);
        ((DefaultItemAnimator) templateList.getItemAnimator()).setSupportsChangeAnimations(false);
        templateList.setAdapter(templateAdapter);
        templateList.setSpeed(0.4f);
        templateList.addOnScrollListener(scrollListener);
    }

    /**
     * The local downloading flag takes the value returned by the type-specific download helper; an
     * effectType other than 0, 1 or 2 leaves it false, and the editor opens directly.
     */
    private void openTemplate(TemplateBean bean, final int position) {
        boolean downloading = false;

        ProgressCallback allDownloadListener = new ProgressCallback() {
            // Counts progress reports for this one tap only, since each call builds a fresh
            // callback.
            private int count = 0;
            @Override
            public void onStart() {
                if (activity.isDestroyed() || activity.isFinishing()) return;
                activity.runOnUiThread(() -> resetDownloadDialog());
            }

            // Completion needs both conditions: count has reached total, e.g. the third report
            // when total is 3, and the reported index still equals selectedIndex, which cancelling
            // or a later tap changes.
            @Override
            public void onProgress(int total, int index) {
                this.count++;
                if (this.count >= total && selectedIndex == index
                        && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> applyTemplate(bean));
                }
            }

            private void applyTemplate(TemplateBean bean) {
                showDownloadDialog(false);
                activity.editTemplate(bean, null);
            }

            private void resetDownloadDialog() {
                TemplatePanel.this.resetDownloadDialog();
            }
        };

        switch (bean.effectType) {
            case 0:
                downloading = StickerPackManager.downloadTemplateStickers(bean, position, allDownloadListener);
                break;
            case 1:
                downloading = SkyConfigUtil.downloadTemplateFilters(bean, position, allDownloadListener);
                break;
            case 2:
                downloading = EffectConfigUtil.downloadTemplate(bean, position, allDownloadListener);
                break;
        }

        // 是否需要下载模板
        if (downloading) {
            // The dialog stays up until the progress callback's applyTemplate hides it and opens
            // the editor.
            showDownloadDialog(true);
        } else {
            activity.editTemplate(bean, null);
        }
    }

    /**
     * Reached from the download callback's onStart on the UI thread; it puts an existing dialog
     * into its error display and does nothing if no dialog exists yet.
     */
    private void resetDownloadDialog() {
        if (downloadDialog == null) return;
        downloadDialog.showError();
    }

    /**
     * Clears the field only when the dialog was showing, so the next showDownloadDialog builds a
     * new dialog with the cancel listener attached.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    private void loadTemplates() {
        // Runs on a background thread; only the filtering and the adapter update happen on the UI
        // thread.
        List beanList = TemplateManager.getTemplates(false);
        activity.runOnUiThread(() -> filterTemplates(beanList));
    }
}
