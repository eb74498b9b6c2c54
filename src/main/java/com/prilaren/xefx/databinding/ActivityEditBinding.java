/*
 * Binds the views of the activity_edit layout to typed fields so callers reach them without
 * repeated lookups. inflate builds the view tree from the layout resource, optionally adds it to a
 * parent, and hands the root to bind. bind looks up each required view by ID in a fixed order. It
 * either passes all of them to the private constructor or throws at the first one it cannot find.
 * The root must be a RelativeLayout, and after construction the binding only holds references into
 * that tree and does no further lookups.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.prilaren.xefx.media.view.SimpleSurfaceView;
import com.prilaren.xefx.view.CircleView;
import com.prilaren.xefx.view.TouchEventDispersionView;
import com.prilaren.xefx.view.WatermarkView;
import com.prilaren.xefx.view.WrapFrameLayout;
import com.ryzenrise.xefx.R;

/**
 * Every public field is final and set once by the private constructor, and bind rejects any null
 * lookup before constructing, so no field of a built binding is null.
 */
public final class ActivityEditBinding implements ViewBinding {
  /**
   * Same object as rootLayout: bind passes the cast root for both arguments, so getRoot,
   * getRootLayout and the rootLayout field all return one view.
   */
  private final RelativeLayout rootView;

  public final CircleView bigCircle;

  public final TouchEventDispersionView dispersionTouchView;

  public final WrapFrameLayout effectOverLayer;

  public final FrameLayout overLayer;

  public final FrameLayout videoLayout;

  public final ImageView backButton;

  public final ImageView doneButton;

  public final ImageView navCameraFxIcon;

  public final ImageView navDispersionIcon;

  public final ImageView navEffectIcon;

  public final ImageView navFilterIcon;

  public final ImageView navMusicIcon;

  public final ImageView navSkyIcon;

  public final ImageView navStickerIcon;

  public final ImageView navTextIcon;

  public final ImageView navWaterIcon;

  public final ImageView playButton;

  public final LinearLayout bottomBarLayout;

  public final RelativeLayout navCameraFxLayout;

  public final RelativeLayout navDispersionLayout;

  public final RelativeLayout navEffectLayout;

  public final RelativeLayout navFilterLayout;

  public final RelativeLayout navMusicLayout;

  public final RelativeLayout navSkyLayout;

  public final RelativeLayout navStickerLayout;

  public final RelativeLayout navTextLayout;

  public final RelativeLayout navWaterFlowLayout;

  public final RelativeLayout rootLayout;

  public final HorizontalScrollView bottomBarScrollView;

  public final CircleView smallCircle;

  /**
   * These fields hold the ViewStub objects themselves, not the panels they stand for;
   * ViewStub.inflate replaces the stub in its parent, so after inflation the field still points at
   * the detached stub and the panel must be taken from inflate's return value.
   */
  public final ViewStub cameraFxPanelStub;

  public final ViewStub dispersionPanelStub;

  public final ViewStub effectPanelStub;

  public final ViewStub filterPanelStub;

  public final ViewStub framesPanelStub;

  public final ViewStub musicPanelStub;

  public final ViewStub skyPanelStub;

  public final ViewStub stickerPanelStub;

  public final ViewStub textPanelStub;

  public final ViewStub waterFlowPanelStub;

  public final SimpleSurfaceView videoSurfaceView;

  public final ImageView newDispersionTag;

  public final WatermarkView watermarkView;

