/*
 * Binds the tutorial dialog layout's views to typed fields. Both inflate overloads expand the
 * layout without attaching it, add it to the parent only on request, and then pass the root to
 * bind. bind finds the close button, video view, tab container and name label by id and builds the
 * binding from them. If any of the four is absent, bind throws a NullPointerException that names
 * the first id it could not find.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.xefx.view.VideoTextureBestView;
import com.ryzenrise.xefx.R;

public final class DialogTutorialResBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final VideoTextureBestView showVideo;

  @NonNull
  public final RelativeLayout tabContent;

  @NonNull
  public final TextView tvName;

  private DialogTutorialResBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView closeButton, @NonNull VideoTextureBestView showVideo,
      @NonNull RelativeLayout tabContent, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.showVideo = showVideo;
    this.tabContent = tabContent;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialResBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialResBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the returned view is the layout root rather than the
    // parent. Attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_tutorial_res, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialResBinding bind(@NonNull View rootView) {
    // Looks up each required view; the id of the first one missing is reported.
    int id;
    // Each failed lookup breaks out while id still holds that view's id, so the message after the
    // block names the missing view.
    missingId: {
      id = R.id.btn_close;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.show_video;
      VideoTextureBestView showVideo = rootView.findViewById(id);
      if (showVideo == null) {
        break missingId;
      }

      id = R.id.tab_content;
      RelativeLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout. Any other root type fails here
      // with a ClassCastException.
      return new DialogTutorialResBinding((RelativeLayout) rootView, closeButton, showVideo,
          tabContent, tvName);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
