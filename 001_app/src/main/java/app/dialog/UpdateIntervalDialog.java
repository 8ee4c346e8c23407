/*
 * Edits how often auto update runs, in hours, for an AutoUpdate object passed in by the caller.
 * The field is prefilled from everyHour, and RangeInputFilter limits typed values to 1 to 24. Both
 * buttons end in applyAndClose, which stores the object through DeviceStore, tells the listener
 * and dismisses. The preset button stores the object as given, while the custom button first
 * copies the typed value into everyHour.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;
import com.melrizo.player.vo.AutoUpdate;

import java.util.Objects;

import app.databinding.views.UpdateIntervalBinding;
import app.resource.AppIdResources;
import repository.DeviceStore;

/**
 * Lets user to select auto update interval
 */
public class UpdateIntervalDialog extends BaseDialog implements View.OnFocusChangeListener {
    private final DeviceStore manager;
    private final AutoUpdate autoUpdate;
    private final OnUpdateListener listener;

    public interface OnUpdateListener {
        void onUpdated(AutoUpdate autoUpdate);
    }

    /**
     * Drops any insertion that would leave the field holding a number outside the range, or text
     * that is not a number.
     */
    private static class RangeInputFilter implements InputFilter {
        private final int minValue, maxValue;

        /**
         * The bounds arrive as strings and are parsed once. Text that is not an integer throws
         * NumberFormatException from this constructor.
         */
        public RangeInputFilter(String min, String max) {
            minValue = Integer.parseInt(min);
            maxValue = Integer.parseInt(max);
        }

        /**
         * Checks c against a and b in whichever order they come, so swapped bounds still work.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Check the text as it would read after the edit
            try {
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int input = Integer.parseInt(result);
                if (isInRange(minValue, maxValue, input)) {
                    // Returning null keeps the edit as typed.
                    return null;
                }
            } catch (NumberFormatException nfe) {
            }

            // Returning an empty replacement drops the inserted characters. With bounds 1 and 24
            // and the field holding 2, typing 3 gives 23 and is kept, while typing 5 gives 25 and
            // is dropped. A deletion has no source text, so it goes through even when what remains
            // is empty or 0.
            return "";
        }
    }

    public UpdateIntervalDialog(Context context, DeviceStore manager, AutoUpdate autoUpdate, OnUpdateListener listener) {
        super(context);
        this.manager = manager;
        this.autoUpdate = autoUpdate;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_update_interval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The prefill below is set before the filter is attached, so an everyHour outside 1 to 24
        // is still shown as stored.
        TextBinder.bind(((UpdateIntervalBinding) binding).titleView, manager.getFontPath());

        ((UpdateIntervalBinding) binding).valueInput.setText(String.valueOf(autoUpdate.everyHour));
        ((UpdateIntervalBinding) binding).valueInput.setFilters(new InputFilter[]{new RangeInputFilter("1", "24")});
        ((UpdateIntervalBinding) binding).valueInput.setOnFocusChangeListener(this);

        ((UpdateIntervalBinding) binding).presetButton.setOnClickListener(this::onPresetClicked);
        ((UpdateIntervalBinding) binding).customButton.setOnClickListener(this::onCustomValueEntered);
    }

    /**
     * Ignores the field and saves autoUpdate with its current everyHour.
     */
    private void onPresetClicked(View v) {
        applyAndClose();
    }

    private void onCustomValueEntered(View v) {
        try {
            // An empty field, or the 0 that a deletion can leave, does nothing and leaves the
            // dialog open. everyHour is written into the caller's AutoUpdate object before it is
            // saved.
            String text = Objects.requireNonNull(((UpdateIntervalBinding) binding).valueInput.getText()).toString();
            if (!TextUtils.isEmpty(text) && Integer.parseInt(text) > 0) {
                autoUpdate.everyHour = Integer.parseInt(text);
                applyAndClose();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The object is saved before the listener is called, so the listener sees the stored state.
     */
    private void applyAndClose() {
        manager.setAutoUpdate(autoUpdate);
        if (listener != null) {
            listener.onUpdated(autoUpdate);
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
