/*
 * Binds the views of the activity_music layout to typed fields. inflate builds the tree from the
 * layout resource, optionally adds it to a parent, and passes the root to bind. bind looks up each
 * required view in a fixed order and either builds the binding or throws at the first missing one.
 * The root must be a RelativeLayout, since it is cast to one when the binding is constructed.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.prilaren.album.view.SmartRecyclerView;
import com.ryzenrise.xefx.R;

public final class ActivityMusicBinding implements ViewBinding {
  /**
   * Holds the root passed to bind; getRoot and getRootLayout both return it.
   */
  private final RelativeLayout rootLayout;

  public final View headerView;

  public final ImageView backButton;

  public final ImageView questionButton;

  public final View line1View;

  public final RelativeLayout importMusicLayout;

  public final RelativeLayout noFavoritesLayout;

  public final RelativeLayout topBarLayout;

  public final SmartRecyclerView categoriesRecyclerView;

  public final SmartRecyclerView musicsRecyclerView;

  public final TextView importText;

  public final TextView noFavoritesText;

  public final TextView noFavoritesTipText;

  public final TextView titleText;

  /**
   * Only bind calls this, after every lookup has passed, so none of the stored references is null.
   */
  private ActivityMusicBinding(RelativeLayout rootView, View headerView,
      ImageView backButton, ImageView questionButton, View line1View,
      RelativeLayout importMusicLayout, RelativeLayout noFavoritesLayout,
      RelativeLayout topBarLayout, SmartRecyclerView categoriesRecyclerView,
      SmartRecyclerView musicsRecyclerView, TextView importText,
      TextView noFavoritesText, TextView noFavoritesTipText,
      TextView titleText) {
    this.rootLayout = rootView;
    this.headerView = headerView;
    this.backButton = backButton;
    this.questionButton = questionButton;
    this.line1View = line1View;
    this.importMusicLayout = importMusicLayout;
    this.noFavoritesLayout = noFavoritesLayout;
    this.topBarLayout = topBarLayout;
    this.categoriesRecyclerView = categoriesRecyclerView;
    this.musicsRecyclerView = musicsRecyclerView;
    this.importText = importText;
    this.noFavoritesText = noFavoritesText;
    this.noFavoritesTipText = noFavoritesTipText;
    this.titleText = titleText;
  }

  /**
   * @return the root layout.
   */
  public RelativeLayout getRootLayout() {
    return rootLayout;
  }

  @Override
  public View getRoot() {
    return getRootLayout();
  }

  /**
   * With no parent the inflater has no container for layout params, so layout_ attributes on the
   * root element wait until the view is added somewhere.
   */
  public static ActivityMusicBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMusicBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflated root is what comes back; the parent is passed
    // only for layout params.
    View root = inflater.inflate(R.layout.activity_music, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before each lookup, so leaving the labelled block on the first null result lets the
   * exception name that exact view. Example: if rv_musics is missing, the check for rv_categories
   * passes, id becomes the rv_musics ID, and the message reports rv_musics.
   */
  public static ActivityMusicBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.c;
      View headerView = rootView.findViewById(R.id.c);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView backButton = rootView.findViewById(R.id.iv_back);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.iv_question;
      ImageView questionButton = rootView.findViewById(R.id.iv_question);
      if (questionButton == null) {
        break missingId;
      }

      // Unlike the other lookups, this ID comes from another package's R class; the check and the
      // error reporting work the same way.
      id = cn.jzvd.R.id.line1;
      View line1View = rootView.findViewById(cn.jzvd.R.id.line1);
      if (line1View == null) {
        break missingId;
      }

      id = R.id.rl_import_music;
      RelativeLayout importMusicLayout = rootView.findViewById(R.id.rl_import_music);
      if (importMusicLayout == null) {
        break missingId;
      }

      id = R.id.rl_no_favorites;
      RelativeLayout noFavoritesLayout = rootView.findViewById(R.id.rl_no_favorites);
      if (noFavoritesLayout == null) {
        break missingId;
      }

      id = R.id.rl_topbar;
      RelativeLayout topBarLayout = rootView.findViewById(R.id.rl_topbar);
      if (topBarLayout == null) {
        break missingId;
      }

      id = R.id.rv_categories;
      SmartRecyclerView categoriesRecyclerView = rootView.findViewById(R.id.rv_categories);
      if (categoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.rv_musics;
      SmartRecyclerView musicsRecyclerView = rootView.findViewById(R.id.rv_musics);
      if (musicsRecyclerView == null) {
        break missingId;
      }

      id = R.id.tv_import;
      TextView importText = rootView.findViewById(R.id.tv_import);
      if (importText == null) {
        break missingId;
      }

      id = R.id.tv_no_favorites;
      TextView noFavoritesText = rootView.findViewById(R.id.tv_no_favorites);
      if (noFavoritesText == null) {
        break missingId;
      }

      id = R.id.tv_no_favorites_tip;
      TextView noFavoritesTipText = rootView.findViewById(R.id.tv_no_favorites_tip);
      if (noFavoritesTipText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(R.id.tv_title);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; a root that is not a RelativeLayout fails here
      // with ClassCastException.
      return new ActivityMusicBinding((RelativeLayout) rootView, headerView, backButton,
          questionButton, line1View, importMusicLayout, noFavoritesLayout, topBarLayout,
          categoriesRecyclerView, musicsRecyclerView, importText, noFavoritesText, noFavoritesTipText,
          titleText);
    }
    // id still holds the ID that was not found, and getResourceName turns it into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
