/*
 * Edits the timeout stored in AppSettings through one numeric field. The font path and current
 * timeout are read once when the dialog is constructed. Save writes a valid value straight back to
 * the settings without any callback. An invalid value shows a toast and keeps the dialog open, and
 * cancel closes without writing.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrizo.player.App;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;

import app.resource.AppIdResources;
import app.resource.ResString;
import app.databinding.views.TimeoutBinding;
import app.settings.AppSettings;

public class TimeoutDialog extends BaseDialog implements View.OnFocusChangeListener {

    private final String fontPath;
    private final int timeout;
    AppSettings settings;

    public TimeoutDialog(Context context) {
        super(context);
        settings = App.getInstance().settings;

        fontPath = settings.getFontPath();
        // Captured here, so a change to the settings between construction and showing is not
        // reflected in the field.
        timeout = settings.getTimeout();
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_timeout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextBinder.bind(((TimeoutBinding) binding).titleView, fontPath);
        EditText timeoutInput = ((TimeoutBinding) binding).timeoutInput;
        timeoutInput.setText(String.valueOf(timeout));
        timeoutInput.setOnFocusChangeListener(this);

        ((TimeoutBinding) binding).cancelButton.setOnClickListener(this::onCancelClicked);
        ((TimeoutBinding) binding).saveButton.setOnClickListener(view -> onSaveClicked(timeoutInput, view));
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Blank or unparsable input leaves value at 0, which fails the range check below.
     */
    private void onSaveClicked(EditText timeoutInput, View view) {
        int value = 0;
        if (timeoutInput.getText() != null && timeoutInput.getText().toString().length() > 0) {
            try {
                value = Integer.parseInt(timeoutInput.getText().toString());
            } catch (Exception e) {
            }
        }
        // The accepted range is 2 to 86400 inclusive. For example, 1 shows the error toast and
        // keeps the dialog open, while 60 is stored and the dialog closes.
        if ((value < 2) || (value > 86400)) {
            Toast.makeText(getContext(), getContext().getString(ResString.error_timeout), Toast.LENGTH_LONG).show();
        } else {
            settings.setTimeout(value);
            dismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            LaunchHelper.hideKeyboard(v);
        }
    }
}
