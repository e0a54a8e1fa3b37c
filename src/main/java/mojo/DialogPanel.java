package mojo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The content of a dialog opened by Platform.showDialog: title, optional message, an input field
 * and OK / Cancel buttons. A button stores the text, dismisses the dialog and tells the listener
 * with the next frame, on the game thread.
 */
final class DialogPanel extends EventSource implements DialogHandle, View.OnClickListener {

  private final Dialog dialog;
  private final DialogRequest request;
  private EditText input;
  private Button okButton;
  private String text;

  DialogPanel(final Dialog dialog, final DialogRequest request) {
    this.dialog = dialog;
    this.request = request;
    this.text = request.text;
  }

  final View createView() {
    final Context context = dialog.getContext();
    final LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(16, 16, 16, 16);
    final TextView title = new TextView(context);
    title.setText(request.title);
    title.setTextSize(20);
    layout.addView(title);
    if (request.message != null) {
      final TextView message = new TextView(context);
      message.setText(request.message);
      layout.addView(message);
    }
    input = new EditText(context);
    input.setSingleLine(true);
    input.setText(request.text);
    layout.addView(input);
    final LinearLayout buttons = new LinearLayout(context);
    buttons.setOrientation(LinearLayout.HORIZONTAL);
    okButton = new Button(context);
    okButton.setText(android.R.string.ok);
    okButton.setOnClickListener(this);
    buttons.addView(okButton);
    final Button cancelButton = new Button(context);
    cancelButton.setText(android.R.string.cancel);
    cancelButton.setOnClickListener(this);
    buttons.addView(cancelButton);
    layout.addView(buttons);
    return layout;
  }

  /**
   * UI thread. OK gives result 0 and Cancel 1.
   */
  public final void onClick(final View view) {
    final int result = view == okButton ? 0 : 1;
    text = input.getText().toString();
    // Cleared here as well as by DismissListener, whose call may come later.
    Display.dialogShowing = false;
    dialog.dismiss();
    Platform.postRunnable(new Runnable() {
      public void run() {
        notifyListeners(result, null);
      }
    });
  }

  public final String getText() {
    return input == null || !dialog.isShowing() ? text : input.getText().toString();
  }
}
