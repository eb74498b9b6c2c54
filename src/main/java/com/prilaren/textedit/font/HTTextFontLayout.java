/*
 * Hosts the font picker for one text animation item: a five-column font grid backed by
 * HTTextFontItemAdapter, a scrolling row of labels with one per text item, and an apply-to-all
 * button. setData must run before any label, font or apply-to-all click, because it fills
 * textItems and textViews, which getCurrentTextItem reads by shared index. Choosing a label moves
 * the grid selection to that text's fontId. Choosing a downloaded font writes its id into the
 * current text item. After either, the HTTextAnimListener is notified. setFonts separately
 * downloads any fonts the text items use that are not yet downloaded.
 */
package com.prilaren.textedit.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.text.HTCustomTextView;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

public class HTTextFontLayout extends RelativeLayout {


    /**
     * Created in the constructor through setupRecyclerView, so it is non-null after construction.
     */
    HTTextFontItemAdapter adapter;

    @BindView(1218)
    RecyclerView recyclerView;
    @BindView(1189)
    LinearLayout linearLayout;
    @BindView(1125)
    HorizontalScrollView scrollView;
    @BindView(1180)
    LinearLayout llApply2All;

    public ViewGroup container;

    private List<HTTextItem> textItems;
    private List<HTCustomTextView> textViews;
    HTCustomTextView selectedTextView;

    private HTTextUtil.HTTextAnimListener editListener;
    HTTextAnimItem animItem;

    public HTTextFontLayout(Context context) {
        this(context, null);
    }

    public HTTextFontLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(AppResource.Layouts.layout_text_font, this);
        ButterKnife.bind(this);

