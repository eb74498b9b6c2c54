/*
 * Wraps the activity_phone_sound layout. inflate builds the view tree and always ends in bind,
 * which finds eight required child views by id and keeps them as final public fields. getRoot
 * hands back the top-level RelativeLayout. Because inflate always goes through bind, the same
 * lookup and the same failure rule apply whether the tree was inflated here or elsewhere. Once
 * built, an instance only holds references and never looks views up again.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ryzenrise.xefx.R;

public final class ActivityPhoneSoundBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final View c;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivSearchClear;

  @NonNull
  public final RelativeLayout rlEmptyPanel;

  @NonNull
  public final RecyclerView rvMusics;

  @NonNull
  public final FrameLayout titleBar;

  @NonNull
  public final TextView titleLabel;

  private ActivityPhoneSoundBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backBtn,
      @NonNull View c, @NonNull EditText etSearch, @NonNull ImageView ivSearchClear,
      @NonNull RelativeLayout rlEmptyPanel, @NonNull RecyclerView rvMusics,
      @NonNull FrameLayout titleBar, @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.c = c;
    this.etSearch = etSearch;
    this.ivSearchClear = ivSearchClear;
    this.rlEmptyPanel = rlEmptyPanel;
    this.rvMusics = rvMusics;
    this.titleBar = titleBar;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneSoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's own layout attributes get no parent to build layout params
    // from, and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot forced to false, so the returned view is the layout root that
    // bind needs, not the parent. A non-null parent still supplies layout params. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_phone_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneSoundBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // id always holds the last id tried, so a break leaves it pointing at the missing view. For
    // example, if et_search is absent, the lookups for back_btn and c succeed, then the block
    // exits and the message names et_search.
    missingId: {
      id = R.id.back_btn;
      ImageView backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.c;
      View c = rootView.findViewById(id);
      if (c == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      ImageView ivSearchClear = rootView.findViewById(id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.rl_empty_panel;
      RelativeLayout rlEmptyPanel = rootView.findViewById(id);
      if (rlEmptyPanel == null) {
        break missingId;
      }

      id = R.id.rv_musics;
      RecyclerView rvMusics = rootView.findViewById(id);
      if (rvMusics == null) {
        break missingId;
      }

      id = R.id.title_bar;
      FrameLayout titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.title_label;
      TextView titleLabel = rootView.findViewById(id);
      if (titleLabel == null) {
        break missingId;
      }

      // Reached only when all eight lookups have returned a view; the cast of the root happens
      // here, after them.
      return new ActivityPhoneSoundBinding((RelativeLayout) rootView, backBtn, c, etSearch,
          ivSearchClear, rlEmptyPanel, rvMusics, titleBar, titleLabel);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
