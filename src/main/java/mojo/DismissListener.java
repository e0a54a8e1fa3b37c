/*
 * Clears Display.dialogShowing when a dialog closes, undoing what Platform.showDialog sets.
 */
package mojo;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

  @Override
  public final void onDismiss(final DialogInterface dialog) {
    Display.dialogShowing = false;
  }
}