        //init page recycle view
        setupRecyclerView();
    }


    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new HTTextFontItemAdapter();
        // The font list is read once here; refreshFonts redraws the grid without reading it again.
        adapter.setItems(FontManager.instance.getFonts());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new HTTextFontItemAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(HTTextFontItem item, int position) {

                // The adapter calls this only for downloaded fonts; the text item is taken from
                // the label selected last.
                HTTextItem textItem = getCurrentTextItem();
                // 这里没有设置空值 仅设置 id
                textItem.fontId = item.id;
                // 回调
                if (editListener != null) {
                    editListener.onAnimEnd(animItem, 2, getCurrentTextItem().page, getCurrentTextItem().index, 0);
                }

                // The font-selection analytics event is logged only while the shared flag is
                // unset.
                if (!MainPageFlags.fontSelectLogged) {
                    MainPageFlags.fontSelectLogged = true;
                    AnalyticsHelper.logEvent("功能转化", "静态文字编辑_字体_字体选择点击");
                }
            }
        });
    }

    private HTTextItem getCurrentTextItem() {
        // textViews and textItems are built together in setData, so a label's index in one is its
        // text item's index in the other; before setData textViews is null.
        int position = textViews.indexOf(selectedTextView);
        return textItems.get(position);
    }

    /**
     * 刷新字体列表
     */
    public void refreshFonts() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setData(HTTextAnimItem animItem, HTTextUtil.HTTextAnimListener l) {
        // A null item is ignored and earlier data stays. textItems must hold at least one entry,
        // since the first label is clicked below.
        if (animItem == null) return;
        this.animItem = animItem;
        textItems = animItem.textItems;
        editListener = l;

        textViews = new ArrayList<>();

        linearLayout.removeAllViews();
        for (int i = 0; i < textItems.size(); i++) {
            HTCustomTextView textView = new HTCustomTextView(getContext());
            textView.setTag(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(30));
            params.leftMargin = ScreenUtils.dpToPx(5);
            params.rightMargin = ScreenUtils.dpToPx(5);
            linearLayout.addView(textView, params);
            textViews.add(textView);

            // Each label is the text_label string followed by the item's index field, not by its
            // position in the list.
            textView.setText(getContext().getString(AppResource.Strings.text_label) + textItems.get(i).index);
            textView.setOnClickListener(v -> onTextViewClick(textView, v));
        }

        // Clicking the first label selects it, syncs the grid to its font and notifies the
        // listener.
        textViews.get(0).callOnClick();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // With one text item the label row is collapsed to zero height and apply-to-all is hidden;
        // with more it is 45 dp high.
        if (textViews.size() == 1) {
            lp.height = 0;
            llApply2All.setVisibility(GONE);
        } else {
            lp.height = ScreenUtils.dpToPx(45);
            llApply2All.setVisibility(VISIBLE);
        }
        scrollView.setLayoutParams(lp);
    }

    private void onTextViewClick(HTCustomTextView textView, View v) {
        selectTextView(textView);
    }

    @OnClick(1180)
    public void onApply2All() {
        // Copies the current text's fontId to every other text item, then notifies once with the
        // current page and index, shows a toast and logs the event.
        HTTextItem textItem = getCurrentTextItem();
        for (int i = 0; i < textItems.size(); i++) {
            HTTextItem item = textItems.get(i);
            if (textItem == item) continue;

            item.fontId = textItem.fontId;
        }

        if (editListener != null) {
            editListener.onAnimEnd(animItem, 2, getCurrentTextItem().page, getCurrentTextItem().index, 0);
        }
        ToastUtil.show(App.context.getString(AppResource.Strings.applied_to_all));
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_一键应用字体");
    }

    /**
     * Clears every label's selected state before marking the chosen one, so exactly one label
     * appears selected.
     */
    private void selectTextView(HTCustomTextView textView) {
        this.selectedTextView = textView;
        //deselect all
        for (int i = 0; i < textViews.size(); i++) {
            HTCustomTextView tv = textViews.get(i);
            tv.setSelected(false);
        }
        textView.setSelected(true);
        int i = textViews.indexOf(textView);
        HTTextItem textItem = textItems.get(i);

        // The grid selection follows the text item's fontId through FontManager, and the grid then
        // scrolls to that cell.
        adapter.setSelectedItem(FontManager.instance.getFontById(textItem.fontId));
        recyclerView.scrollToPosition(adapter.getSelectedPosition());

        if (editListener != null) {
            editListener.onAnimEnd(animItem, 2, getCurrentTextItem().page, getCurrentTextItem().index, 0);
        }
    }

    /**
     * Does nothing for a missing or empty item list. Otherwise it tries a download for each text
     * item's font, passing that item's list position.
     */
    public void setFonts(HTTextAnimItem animItem) {
        if (animItem == null) return;

        if (animItem.textItems == null || animItem.textItems.isEmpty())
            return;

        for (int i = 0; i < animItem.textItems.size(); i++) {
            HTTextItem item = animItem.textItems.get(i);
            int fontId = item.fontId;
            downloadFontById(fontId, i,animItem);
        }
    }

    /**
     * Searches the adapter's entries for the first one with a matching id. A download starts only
     * if one is found and its state is not SUCCESS.
     */
    private void downloadFontById(int fontId,int textIndex, HTTextAnimItem animItem) {

        if (adapter == null) {
            return;
        }

        List<HTTextFontItem> items = adapter.getItems();
        int index = -1;
        HTTextFontItem item = null;

        for (int i = 0; i < items.size(); i++) {
            HTTextFontItem it = items.get(i);
            if (it.id == fontId) {
                item = items.get(i);
                index = i;
                break;
            }
        }

        if (index != -1 && item != null && item.downloadState != DownloadStatus.SUCCESS) {
            HTTextFontItem finalItem = item;
            FontManager.instance.downloadFont(item, 1, new FontManager.FontLoadListener() {
                @Override
                public void onProgress(int position, int total, float progress) {

                }

                @Override
                public void onComplete(boolean res) {
                    if (res) {
                        finalItem.downloadState = DownloadStatus.SUCCESS;
                        if (!MainPageFlags.fontDownloadLogged) {
                            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_字体_字体下载成功");
                            MainPageFlags.fontDownloadLogged = true;
                        }
                        animItem.textItems.get(textIndex).fontId = fontId;
                        if (editListener != null) {
                            editListener.onAnimEnd(animItem, 2, -1, -1, 0);
                        }
                    } else {
                        ToastUtil.show(App.context.getString(AppResource.Strings.font_download_failed));
                        finalItem.downloadState = DownloadStatus.FAIL;
                    }
                }

            });
        }
    }
}
