/*
 * Finds HTTextFontLayout's scroll view, container, list and apply-to-all row in the inflated
 * source view and assigns them to its fields. It also routes clicks on the row to onApply2All, and
 * unbind reverses all of this.
 */
package com.prilaren.textedit.font;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.textedit.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HTTextFontLayout_ViewBinding implements Unbinder {
   private HTTextFontLayout target;
   private View viewLlApply2All;

   public HTTextFontLayout_ViewBinding(final HTTextFontLayout target, View source) {
      this.target = target;
      // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
      // another type.
      target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
      target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
      target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
      View view = Utils.findRequiredView(source, R.id.llApply2All, "field 'llApply2All' and method 'onApply2All'");
      target.llApply2All = Utils.castView(view, R.id.llApply2All, "field 'llApply2All'", LinearLayout.class);
      // Kept so that unbind can remove the click listener from this exact view.
      this.viewLlApply2All = view;
      // The debouncing listener ignores clicks that arrive before the previous one has been
      // handled.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onApply2All();
         }
      });
   }

   @Override
   public void unbind() {
      HTTextFontLayout target = this.target;
      // unbind may run only once; after the first call target is null and further calls throw.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.scrollView = null;
         target.linearLayout = null;
         target.recyclerView = null;
         target.llApply2All = null;
         // Removing the listener drops the reference to the layout that the anonymous listener
         // holds.
         this.viewLlApply2All.setOnClickListener(null);
         this.viewLlApply2All = null;
      }
   }
}
