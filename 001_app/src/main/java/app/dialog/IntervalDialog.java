/*
 * Shows a titled dialog with two numeric fields prefilled from the constructor values, and reports
 * the pair back through OnIntervalListener. The save button parses both fields, checks each
 * against its own range, and then either shows every failed check in one long toast or passes the
 * values to onValuesSelected and closes. The confirm button skips validation, calls onConfirmed
 * and closes. Losing focus on either field hides the soft keyboard.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;

import app.resource.AppIdResources;
import app.resource.ResString;
import app.databinding.views.DurationBinding;

public class IntervalDialog extends BaseDialog implements View.OnFocusChangeListener {
    private final String title;
    private final OnIntervalListener listener;
    private final int firstValue, secondValue;

    public interface OnIntervalListener {
        void onValuesSelected(int refreshInterval, int refreshDuration);
        void onConfirmed();
    }

    public IntervalDialog(Context context, String title, int pageValue, int durValue, OnIntervalListener listener) {
        super(context);
        this.title = title;
        this.listener = listener;
        firstValue = pageValue;
        secondValue = durValue;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_duration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextBinder.setText(((DurationBinding) binding).titleView, title);

        ((DurationBinding) binding).firstInput.setText(String.valueOf(firstValue));
        ((DurationBinding) binding).secondInput.setText(String.valueOf(secondValue));
        ((DurationBinding) binding).firstInput.setOnFocusChangeListener(this);
        ((DurationBinding) binding).secondInput.setOnFocusChangeListener(this);

        ((DurationBinding) binding).confirmButton.setOnClickListener(this::onConfirmClicked);
        ((DurationBinding) binding).saveButton.setOnClickListener(this::onSaveClicked);
    }

    /**
     * Closes even when no listener was given, and the field values are not read here.
     */
    private void onConfirmClicked(View view) {
        if (listener != null) {
            listener.onConfirmed();
        }
        dismiss();
    }

    /**
     * Blank or unparsable text leaves the value at 0. That is below both minimums, so it is
     * reported as an error rather than passed on.
     */
    private void onSaveClicked(View view) {
        int page = 0;
        int duration = 0;
        StringBuilder errors = new StringBuilder();
        if (((DurationBinding) binding).firstInput.getText() != null && ((DurationBinding) binding).firstInput.getText().toString().length() > 0) {
            try {
                page = Integer.parseInt(((DurationBinding) binding).firstInput.getText().toString());
            } catch (Exception e) {
            }
        }
        // The first value must lie in 4 to 86400 inclusive.
        if ((page < 4) || (page > 86400)) {
            errors.append(getContext().getResources().getString(ResString.error_refresh_interval));
        }
        if (((DurationBinding) binding).secondInput.getText() != null && ((DurationBinding) binding).secondInput.getText().toString().length() > 0) {
            try {
                duration = Integer.parseInt(((DurationBinding) binding).secondInput.getText().toString());
            } catch (Exception e) {
            }
        }
        // The second value must lie in 30 to 86400. For example, entering 3 and 20 fails both
        // checks, so the toast shows both messages on separate lines and the listener is not
        // called.
        if ((duration < 30) || (duration > 86400)) {
            // The newline is added only when a first message is already present.
            if (errors.length() > 0) errors.append("\n");
            errors.append(getContext().getResources().getString(ResString.error_refresh_duration));
        }

        if (errors.toString().length() > 0) {
            Toast.makeText(getContext(), errors.toString(), Toast.LENGTH_LONG).show();
        } else {
            if (listener != null) {
                listener.onValuesSelected(page, duration);
            }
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
