/*
 * Binds the activity_rate layout, whose root is a ScrollView, to seven required child views: an
 * ImageView, a LinearLayout and five TextViews. inflate creates the tree unattached, optionally
 * adds it to a parent, and then runs bind. bind checks each id in order and either throws for the
 * first absent view or builds the instance through the private constructor.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ryzenrise.xefx.R;

public final class ActivityRateBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llStar;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvOnetimePrice;

  @NonNull
  public final TextView tvRate;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvYearlyPrice;

  private ActivityRateBinding(@NonNull ScrollView rootView, @NonNull ImageView ivBack,
      @NonNull LinearLayout llStar, @NonNull TextView tvMonthlyPrice,
      @NonNull TextView tvOnetimePrice, @NonNull TextView tvRate, @NonNull TextView tvTitle,
      @NonNull TextView tvYearlyPrice) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llStar = llStar;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvOnetimePrice = tvOnetimePrice;
    this.tvRate = tvRate;
    this.tvTitle = tvTitle;
    this.tvYearlyPrice = tvYearlyPrice;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout root, not the parent, comes back for bind.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRateBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // id carries the last id tried out of the block. If tv_rate is missing, for instance, the four
    // lookups before it succeed and the exception names tv_rate.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_star;
      LinearLayout llStar = rootView.findViewById(id);
      if (llStar == null) {
        break missingId;
      }

      id = R.id.tv_monthly_price;
      TextView tvMonthlyPrice = rootView.findViewById(id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_onetime_price;
      TextView tvOnetimePrice = rootView.findViewById(id);
      if (tvOnetimePrice == null) {
        break missingId;
      }

      id = R.id.tv_rate;
      TextView tvRate = rootView.findViewById(id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_yearly_price;
      TextView tvYearlyPrice = rootView.findViewById(id);
      if (tvYearlyPrice == null) {
        break missingId;
      }

      // Argument order matches the constructor's. Five parameters are TextViews, so a swap would
      // compile yet bind the wrong views.
      return new ActivityRateBinding((ScrollView) rootView, ivBack, llStar, tvMonthlyPrice,
          tvOnetimePrice, tvRate, tvTitle, tvYearlyPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
