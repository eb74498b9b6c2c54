/*
 * Binds the activity_splash layout to its one required child, an ImageView found by id iv_splash
 * and kept as splashView. inflate creates the tree with attachToRoot false, adds it to the parent
 * only on request, and passes the root to bind. bind throws if the ImageView is absent; otherwise
 * it casts the root to RelativeLayout for getRoot.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ryzenrise.xefx.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field name differs from its id, iv_splash, so a search for one name will not find the
   * other.
   */
  @NonNull
  public final ImageView splashView;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView, @NonNull ImageView splashView) {
    this.rootView = rootView;
    this.splashView = splashView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // A missing required view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.iv_splash;
      ImageView splashView = rootView.findViewById(id);
      if (splashView == null) {
        break missingId;
      }

      return new ActivitySplashBinding((RelativeLayout) rootView, splashView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
