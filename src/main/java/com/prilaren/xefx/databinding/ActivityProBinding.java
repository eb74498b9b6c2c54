/*
 * Binds the activity_pro layout: a RelativeLayout root holding twenty-three required child views,
 * among them an ImageView, LinearLayouts, TextViews, a ScrollView, a VideoView and a
 * SmartRecyclerView. inflate creates the tree detached, optionally adds it to a parent, and then
 * calls bind. bind finds each child by id and throws at the first absent one. Otherwise it passes
 * all of them to the private constructor. The instance then just exposes those references as final
 * fields, plus the root through getRoot, and holds no other state.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.album.view.SmartRecyclerView;
import com.ryzenrise.xefx.R;

public final class ActivityProBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivClose;

  /**
   * Looked up by R.id.ll_ad_video; its name does not follow its id the way the other fields do.
   */
  @NonNull
  public final LinearLayout adVideoLayout;

  @NonNull
  public final LinearLayout llC1;

  @NonNull
  public final LinearLayout llC2;

  @NonNull
  public final LinearLayout llC3;

  @NonNull
  public final LinearLayout llC4;

  @NonNull
  public final LinearLayout llMonthly;

  @NonNull
  public final LinearLayout llOneTime;

  /**
   * Typed RelativeLayout, unlike llMonthly and llOneTime. The view found by ll_yearly must
   * therefore be a RelativeLayout or a subclass, or the generic findViewById assignment in bind
   * throws a ClassCastException.
   */
  @NonNull
  public final RelativeLayout llYearly;

  /**
   * Typed as SmartRecyclerView from the com.prilaren.album.view package, so the view with id
   * rv_images must be that class or a subclass of it.
   */
  @NonNull
  public final SmartRecyclerView rvImages;

  @NonNull
  public final TextView tvMonthlyTip;

  @NonNull
  public final TextView tvMonthlyTitle;

  @NonNull
  public final TextView tvOnetimeTip;

  @NonNull
  public final TextView tvOnetimeTitle;

  @NonNull
  public final TextView tvPrivilegeAnimation;

  @NonNull
  public final TextView tvPrivilegeEffects;

  @NonNull
  public final TextView tvPrivilegeMusic;

  @NonNull
  public final TextView tvPrivilegeSky;

  @NonNull
  public final TextView tvPrivilegeSticker;

  @NonNull
  public final TextView tvYearlyTip;

  @NonNull
  public final TextView tvYearlyTitle;

  @NonNull
  public final ScrollView viewScroller;

  @NonNull
  public final VideoView viewVideo;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The argument order must match the call in bind exactly, because many parameters share a type
   * and a swap would still compile.
   */
  private ActivityProBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivClose,
      @NonNull LinearLayout adVideoLayout, @NonNull LinearLayout llC1, @NonNull LinearLayout llC2,
      @NonNull LinearLayout llC3, @NonNull LinearLayout llC4, @NonNull LinearLayout llMonthly,
      @NonNull LinearLayout llOneTime, @NonNull RelativeLayout llYearly,
      @NonNull SmartRecyclerView rvImages, @NonNull TextView tvMonthlyTip,
      @NonNull TextView tvMonthlyTitle, @NonNull TextView tvOnetimeTip,
      @NonNull TextView tvOnetimeTitle, @NonNull TextView tvPrivilegeAnimation,
      @NonNull TextView tvPrivilegeEffects, @NonNull TextView tvPrivilegeMusic,
      @NonNull TextView tvPrivilegeSky, @NonNull TextView tvPrivilegeSticker,
      @NonNull TextView tvYearlyTip, @NonNull TextView tvYearlyTitle,
      @NonNull ScrollView viewScroller, @NonNull VideoView viewVideo) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.adVideoLayout = adVideoLayout;
    this.llC1 = llC1;
    this.llC2 = llC2;
    this.llC3 = llC3;
    this.llC4 = llC4;
    this.llMonthly = llMonthly;
    this.llOneTime = llOneTime;
    this.llYearly = llYearly;
    this.rvImages = rvImages;
    this.tvMonthlyTip = tvMonthlyTip;
    this.tvMonthlyTitle = tvMonthlyTitle;
    this.tvOnetimeTip = tvOnetimeTip;
    this.tvOnetimeTitle = tvOnetimeTitle;
    this.tvPrivilegeAnimation = tvPrivilegeAnimation;
    this.tvPrivilegeEffects = tvPrivilegeEffects;
    this.tvPrivilegeMusic = tvPrivilegeMusic;
    this.tvPrivilegeSky = tvPrivilegeSky;
    this.tvPrivilegeSticker = tvPrivilegeSticker;
    this.tvYearlyTip = tvYearlyTip;
    this.tvYearlyTitle = tvYearlyTitle;
    this.viewScroller = viewScroller;
    this.viewVideo = viewVideo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the returned view is the layout root, which bind needs. A
    // given parent still supplies layout params. When attachToParent is true the parent is
    // required, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_pro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path,
    // with id keeping the value it had at that lookup. If, for example, ll_monthly is absent, the
    // six lookups before it succeed and the exception names ll_monthly.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_ad_video;
      LinearLayout adVideoLayout = rootView.findViewById(id);
      if (adVideoLayout == null) {
        break missingId;
      }

      id = R.id.ll_c1;
      LinearLayout llC1 = rootView.findViewById(id);
      if (llC1 == null) {
        break missingId;
      }

      id = R.id.ll_c2;
      LinearLayout llC2 = rootView.findViewById(id);
      if (llC2 == null) {
        break missingId;
      }

      id = R.id.ll_c3;
      LinearLayout llC3 = rootView.findViewById(id);
      if (llC3 == null) {
        break missingId;
      }

      id = R.id.ll_c4;
      LinearLayout llC4 = rootView.findViewById(id);
      if (llC4 == null) {
        break missingId;
      }

      id = R.id.ll_monthly;
      LinearLayout llMonthly = rootView.findViewById(id);
      if (llMonthly == null) {
        break missingId;
      }

      id = R.id.ll_one_time;
      LinearLayout llOneTime = rootView.findViewById(id);
      if (llOneTime == null) {
        break missingId;
      }

      id = R.id.ll_yearly;
      RelativeLayout llYearly = rootView.findViewById(id);
      if (llYearly == null) {
        break missingId;
      }

      id = R.id.rv_images;
      // A view with this id that is not a SmartRecyclerView makes findViewById's generic cast fail
      // here with a ClassCastException, rather than the missing-view exception.
      SmartRecyclerView rvImages = rootView.findViewById(id);
      if (rvImages == null) {
        break missingId;
      }

      id = R.id.tv_monthly_tip;
      TextView tvMonthlyTip = rootView.findViewById(id);
      if (tvMonthlyTip == null) {
        break missingId;
      }

      id = R.id.tv_monthly_title;
      TextView tvMonthlyTitle = rootView.findViewById(id);
      if (tvMonthlyTitle == null) {
        break missingId;
      }

      id = R.id.tv_onetime_tip;
      TextView tvOnetimeTip = rootView.findViewById(id);
      if (tvOnetimeTip == null) {
        break missingId;
      }

      id = R.id.tv_onetime_title;
      TextView tvOnetimeTitle = rootView.findViewById(id);
      if (tvOnetimeTitle == null) {
        break missingId;
      }

      id = R.id.tv_privilege_animation;
      TextView tvPrivilegeAnimation = rootView.findViewById(id);
      if (tvPrivilegeAnimation == null) {
        break missingId;
      }

      id = R.id.tv_privilege_effects;
      TextView tvPrivilegeEffects = rootView.findViewById(id);
      if (tvPrivilegeEffects == null) {
        break missingId;
      }

      id = R.id.tv_privilege_music;
      TextView tvPrivilegeMusic = rootView.findViewById(id);
      if (tvPrivilegeMusic == null) {
        break missingId;
      }

      id = R.id.tv_privilege_sky;
      TextView tvPrivilegeSky = rootView.findViewById(id);
      if (tvPrivilegeSky == null) {
        break missingId;
      }

      id = R.id.tv_privilege_sticker;
      TextView tvPrivilegeSticker = rootView.findViewById(id);
      if (tvPrivilegeSticker == null) {
        break missingId;
      }

      id = R.id.tv_yearly_tip;
      TextView tvYearlyTip = rootView.findViewById(id);
      if (tvYearlyTip == null) {
        break missingId;
      }

      id = R.id.tv_yearly_title;
      TextView tvYearlyTitle = rootView.findViewById(id);
      if (tvYearlyTitle == null) {
        break missingId;
      }

      id = R.id.view_scroller;
      ScrollView viewScroller = rootView.findViewById(id);
      if (viewScroller == null) {
        break missingId;
      }

      id = R.id.view_video;
      VideoView viewVideo = rootView.findViewById(id);
      if (viewVideo == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups returned a view; the root cast happens here,
      // last.
      return new ActivityProBinding((RelativeLayout) rootView, ivClose, adVideoLayout, llC1,
          llC2, llC3, llC4, llMonthly, llOneTime, llYearly, rvImages, tvMonthlyTip,
          tvMonthlyTitle, tvOnetimeTip, tvOnetimeTitle, tvPrivilegeAnimation, tvPrivilegeEffects,
          tvPrivilegeMusic, tvPrivilegeSky, tvPrivilegeSticker, tvYearlyTip, tvYearlyTitle,
          viewScroller, viewVideo);
    }
    // getResourceName gives the package:type/name string for id; it throws
    // Resources.NotFoundException if the id itself is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
