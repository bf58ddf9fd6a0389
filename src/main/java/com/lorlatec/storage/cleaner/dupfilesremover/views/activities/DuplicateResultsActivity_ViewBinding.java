/*
 * Finds the toolbar and its title text view in a layout and stores them in a
 * DuplicateResultsActivity's fields, then clears those fields again on unbind.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatec.storage.cleaner.R;

public class DuplicateResultsActivity_ViewBinding implements Unbinder {
  private DuplicateResultsActivity target;

  @UiThread
  public DuplicateResultsActivity_ViewBinding(DuplicateResultsActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DuplicateResultsActivity_ViewBinding(DuplicateResultsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarText = Utils.findRequiredViewAsType(source, R.id.toolbarText, "field 'toolbarText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DuplicateResultsActivity target = this.target;
    // Only the first unbind succeeds; a second call throws because the first one set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarText = null;
  }
}