  /**
   * Only bind calls this, after every lookup has passed; it stores each argument into the field of
   * the same name with no checks of its own, so argument order must match the parameter list
   * exactly.
   */
  private ActivityEditBinding(RelativeLayout rootView, CircleView bigCircle,
      TouchEventDispersionView dispersionTouchView, WrapFrameLayout effectOverLayer,
      FrameLayout overLayer, FrameLayout videoLayout, ImageView backButton, ImageView doneButton,
      ImageView navCameraFxIcon, ImageView navDispersionIcon, ImageView navEffectIcon,
      ImageView navFilterIcon, ImageView navMusicIcon, ImageView navSkyIcon,
      ImageView navStickerIcon, ImageView navTextIcon, ImageView navWaterIcon,
      ImageView playButton, LinearLayout bottomBarLayout, RelativeLayout navCameraFxLayout,
      RelativeLayout navDispersionLayout, RelativeLayout navEffectLayout,
      RelativeLayout navFilterLayout, RelativeLayout navMusicLayout, RelativeLayout navSkyLayout,
      RelativeLayout navStickerLayout, RelativeLayout navTextLayout,
      RelativeLayout navWaterFlowLayout, RelativeLayout rootLayout,
      HorizontalScrollView bottomBarScrollView, CircleView smallCircle, ViewStub cameraFxPanelStub,
      ViewStub dispersionPanelStub, ViewStub effectPanelStub, ViewStub filterPanelStub,
      ViewStub framesPanelStub, ViewStub musicPanelStub, ViewStub skyPanelStub,
      ViewStub stickerPanelStub, ViewStub textPanelStub, ViewStub waterFlowPanelStub,
      SimpleSurfaceView videoSurfaceView, ImageView newDispersionTag,
      WatermarkView watermarkView) {
    this.rootView = rootView;
    this.bigCircle = bigCircle;
    this.dispersionTouchView = dispersionTouchView;
    this.effectOverLayer = effectOverLayer;
    this.overLayer = overLayer;
    this.videoLayout = videoLayout;
    this.backButton = backButton;
    this.doneButton = doneButton;
    this.navCameraFxIcon = navCameraFxIcon;
    this.navDispersionIcon = navDispersionIcon;
    this.navEffectIcon = navEffectIcon;
    this.navFilterIcon = navFilterIcon;
    this.navMusicIcon = navMusicIcon;
    this.navSkyIcon = navSkyIcon;
    this.navStickerIcon = navStickerIcon;
    this.navTextIcon = navTextIcon;
    this.navWaterIcon = navWaterIcon;
    this.playButton = playButton;
    this.bottomBarLayout = bottomBarLayout;
    this.navCameraFxLayout = navCameraFxLayout;
    this.navDispersionLayout = navDispersionLayout;
    this.navEffectLayout = navEffectLayout;
    this.navFilterLayout = navFilterLayout;
    this.navMusicLayout = navMusicLayout;
    this.navSkyLayout = navSkyLayout;
    this.navStickerLayout = navStickerLayout;
    this.navTextLayout = navTextLayout;
    this.navWaterFlowLayout = navWaterFlowLayout;
    this.rootLayout = rootLayout;
    this.bottomBarScrollView = bottomBarScrollView;
    this.smallCircle = smallCircle;
    this.cameraFxPanelStub = cameraFxPanelStub;
    this.dispersionPanelStub = dispersionPanelStub;
    this.effectPanelStub = effectPanelStub;
    this.filterPanelStub = filterPanelStub;
    this.framesPanelStub = framesPanelStub;
    this.musicPanelStub = musicPanelStub;
    this.skyPanelStub = skyPanelStub;
    this.stickerPanelStub = stickerPanelStub;
    this.textPanelStub = textPanelStub;
    this.waterFlowPanelStub = waterFlowPanelStub;
    this.videoSurfaceView = videoSurfaceView;
    this.newDispersionTag = newDispersionTag;
    this.watermarkView = watermarkView;
  }

  /**
   * Satisfies ViewBinding by returning the RelativeLayout root typed as a plain View; callers that
   * need the layout type use getRootLayout instead.
   */
  @Override
  public View getRoot() {
    return getRootLayout();
  }

  /**
   * @return the root layout.
   */
  public RelativeLayout getRootLayout() {
    return rootView;
  }

