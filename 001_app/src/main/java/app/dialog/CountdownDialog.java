/*
 * Shows a two-button prompt whose confirm button carries a seconds counter. The caller drives the
 * counter through updateCountdown; the dialog runs no timer of its own. skippable picks the
 * OK/SKIP wording starting at 15s with a fixed prompt, or the NO/YES wording starting at 45s with
 * a prompt from string resources. Either button calls the listener and then closes.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrizo.player.util.TextBinder;

import app.databinding.views.CountdownDialogBinding;

import app.resource.AppIdResources;
import app.resource.ResString;

public class CountdownDialog extends BaseDialog {
    /**
     * Kept only to read the countdown prompt string in onCreate.
     */
    private Context context;
    /**
     * Called without a null check, so it must be non-null before any button is clicked.
     */
    private CountdownListener listener;
    private boolean skippable;
    private String message;

    public interface CountdownListener {
        void onDecline();

        void onAccept();
    }

    public CountdownDialog(Context context, boolean skippable, CountdownListener listener, String message) {
        super(context);
        this.skippable = skippable;
        this.listener = listener;
        this.context = context;
        this.message = message;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_countdown;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller's message goes into the title; the prompt line below is chosen by skippable.
        TextBinder.setText(((CountdownDialogBinding) binding).titleText, message);

        // Both branches put focus on the confirm button, so it holds focus when the dialog opens.
        if (skippable) {
            ((CountdownDialogBinding) binding).dismissButton.setText("OK");
            ((CountdownDialogBinding) binding).confirmButton.setText("SKIP (15s)");
            ((CountdownDialogBinding) binding).promptText.setText("Learn how to get started ?");
            ((CountdownDialogBinding) binding).confirmButton.requestFocus();
            ((CountdownDialogBinding) binding).confirmButton.setFocusableInTouchMode(true);
        } else {
            ((CountdownDialogBinding) binding).dismissButton.setText("NO");
            ((CountdownDialogBinding) binding).confirmButton.setText("YES (45s)");
            ((CountdownDialogBinding) binding).promptText.setText(context.getString(ResString.countdown_message));
            ((CountdownDialogBinding) binding).confirmButton.requestFocus();
            ((CountdownDialogBinding) binding).confirmButton.setFocusableInTouchMode(true);
        }

        ((CountdownDialogBinding) binding).dismissButton.setOnClickListener(this::onDismissClick);
        ((CountdownDialogBinding) binding).confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onDismissClick(View view) {
        // The listener runs before dismiss, so it sees the dialog still showing.
        listener.onDecline();
        dismiss();
    }

    private void onConfirmClick(View view) {
        listener.onAccept();
        dismiss();
    }

    /**
     * Works on the views bound in onCreate, so call it only after the dialog is created. Only the
     * confirm label changes: 12 on a skippable dialog gives "SKIP (12s)", otherwise "YES (12s)".
     * What happens at zero is up to the caller.
     */
    public void updateCountdown(int secondsRemaining) {
        if (skippable) {
            ((CountdownDialogBinding) binding).confirmButton.setText("SKIP (" + secondsRemaining + "s)");
        } else {
            ((CountdownDialogBinding) binding).confirmButton.setText("YES (" + secondsRemaining + "s)");
        }
    }
}
