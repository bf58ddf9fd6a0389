/*
 * Binds the scanning page's background, scanner and Stop button by id, and sends Stop clicks to
 * onStopScanningClicked. The constructor fails if a required view is missing or has the wrong
 * type. unbind nulls the fields and removes the click listener, and a second unbind throws.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlatec.storage.cleaner.R;

public class ScanningFragment_ViewBinding implements Unbinder {
  private ScanningFragment target;

  private View stopScanningView;

  @UiThread
  public ScanningFragment_ViewBinding(final ScanningFragment target, View source) {
    this.target = target;

    View view;
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    target.scanner = Utils.findRequiredViewAsType(source, R.id.scanner, "field 'scanner'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.stopScanning, "field 'stopScanning' and method 'onStopScanningClicked'");
    target.stopScanning = Utils.castView(view, R.id.stopScanning, "field 'stopScanning'", AppCompatButton.class);
    stopScanningView = view;
    // The debouncing listener ignores a further click that arrives before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStopScanningClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanningFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    target.background = null;
    target.scanner = null;
    target.stopScanning = null;

    stopScanningView.setOnClickListener(null);
    stopScanningView = null;
  }
}
