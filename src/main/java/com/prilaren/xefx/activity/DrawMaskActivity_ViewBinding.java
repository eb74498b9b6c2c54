/*
 * Binds seven views in the activity's root view to DrawMaskActivity.onClick, and unbind undoes it.
 * The constructor looks up each id with findRequiredView, which throws if the view is absent, and
 * keeps each view so unbind can clear it later. After unbind the views no longer call into the
 * activity.
 */
package com.prilaren.xefx.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.xefx.R;

public class DrawMaskActivity_ViewBinding implements Unbinder {
  private DrawMaskActivity activity;

  private View tutorialBtn;

  private View backBtn;

  private View doneBtn;

  private View redoBtn;

  private View undoBtn;

  private View brushBtn;

  private View restoreBtn;

  /**
   * The same listener pattern repeats for each id; every click goes to the single onClick, which
   * switches on the view's id.
   */
  public DrawMaskActivity_ViewBinding(DrawMaskActivity activity, View rootView) {
    this.activity = activity;
    View view;
    view = Utils.findRequiredView(rootView, R.id.ivTutorial, "method 'onClick'");
    tutorialBtn = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap on done or undo runs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(rootView, R.id.backBtn, "method 'onClick'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(rootView, R.id.doneBtn, "method 'onClick'");
    doneBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(rootView, R.id.ivRedo, "method 'onClick'");
    redoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(rootView, R.id.ivUndo, "method 'onClick'");
    undoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(rootView, R.id.brushBtn, "method 'onClick'");
    brushBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(rootView, R.id.restoreBtn, "method 'onClick'");
    restoreBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The activity reference is cleared first, so a second unbind fails here.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    activity = null;

    // Removing each listener and dropping each reference stops clicks from reaching an activity
    // that is being torn down.
    tutorialBtn.setOnClickListener(null);
    tutorialBtn = null;
    backBtn.setOnClickListener(null);
    backBtn = null;
    doneBtn.setOnClickListener(null);
    doneBtn = null;
    redoBtn.setOnClickListener(null);
    redoBtn = null;
    undoBtn.setOnClickListener(null);
    undoBtn = null;
    brushBtn.setOnClickListener(null);
    brushBtn = null;
    restoreBtn.setOnClickListener(null);
    restoreBtn = null;
  }
}
