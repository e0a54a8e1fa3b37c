package mojo;

import android.app.Activity;

/**
 * The running activity, set by GameActivity.onCreate before anything else in the engine runs.
 */
public final class ActivityHolder {

  public static Activity activity;

  private ActivityHolder() {
  }
}
