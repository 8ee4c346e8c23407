/*
 * Collects text from an input field and hands it to TextListener when OK is pressed; cancel closes
 * without any callback. The dialog also acts as the field's focus listener and hides the soft
 * keyboard when the field loses focus. The title font path comes from the caller.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;

import app.databinding.views.TextInputBinding;

import app.resource.AppIdResources;

public class TextInputDialog
        extends BaseDialog
        implements View.OnFocusChangeListener {

    public interface TextListener {
        void onTextEntered(String text);
    }

    private final String fontPath;
    private final TextListener listener;

    public TextInputDialog(Context context, String fontPath, TextListener listener) {
        super(context);
        this.fontPath = fontPath;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_text_input;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextBinder.bind(((TextInputBinding) binding).titleView, fontPath);
        ((TextInputBinding) binding).inputField.setOnFocusChangeListener(this);
        ((TextInputBinding) binding).cancelButton.setOnClickListener(this::onCancelClick);
        ((TextInputBinding) binding).okButton.setOnClickListener(this::onOkClick);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOkClick(View view) {
        // A null Editable becomes an empty string, so the listener always receives a non-null
        // String, possibly "".
        String text = ((TextInputBinding) binding).inputField.getText() != null ?
                ((TextInputBinding) binding).inputField.getText().toString() : "";
        // With a null listener, OK just closes like cancel.
        if (listener != null) {
            listener.onTextEntered(text);
        }
        dismiss();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus hides the keyboard; gaining focus leaves the keyboard as it is.
        if (!hasFocus) {
            LaunchHelper.hideKeyboard(view);
        }
    }
}
