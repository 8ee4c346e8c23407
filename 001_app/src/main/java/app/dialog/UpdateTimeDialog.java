package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrizo.player.util.TextBinder;
import com.melrizo.player.vo.AutoUpdate;

import app.databinding.views.UpdateTimeBinding;
import app.resource.AppIdResources;
import repository.DeviceStore;

/**
 * Lets user to select the time of day of the daily auto update, as UpdateIntervalDialog does for
 * the hours of the hourly one.
 */
public class UpdateTimeDialog extends BaseDialog {
    private final DeviceStore manager;
    private final AutoUpdate autoUpdate;
    private final OnUpdateListener listener;

    public interface OnUpdateListener {
        void onUpdated(AutoUpdate autoUpdate);
    }

    public UpdateTimeDialog(Context context, DeviceStore manager, AutoUpdate autoUpdate, OnUpdateListener listener) {
        super(context);
        this.manager = manager;
        this.autoUpdate = autoUpdate;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_update_time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextBinder.bind(((UpdateTimeBinding) binding).titleView, manager.getFontPath());

        ((UpdateTimeBinding) binding).timePicker.setIs24HourView(true);
        ((UpdateTimeBinding) binding).timePicker.setHour(autoUpdate.everydayHour);
        ((UpdateTimeBinding) binding).timePicker.setMinute(autoUpdate.everydayMinute);

        ((UpdateTimeBinding) binding).presetButton.setOnClickListener(this::onPresetClicked);
        ((UpdateTimeBinding) binding).customButton.setOnClickListener(this::onCustomTimeEntered);
    }

    /**
     * Saves the AutoUpdate exactly as it was passed in.
     */
    private void onPresetClicked(View v) {
        applyAndClose();
    }

    /**
     * Writes the picked time (0-23 h, 0-59 min) into the caller's AutoUpdate before it is saved.
     */
    private void onCustomTimeEntered(View v) {
        autoUpdate.everydayHour = ((UpdateTimeBinding) binding).timePicker.getHour();
        autoUpdate.everydayMinute = ((UpdateTimeBinding) binding).timePicker.getMinute();
        applyAndClose();
    }

    private void applyAndClose() {
        manager.setAutoUpdate(autoUpdate);
        // The listener is optional.
        if (listener != null) {
            listener.onUpdated(autoUpdate);
        }
        dismiss();
    }
}
