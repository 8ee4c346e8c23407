/*
 * Shows a titled single text field prefilled with the given text, and hands the edited text to the
 * listener when OK is pressed. Cancel closes without calling the listener. Losing focus on the
 * field hides the soft keyboard.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;

import app.resource.AppIdResources;
import app.databinding.views.TextInputBinding;

public class PrefilledTextInputDialog extends BaseDialog implements View.OnFocusChangeListener {
    private final String title;
    private final String text;
    private final OnTextListener listener;

    public interface OnTextListener {
        void onTextConfirmed(String text);
    }

    public PrefilledTextInputDialog(Context context, String title, String text, OnTextListener listener) {
        super(context);
        this.title = title;
        this.text = text;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_text_input;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextBinder.setText(((TextInputBinding) binding).titleView, title);

        ((TextInputBinding) binding).inputField.setOnFocusChangeListener(this);

        ((TextInputBinding) binding).inputField.setText(text);

        ((TextInputBinding) binding).cancelButton.setOnClickListener(this::onCancelClicked);
        ((TextInputBinding) binding).okButton.setOnClickListener(this::onOkClicked);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onOkClicked(View view) {
        // A null Editable becomes an empty string, so the listener always gets a non-null value.
        // Empty text is passed on, not rejected.
        String theText = ((TextInputBinding) binding).inputField.getText() != null ? ((TextInputBinding) binding).inputField.getText().toString() : "";
        // The listener is optional, and the dialog closes either way.
        if (listener != null) {
            listener.onTextConfirmed(theText);
        }
        dismiss();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            LaunchHelper.hideKeyboard(v);
        }
    }
}
