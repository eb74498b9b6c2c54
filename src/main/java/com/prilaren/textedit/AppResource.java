/*
 * Re-exports Android resource IDs from the module's generated R class through nested static holder
 * classes, so callers can reach a resource by a group and name other than R's own. No field
 * computes anything; each one takes the value of an R constant. Several resources appear under
 * more than one holder or name, so two different fields can compare equal. Renaming or deleting a
 * resource in R makes this class fail to compile, and the alias must be updated to match.
 */
package com.prilaren.textedit;

/**
 * The text editor's resources under the names its classes use: the R-style lower-case groups and
 * the older grouped names (ResourceIds, LayoutIds, Layouts, Strings, StringIds, Drawables, Anims).
 * Each entry is the R value of the same resource.
 */
public final class AppResource {

    /**
     * View IDs in R's own lower-case grouping; every field name here matches its R.id field one
     * for one.
     */
    public static final class id {
        public static final int iv_align = R.id.iv_align;
        public static final int iv_test_align = R.id.iv_test_align;
        public static final int iv_visible = R.id.iv_visible;
        /**
         * linear_layout, ll_apply_2_all and scroll_view are also in ResourceIds with identical
         * values, so either path finds the same view.
         */
        public static final int linear_layout = R.id.linear_layout;
        public static final int ll_apply_2_all = R.id.ll_apply_2_all;
        public static final int sb_letter_spacing = R.id.sb_letter_spacing;
        public static final int sb_line_spacing = R.id.sb_line_spacing;
        public static final int scroll_view = R.id.scroll_view;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_favorite_tab = R.id.tv_favorite_tab;
        public static final int tv_hint = R.id.tv_hint;
        public static final int tv_index = R.id.tv_index;
        public static final int tv_recent_tab = R.id.tv_recent_tab;
        public static final int tv_test_letter_spacing = R.id.tv_test_letter_spacing;
        public static final int tv_test_line_spacing = R.id.tv_test_line_spacing;
    }

    /**
     * Layout IDs named exactly as their R.layout fields; LayoutIds and Layouts hold further
     * layouts.
     */
    public static final class layout {
        public static final int ht_layout_text_record = R.layout.ht_layout_text_record;
        public static final int ht_text_content_item_layout = R.layout.ht_text_content_item_layout;
        public static final int ht_text_spacing_layout = R.layout.ht_text_spacing_layout;
    }

    /**
     * String resource IDs. applied_to_all is repeated in Strings and StringIds, and all three
     * fields hold R.string.applied_to_all.
     */
    public static final class string {
        public static final int applied_to_all = R.string.applied_to_all;
        public static final int text_index_prefix = R.string.text_index_prefix;
        public static final int text_length_hint = R.string.text_length_hint;
    }

    /**
     * Drawable IDs under their R names; the ht_-prefixed drawables are exposed in Drawables under
     * different names.
     */
    public static final class drawable {
        public static final int bg_custom_text = R.drawable.bg_custom_text;
        public static final int bg_custom_text_border = R.drawable.bg_custom_text_border;
        public static final int icon_align_center = R.drawable.icon_align_center;
        public static final int icon_align_left = R.drawable.icon_align_left;
        public static final int icon_align_right = R.drawable.icon_align_right;
    }

    /**
     * These hold only color resource IDs; resolving them to actual colors needs a Context or
     * Resources.
     */
    public static final class color {
        public static final int custom_text_normal = R.color.custom_text_normal;
        public static final int custom_text_selected = R.color.custom_text_selected;
    }

