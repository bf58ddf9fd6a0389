/*
 * Application subclass that installs MultiDex as soon as its base context is attached.
 */
package com.lorlatec.storage.cleaner.activities;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MultiDexApp extends Application {
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }
}