  /**
   * Produces a detached tree: with no parent the inflater has no container to build layout params
   * from, so layout_ attributes on the root element are not applied until the view is added
   * somewhere.
   */
  public static ActivityEditBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityEditBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params; attachToRoot is
    // always false so that the inflated root, not the parent, is returned and adding happens
    // explicitly below.
    View root = inflater.inflate(R.layout.activity_edit, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id always holds the ID being checked, so on the first null lookup the labelled block is left
   * and the exception below names exactly that view. Example: if iv_play is absent, every check
   * through iv_nav_water passes, id is set to the iv_play ID, the lookup returns null, and the
   * message carries the resource name of iv_play.
   */
  public static ActivityEditBinding bind(View rootView) {
    int id;
    // Breaking out of this block skips the return and falls through to the exception, so the
    // constructor call at its end is the only way to return a binding.
    missingId: {
      id = R.id.bigCircle;
      // findViewById searches rootView and all its descendants, so the order of these checks, not
      // the position in the tree, decides which missing view gets reported.
      CircleView bigCircle = rootView.findViewById(R.id.bigCircle);
      if (bigCircle == null) {
        break missingId;
      }

      id = R.id.dispersionTouchView;
      TouchEventDispersionView dispersionTouchView = rootView.findViewById(R.id.dispersionTouchView);
      if (dispersionTouchView == null) {
        break missingId;
      }

      id = R.id.fl_effect_over_layer;
      WrapFrameLayout effectOverLayer = rootView.findViewById(R.id.fl_effect_over_layer);
      if (effectOverLayer == null) {
        break missingId;
      }

      id = R.id.fl_over_layer;
      FrameLayout overLayer = rootView.findViewById(R.id.fl_over_layer);
      if (overLayer == null) {
        break missingId;
      }

      id = R.id.fl_video;
      FrameLayout videoLayout = rootView.findViewById(R.id.fl_video);
      if (videoLayout == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView backButton = rootView.findViewById(R.id.iv_back);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.iv_done;
      ImageView doneButton = rootView.findViewById(R.id.iv_done);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.iv_nav_camera_fx;
      ImageView navCameraFxIcon = rootView.findViewById(R.id.iv_nav_camera_fx);
      if (navCameraFxIcon == null) {
        break missingId;
      }

      id = R.id.iv_nav_dispersion;
      ImageView navDispersionIcon = rootView.findViewById(R.id.iv_nav_dispersion);
      if (navDispersionIcon == null) {
        break missingId;
      }

      id = R.id.iv_nav_effect;
      ImageView navEffectIcon = rootView.findViewById(R.id.iv_nav_effect);
      if (navEffectIcon == null) {
        break missingId;
      }

      id = R.id.iv_nav_filter;
      ImageView navFilterIcon = rootView.findViewById(R.id.iv_nav_filter);
      if (navFilterIcon == null) {
        break missingId;
      }

      id = R.id.iv_nav_music;
      ImageView navMusicIcon = rootView.findViewById(R.id.iv_nav_music);
      if (navMusicIcon == null) {
        break missingId;
      }

      id = R.id.iv_nav_sky;
      ImageView navSkyIcon = rootView.findViewById(R.id.iv_nav_sky);
      if (navSkyIcon == null) {
        break missingId;
      }

      id = R.id.iv_nav_sticker;
      ImageView navStickerIcon = rootView.findViewById(R.id.iv_nav_sticker);
      if (navStickerIcon == null) {
        break missingId;
      }

      id = R.id.iv_nav_text;
      ImageView navTextIcon = rootView.findViewById(R.id.iv_nav_text);
      if (navTextIcon == null) {
        break missingId;
      }

      id = R.id.iv_nav_water;
      ImageView navWaterIcon = rootView.findViewById(R.id.iv_nav_water);
      if (navWaterIcon == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView playButton = rootView.findViewById(R.id.iv_play);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.ll_bottom_bar;
      LinearLayout bottomBarLayout = rootView.findViewById(R.id.ll_bottom_bar);
      if (bottomBarLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_camera_fx;
      RelativeLayout navCameraFxLayout = rootView.findViewById(R.id.rl_nav_camera_fx);
      if (navCameraFxLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_dispersion;
      RelativeLayout navDispersionLayout = rootView.findViewById(R.id.rl_nav_dispersion);
      if (navDispersionLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_effect;
      RelativeLayout navEffectLayout = rootView.findViewById(R.id.rl_nav_effect);
      if (navEffectLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_filter;
      RelativeLayout navFilterLayout = rootView.findViewById(R.id.rl_nav_filter);
      if (navFilterLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_music;
      RelativeLayout navMusicLayout = rootView.findViewById(R.id.rl_nav_music);
      if (navMusicLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_sky;
      RelativeLayout navSkyLayout = rootView.findViewById(R.id.rl_nav_sky);
      if (navSkyLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_sticker;
      RelativeLayout navStickerLayout = rootView.findViewById(R.id.rl_nav_sticker);
      if (navStickerLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_text;
      RelativeLayout navTextLayout = rootView.findViewById(R.id.rl_nav_text);
      if (navTextLayout == null) {
        break missingId;
      }

      id = R.id.rl_nav_water_flow;
      RelativeLayout navWaterFlowLayout = rootView.findViewById(R.id.rl_nav_water_flow);
      if (navWaterFlowLayout == null) {
        break missingId;
      }

      // This cast has no ID check and does not update id: a root that is not a RelativeLayout
      // fails here with ClassCastException instead of the missing-view exception.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.scv_bottom_bar;
      HorizontalScrollView bottomBarScrollView = rootView.findViewById(R.id.scv_bottom_bar);
      if (bottomBarScrollView == null) {
        break missingId;
      }

      id = R.id.smallCircle;
      CircleView smallCircle = rootView.findViewById(R.id.smallCircle);
      if (smallCircle == null) {
        break missingId;
      }

      // Stubs are checked like any other view. Once a stub has been inflated it is gone from the
      // tree, so binding the same root a second time can stop at that stub's check.
      id = R.id.stub_camera_fx_panel;
      ViewStub cameraFxPanelStub = rootView.findViewById(R.id.stub_camera_fx_panel);
      if (cameraFxPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_dispersion_panel;
      ViewStub dispersionPanelStub = rootView.findViewById(R.id.stub_dispersion_panel);
      if (dispersionPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_effect_panel;
      ViewStub effectPanelStub = rootView.findViewById(R.id.stub_effect_panel);
      if (effectPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_filter_panel;
      ViewStub filterPanelStub = rootView.findViewById(R.id.stub_filter_panel);
      if (filterPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_frames_panel;
      ViewStub framesPanelStub = rootView.findViewById(R.id.stub_frames_panel);
      if (framesPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_music_panel;
      ViewStub musicPanelStub = rootView.findViewById(R.id.stub_music_panel);
      if (musicPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_sky_panel;
      ViewStub skyPanelStub = rootView.findViewById(R.id.stub_sky_panel);
      if (skyPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_sticker_panel;
      ViewStub stickerPanelStub = rootView.findViewById(R.id.stub_sticker_panel);
      if (stickerPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_text_panel;
      ViewStub textPanelStub = rootView.findViewById(R.id.stub_text_panel);
      if (textPanelStub == null) {
        break missingId;
      }

      id = R.id.stub_water_flow_panel;
      ViewStub waterFlowPanelStub = rootView.findViewById(R.id.stub_water_flow_panel);
      if (waterFlowPanelStub == null) {
        break missingId;
      }

      id = R.id.sv_video;
      SimpleSurfaceView videoSurfaceView = rootView.findViewById(R.id.sv_video);
      if (videoSurfaceView == null) {
        break missingId;
      }

      id = R.id.tag_new_dispersion;
      ImageView newDispersionTag = rootView.findViewById(R.id.tag_new_dispersion);
      if (newDispersionTag == null) {
        break missingId;
      }

      id = R.id.view_watermark;
      WatermarkView watermarkView = rootView.findViewById(R.id.view_watermark);
      if (watermarkView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again here and also passed as
      // rootLayout, which makes both fields refer to the same view.
      return new ActivityEditBinding((RelativeLayout) rootView, bigCircle, dispersionTouchView,
          effectOverLayer, overLayer, videoLayout, backButton, doneButton, navCameraFxIcon,
          navDispersionIcon, navEffectIcon, navFilterIcon, navMusicIcon, navSkyIcon,
          navStickerIcon, navTextIcon, navWaterIcon, playButton, bottomBarLayout,
          navCameraFxLayout, navDispersionLayout, navEffectLayout, navFilterLayout, navMusicLayout,
          navSkyLayout, navStickerLayout, navTextLayout, navWaterFlowLayout, rootLayout,
          bottomBarScrollView, smallCircle, cameraFxPanelStub, dispersionPanelStub,
          effectPanelStub, filterPanelStub, framesPanelStub, musicPanelStub, skyPanelStub,
          stickerPanelStub, textPanelStub, waterFlowPanelStub, videoSurfaceView, newDispersionTag,
          watermarkView);
    }
    // id still holds the ID whose lookup failed; getResourceName turns it into a
    // package:type/entry string so the message names the view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as NullPointerException at bind time, so a layout that lacks a
    // required view surfaces here rather than as a null field used later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
