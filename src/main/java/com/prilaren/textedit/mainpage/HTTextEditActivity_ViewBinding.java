/*
 * Connects the edit activity's fields and click handlers to views found in the inflated layout.
 * The constructor looks up each view by id and fails at once if a required view is missing or has
 * the wrong type. It stores each view on the target, and on clickable views it attaches a
 * debouncing listener that forwards to a target method; where several views share one handler,
 * that handler receives the tapped view. It also gathers the eight menu rows, icons and labels
 * into ordered lists. unbind reverses this once: it clears the target's fields, then detaches and
 * drops every listener view held here.
 */
package com.prilaren.textedit.mainpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.R;

public class HTTextEditActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses a null value here to detect a second
     * call.
     */
    private HTTextEditActivity target;

    /**
     * These are kept only so unbind() can detach the click listeners. The handler-only views
     * (background hide, run, prev/next, menu rows, change animation) have no field on the target.
     */
    private View backBtnView;
    private View doneBtnView;
    private View exportBtnView;
    private View frontView;
    private View nextView;
    private View backgroundHideView;
    private View runBtnView;
    private View lastPrevView;
    private View lastNextView;
    private View menuHistoryView;
    private View menuMaskView;
    private View menuContentView;
    private View menuFontView;
    private View menuColorView;
    private View menuSpacingView;
    private View menuStrokeView;
    private View menuShadowView;
    private View changeAnimView;

    /**
     * Every lookup searches under source, so the layout holding all the referenced ids must
     * already be inflated there.
     */
    public HTTextEditActivity_ViewBinding(HTTextEditActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the
        // id is absent or the view has another type, so a layout change shows up at bind time and
        // not as a later NullPointerException.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rl_tab, "field 'rootView'", RelativeLayout.class);
        View view;
        // One lookup serves both the field and the click handler; the quoted text appears only in
        // the exception message when the view is missing.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'backBtn' and method 'onBackBtnClicked'");
        // castView checks the view already found against ImageView and throws if it differs; it
        // does not look the view up again.
        target.backBtn = Utils.castView(view, R.id.iv_back, "field 'backBtn'", ImageView.class);
        backBtnView = view;
        // DebouncingOnClickListener drops further clicks, on this and the other debounced views,
        // until the main thread re-enables it, so a double tap calls onBackBtnClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackBtnClicked();
            }
        });
        // Same pattern as the back button: the view is kept in doneBtnView only so unbind can
        // clear its listener.
        view = Utils.findRequiredView(source, R.id.iv_done, "field 'doneBtn' and method 'onDoneBtnClicked'");
        target.doneBtn = Utils.castView(view, R.id.iv_done, "field 'doneBtn'", ImageView.class);
        doneBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneBtnClicked();
            }
        });
        // These views get a field but no listener, so unbind only nulls the field and no extra
        // reference is kept here.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.rl_top_bar, "field 'topBar'", RelativeLayout.class);
        target.bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'bottom'", RelativeLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.fl_preview_container, "field 'container'", RelativeLayout.class);
        target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.ll_menu_container, "field 'bottomContainer'", RelativeLayout.class);
        // Each menu icon and label field here also appears at the same row position in ivMenuList
        // or tvMenuList, so ivContent and ivMenuList.get(2) are the same view.
        target.ivContent = Utils.findRequiredViewAsType(source, R.id.iv_menu_content, "field 'ivContent'", ImageView.class);
        target.ivFont = Utils.findRequiredViewAsType(source, R.id.iv_menu_font, "field 'ivFont'", ImageView.class);
        target.ivColor = Utils.findRequiredViewAsType(source, R.id.iv_menu_color, "field 'ivColor'", ImageView.class);
        target.ivSpacing = Utils.findRequiredViewAsType(source, R.id.iv_menu_spacing, "field 'ivSpacing'", ImageView.class);
        target.ivOutline = Utils.findRequiredViewAsType(source, R.id.iv_menu_stroke, "field 'ivOutline'", ImageView.class);
        target.ivShadow = Utils.findRequiredViewAsType(source, R.id.iv_menu_shadow, "field 'ivShadow'", ImageView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_menu_content, "field 'tvContent'", TextView.class);
        target.tvFont = Utils.findRequiredViewAsType(source, R.id.tv_menu_font, "field 'tvFont'", TextView.class);
        target.tvColor = Utils.findRequiredViewAsType(source, R.id.tv_menu_color, "field 'tvColor'", TextView.class);
        target.tvOutline = Utils.findRequiredViewAsType(source, R.id.tv_menu_stroke, "field 'tvOutline'", TextView.class);
        target.tvShadow = Utils.findRequiredViewAsType(source, R.id.tv_menu_shadow, "field 'tvShadow'", TextView.class);
        target.llDebug = Utils.findRequiredViewAsType(source, R.id.ll_debug, "field 'llDebug'", LinearLayout.class);
        // btnExport is cast to TextView, unlike the ImageView back and done buttons.
        view = Utils.findRequiredView(source, R.id.btn_export, "field 'btnExport' and method 'onExportBtnClicked'");
        target.btnExport = Utils.castView(view, R.id.btn_export, "field 'btnExport'", TextView.class);
        exportBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExportBtnClicked();
            }
        });
        target.tvIdHint = Utils.findRequiredViewAsType(source, R.id.tv_text_content_hint, "field 'tvIdHint'", TextView.class);
        // ivFront, ivNext and changeAnimView all route to onClickFunc, which receives the tapped view and
        // has to tell them apart by its id.
        view = Utils.findRequiredView(source, R.id.iv_prev, "field 'ivFront' and method 'onClickFunc'");
        target.ivFront = Utils.castView(view, R.id.iv_prev, "field 'ivFront'", ImageView.class);
        frontView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickFunc(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_next, "field 'ivNext' and method 'onClickFunc'");
        target.ivNext = Utils.castView(view, R.id.iv_next, "field 'ivNext'", ImageView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickFunc(p0);
            }
        });
        // Only the click handler is bound here. btn_background_hide has no field on the target.
        view = Utils.findRequiredView(source, R.id.btn_background_hide, "method 'onBtnBackgroundHideClicked'");
        backgroundHideView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnBackgroundHideClicked();
            }
        });
        // Handler-only binding like the one above; runBtnView is held just so unbind can detach
        // it.
        view = Utils.findRequiredView(source, R.id.btn_run, "method 'onRunBtnClicked'");
        runBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRunBtnClicked();
            }
        });
        // The previous and next text buttons share onLastNextBtnClicked and pass the tapped view,
        // so the handler must tell the direction from that view.
        view = Utils.findRequiredView(source, R.id.ll_text_last_btn, "method 'onLastNextBtnClicked'");
        lastPrevView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLastNextBtnClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_text_next_btn, "method 'onLastNextBtnClicked'");
        lastNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLastNextBtnClicked(p0);
            }
        });
        // All eight menu rows send the tapped row to onClickMenu. The same rows are collected into
        // rlMenuList below, where the handler can find a row's position, for example rl_menu_color
        // at index 4.
        view = Utils.findRequiredView(source, R.id.rl_menu_history, "method 'onClickMenu'");
        menuHistoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_menu_mask, "method 'onClickMenu'");
        menuMaskView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_menu_content, "method 'onClickMenu'");
        menuContentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_menu_font, "method 'onClickMenu'");
        menuFontView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_menu_color, "method 'onClickMenu'");
        menuColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_menu_spacing, "method 'onClickMenu'");
        menuSpacingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_menu_stroke, "method 'onClickMenu'");
        menuStrokeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_menu_shadow, "method 'onClickMenu'");
        menuShadowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        // Shares onClickFunc with the prev and next icons; this view has no field on the target.
        view = Utils.findRequiredView(source, R.id.btn_change_anim, "method 'onClickFunc'");
        changeAnimView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickFunc(p0);
            }
        });
        // The rows are looked up again, and each lookup returns the same view that got a listener
        // above. The argument order fixes each menu's index: history 0, mask 1, content 2, font 3,
        // color 4, spacing 5, stroke 6, shadow 7.
        target.rlMenuList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.rl_menu_history, "field 'rlMenuList'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_menu_mask, "field 'rlMenuList'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_menu_content, "field 'rlMenuList'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_menu_font, "field 'rlMenuList'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_menu_color, "field 'rlMenuList'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_menu_spacing, "field 'rlMenuList'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_menu_stroke, "field 'rlMenuList'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_menu_shadow, "field 'rlMenuList'", RelativeLayout.class));
        // Same order as rlMenuList, so index i here and in tvMenuList belongs to row i of
        // rlMenuList.
        target.ivMenuList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.iv_menu_history, "field 'ivMenuList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_menu_mask, "field 'ivMenuList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_menu_content, "field 'ivMenuList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_menu_font, "field 'ivMenuList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_menu_color, "field 'ivMenuList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_menu_spacing, "field 'ivMenuList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_menu_stroke, "field 'ivMenuList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_menu_shadow, "field 'ivMenuList'", ImageView.class));
        // Every lookup is required and throws on a miss instead of returning null, so filtering
        // nulls never shortens these lists; each holds exactly eight views.
        target.tvMenuList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.tv_menu_history, "field 'tvMenuList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_menu_mask, "field 'tvMenuList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_menu_content, "field 'tvMenuList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_menu_font, "field 'tvMenuList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_menu_color, "field 'tvMenuList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_menu_spacing, "field 'tvMenuList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_menu_stroke, "field 'tvMenuList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_menu_shadow, "field 'tvMenuList'", TextView.class));
    }

    @Override
    public void unbind() {
        // Read into a local first so the target's fields can still be cleared after this.target is
        // set to null.
        HTTextEditActivity target = this.target;
        // A second unbind fails here, before any field or listener is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity must not use these fields; each read returns null.
        target.rootView = null;
        target.backBtn = null;
        target.doneBtn = null;
        target.topBar = null;
        target.bottom = null;
        target.container = null;
        target.bottomContainer = null;
        target.ivContent = null;
        target.ivFont = null;
        target.ivColor = null;
        target.ivSpacing = null;
        target.ivOutline = null;
        target.ivShadow = null;
        target.tvContent = null;
        target.tvFont = null;
        target.tvColor = null;
        target.tvOutline = null;
        target.tvShadow = null;
        target.llDebug = null;
        target.btnExport = null;
        target.tvIdHint = null;
        target.ivFront = null;
        target.ivNext = null;
        target.rlMenuList = null;
        target.ivMenuList = null;
        target.tvMenuList = null;

        // Each anonymous listener captured the constructor's target parameter, not this.target, so
        // a tap after unbind would still call into the activity unless the listener is removed
        // here.
        backBtnView.setOnClickListener(null);
        backBtnView = null;
        doneBtnView.setOnClickListener(null);
        doneBtnView = null;
        exportBtnView.setOnClickListener(null);
        exportBtnView = null;
        frontView.setOnClickListener(null);
        frontView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        backgroundHideView.setOnClickListener(null);
        backgroundHideView = null;
        runBtnView.setOnClickListener(null);
        runBtnView = null;
        lastPrevView.setOnClickListener(null);
        lastPrevView = null;
        lastNextView.setOnClickListener(null);
        lastNextView = null;
        menuHistoryView.setOnClickListener(null);
        menuHistoryView = null;
        menuMaskView.setOnClickListener(null);
        menuMaskView = null;
        menuContentView.setOnClickListener(null);
        menuContentView = null;
        menuFontView.setOnClickListener(null);
        menuFontView = null;
        menuColorView.setOnClickListener(null);
        menuColorView = null;
        menuSpacingView.setOnClickListener(null);
        menuSpacingView = null;
        menuStrokeView.setOnClickListener(null);
        menuStrokeView = null;
        menuShadowView.setOnClickListener(null);
        menuShadowView = null;
        changeAnimView.setOnClickListener(null);
        // With every reference here null and the target detached, this binder holds no views; it
        // cannot bind again, so a new instance is needed.
        changeAnimView = null;
    }
}