    /**
     * The larger view-ID group: mostly R names unchanged, with camelCase ones such as
     * animRecyclerView taken exactly as they appear in R.id.
     */
    public static final class ResourceIds {
        public static final int animRecyclerView = R.id.animRecyclerView;
        public static final int anim_group_image = R.id.anim_group_image;
        public static final int anim_group_text = R.id.anim_group_text;
        /**
         * backBtn points at R.id.back_btn, the same value as back_btn below; a view found through
         * either name is the same view.
         */
        public static final int backBtn = R.id.back_btn;
        public static final int backViewId = R.id.backViewId;
        public static final int back_btn = R.id.back_btn;
        public static final int bottom_layout = R.id.bottom_layout;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_confirm = R.id.btn_confirm;
        public static final int check_image = R.id.check_image;
        public static final int close_vip = R.id.close_vip;
        public static final int color_image = R.id.color_image;
        public static final int color_layout = R.id.color_layout;
        public static final int color_list = R.id.color_list;
        public static final int color_scroll_view = R.id.color_scroll_view;
        public static final int color_title_text = R.id.color_title_text;
        public static final int confirmViewId = R.id.confirmViewId;
        public static final int content_layout = R.id.content_layout;
        public static final int emptyView = R.id.emptyView;
        public static final int hex_text = R.id.hex_text;
        public static final int hue_area = R.id.hue_area;
        public static final int hue_thumb = R.id.hue_thumb;
        public static final int iconId = R.id.iconId;
        public static final int item_color_list = R.id.item_color_list;
        /**
         * ivFavorite, ivIcon, ivLoading, ivNew and ivPreview are camelCase R.id fields of their
         * own. ivIcon and iv_icon are two different IDs, as are ivPreview and iv_preview.
         */
        public static final int ivFavorite = R.id.ivFavorite;
        public static final int ivIcon = R.id.ivIcon;
        public static final int ivLoading = R.id.ivLoading;
        public static final int ivNew = R.id.ivNew;
        public static final int ivPreview = R.id.ivPreview;
        public static final int iv_custom = R.id.iv_custom;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_preview = R.id.iv_preview;
        public static final int iv_pro = R.id.iv_pro;
        public static final int iv_select = R.id.iv_select;
        public static final int iv_show = R.id.iv_show;
        /**
         * Duplicated from the lower-case id group with identical values, as are ll_apply_2_all and
         * scroll_view below.
         */
        public static final int linear_layout = R.id.linear_layout;
        public static final int ll_apply_2_all = R.id.ll_apply_2_all;
        public static final int ll_color = R.id.ll_color;
        public static final int logo_layout = R.id.logo_layout;
        public static final int logo_mask_image_one = R.id.logo_mask_image_one;
        public static final int logo_mask_image_two = R.id.logo_mask_image_two;
        public static final int logo_mask_title_text = R.id.logo_mask_title_text;
        public static final int logo_scroll_view = R.id.logo_scroll_view;
        public static final int name_text = R.id.name_text;
        public static final int preset_image = R.id.preset_image;
        public static final int preview_view = R.id.preview_view;
        public static final int progress_container = R.id.progress_container;
        public static final int progress_state = R.id.progress_state;
        public static final int progress_view = R.id.progress_view;
        public static final int record_first_layout = R.id.record_first_layout;
        public static final int record_first_list = R.id.record_first_list;
        public static final int record_first_text = R.id.record_first_text;
        public static final int record_item_image_four = R.id.record_item_image_four;
        public static final int record_item_image_one = R.id.record_item_image_one;
        public static final int record_item_image_three = R.id.record_item_image_three;
        public static final int record_item_image_two = R.id.record_item_image_two;
        public static final int record_item_layout = R.id.record_item_layout;
        public static final int record_layout = R.id.record_layout;
        public static final int record_second_layout = R.id.record_second_layout;
        public static final int record_second_list = R.id.record_second_list;
        public static final int record_second_text = R.id.record_second_text;
        public static final int record_title_text = R.id.record_title_text;
        public static final int record_top_layout = R.id.record_top_layout;
        public static final int refreshLayout = R.id.refreshLayout;
        public static final int rgb_text = R.id.rgb_text;
        public static final int scroll_view = R.id.scroll_view;
        public static final int seek_angle = R.id.seek_angle;
        public static final int seek_blur = R.id.seek_blur;
        public static final int seek_offset = R.id.seek_offset;
        public static final int seek_opacity = R.id.seek_opacity;
        public static final int selected_image = R.id.selected_image;
        public static final int tabShow = R.id.tabShow;
        public static final int top_bar = R.id.top_bar;
        /**
         * tvHint here is R.id.tvHint, a separate ID from id.tv_hint in the lower-case group.
         */
        public static final int tvHint = R.id.tvHint;
        public static final int tv_font = R.id.tv_font;
        public static final int tv_text = R.id.tv_text;
        public static final int value_area = R.id.value_area;
        public static final int value_text = R.id.value_text;
        public static final int value_thumb = R.id.value_thumb;
        public static final int vip_sus = R.id.vip_sus;
    }

