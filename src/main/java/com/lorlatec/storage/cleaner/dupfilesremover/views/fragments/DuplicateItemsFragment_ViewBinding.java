/*
 * Connects the fragment's annotated fields to views in the inflated layout, wires the Delete Now
 * click, and undoes both on unbind. The constructor looks up each id and fails with a message
 * naming the field if the view is missing or has the wrong type. unbind sets every bound field to
 * null and removes the click listener, so the fragment must not touch those views afterwards.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlatec.storage.cleaner.R;

public class DuplicateItemsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A second unbind call then throws IllegalStateException.
   */
  private DuplicateItemsFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View deleteNowView;

  @UiThread
  public DuplicateItemsFragment_ViewBinding(final DuplicateItemsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.deleteNow, "field 'deleteNow' and method 'onDeleteNowClicked'");
    target.deleteNow = Utils.castView(view, R.id.deleteNow, "field 'deleteNow'", LinearLayout.class);
    deleteNowView = view;
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so one burst of taps
    // opens only one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteNowClicked();
      }
    });
    target.deleteNowLayout = Utils.findRequiredViewAsType(source, R.id.deleteNowLayout, "field 'deleteNowLayout'", LinearLayout.class);
    target.deleteNowText = Utils.findRequiredViewAsType(source, R.id.deleteNowText, "field 'deleteNowText'", TextView.class);
    target.fileCountAndSize = Utils.findRequiredViewAsType(source, R.id.fileCountAndSize, "field 'fileCountAndSize'", TextView.class);
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'nativeAdContainer'", LinearLayout.class);
    target.noDuplicates = Utils.findRequiredViewAsType(source, R.id.noDuplicates, "field 'noDuplicates'", TextView.class);
    target.noDuplicatesLayout = Utils.findRequiredViewAsType(source, R.id.noDuplicatesLayout, "field 'noDuplicatesLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DuplicateItemsFragment target = this.target;
    // Guards against double unbinding, for example if onDestroyView ran twice on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteNow = null;
    target.deleteNowLayout = null;
    target.deleteNowText = null;
    target.fileCountAndSize = null;
    target.nativeAdContainer = null;
    target.noDuplicates = null;
    target.noDuplicatesLayout = null;
    target.recyclerView = null;

    deleteNowView.setOnClickListener(null);
    deleteNowView = null;
  }
}
