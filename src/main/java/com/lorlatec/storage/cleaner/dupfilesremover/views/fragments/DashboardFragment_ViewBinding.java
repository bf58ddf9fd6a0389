/*
 * Binds the five category rows of DashboardFragment to its fields and clears them again.
 * ButterKnife.bind in the fragment's onCreateView creates this binding, and the fragment keeps it
 * as the Unbinder that onDestroyView calls. Each lookup fails if the id is missing from the view
 * or if that view is not a LinearLayout.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatec.storage.cleaner.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  @UiThread
  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    target.linear_scan_images = Utils.findRequiredViewAsType(source, R.id.linear_scan_images, "field 'linear_scan_images'", LinearLayout.class);
    target.linear_scan_audio = Utils.findRequiredViewAsType(source, R.id.linear_scan_audio, "field 'linear_scan_audio'", LinearLayout.class);
    target.linear_scan_video = Utils.findRequiredViewAsType(source, R.id.linear_scan_video, "field 'linear_scan_video'", LinearLayout.class);
    target.linear_scan_doc = Utils.findRequiredViewAsType(source, R.id.linear_scan_doc, "field 'linear_scan_doc'", LinearLayout.class);
    target.linear_scanall = Utils.findRequiredViewAsType(source, R.id.linear_scanall, "field 'linear_scanall'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linear_scan_images = null;
    target.linear_scan_audio = null;
    target.linear_scan_video = null;
    target.linear_scan_doc = null;
    target.linear_scanall = null;
  }
}