    /**
     * Layout IDs whose field names equal their R.layout names, unlike Layouts, where some names
     * are changed.
     */
    public static final class LayoutIds {
        public static final int ht_item_anim_group = R.layout.ht_item_anim_group;
        public static final int ht_item_color_preset = R.layout.ht_item_color_preset;
        public static final int ht_layout_text_color = R.layout.ht_layout_text_color;
        public static final int ht_layout_text_color_item = R.layout.ht_layout_text_color_item;
        public static final int ht_layout_text_logo_mask = R.layout.ht_layout_text_logo_mask;
        public static final int ht_layout_text_logo_mask_item = R.layout.ht_layout_text_logo_mask_item;
        public static final int item_text_texture = R.layout.item_text_texture;
        public static final int layout_color_picker = R.layout.layout_color_picker;
        public static final int layout_shadow_static = R.layout.layout_shadow_static;
        public static final int view_home_refresh_header = R.layout.view_home_refresh_header;
    }

    /**
     * Mixed naming: animListPage and itemTextAnim are camelCase aliases of anim_list_page and
     * item_text_anim, while the two font layouts keep R's names.
     */
    public static final class Layouts {
        public static final int animListPage = R.layout.anim_list_page;
        public static final int itemTextAnim = R.layout.item_text_anim;
        public static final int item_text_font = R.layout.item_text_font;
        public static final int layout_text_font = R.layout.layout_text_font;
    }

    /**
     * String IDs where camelCase fields alias snake_case R names; for example downloadFailedTip is
     * R.string.download_failed_tip, and seqAnimLimitTip is R.string.seq_anim_limit_tip.
     */
    public static final class Strings {
        public static final int applied_to_all = R.string.applied_to_all;
        public static final int downloadFailedTip = R.string.download_failed_tip;
        public static final int downloadingTip = R.string.downloading_tip;
        public static final int font_download_failed = R.string.font_download_failed;
        public static final int maskDoneHint = R.string.mask_done_hint;
        public static final int picLabel = R.string.pic_label;
        public static final int seqAnimLimitTip = R.string.seq_anim_limit_tip;
        public static final int shapeLabel = R.string.shape_label;
        public static final int textLabel = R.string.text_label;
        /**
         * Same value as textLabel above; both names hold R.string.text_label.
         */
        public static final int text_label = R.string.text_label;
    }

    /**
     * A second string group that overlaps Strings on applied_to_all and text_label; the three
     * refresh strings appear only here.
     */
    public static final class StringIds {
        public static final int applied_to_all = R.string.applied_to_all;
        public static final int pull_down_to_refresh = R.string.pull_down_to_refresh;
        public static final int refresh_finished = R.string.refresh_finished;
        public static final int refreshing = R.string.refreshing;
        public static final int text_label = R.string.text_label;
    }

    /**
     * Each drawable here is an alias whose R name adds an ht_ prefix and may differ further. For
     * example, checkIcon is R.drawable.ht_icon_check and shapeMaskRes is R.drawable.ht_shape_mask.
     */
    public static final class Drawables {
        public static final int checkIcon = R.drawable.ht_icon_check;
        public static final int progress_fill = R.drawable.ht_progress_fill;
        public static final int shapeMaskRes = R.drawable.ht_shape_mask;
        public static final int textMaskRes = R.drawable.ht_text_mask;
    }

    /**
     * Holds the ID of R.anim.ht_loading, not an Animation object; it must be loaded through the
     * framework before use.
     */
    public static final class Anims {
        public static final int loading = R.anim.ht_loading;
    }
}
