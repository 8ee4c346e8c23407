/*
 * Shows a yes/no prompt with a title and button texts supplied by the caller, and reports the
 * choice through ConfirmListener. The header font comes from the app-wide settings, not from a
 * constructor argument. Each button closes the dialog and then calls its listener method.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrizo.player.App;
import com.melrizo.player.util.TextBinder;

import app.databinding.views.ConfirmDialogBinding;

import app.resource.AppIdResources;

import app.settings.AppSettings;

public class ConfirmDialog
        extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private final String title, positiveText, negativeText;
    private final ConfirmListener listener;

    public ConfirmDialog(Context context, String title, String positiveText, String negativeText,
                         ConfirmListener listener) {
        super(context);
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_confirm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are read from the App singleton, so App must already hold its settings when
        // onCreate runs.
        AppSettings settings = App.getInstance().settings;
        TextBinder.bind(
                ((ConfirmDialogBinding) binding).headerText, settings.getFontPath());

        ((ConfirmDialogBinding) binding).titleText.setText(title);
        ((ConfirmDialogBinding) binding).positiveButton.setText(positiveText);
        ((ConfirmDialogBinding) binding).positiveButton.setOnClickListener(this::onPositiveClick);
        ((ConfirmDialogBinding) binding).negativeButton.setText(negativeText);
        ((ConfirmDialogBinding) binding).negativeButton.setOnClickListener(this::onNegativeClick);
    }

    private void onPositiveClick(View view) {
        // The dialog is dismissed before the callback runs, so the listener acts after this dialog
        // has been asked to close.
        dismiss();
        // With a null listener, both buttons simply close the dialog.
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onNegativeClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
