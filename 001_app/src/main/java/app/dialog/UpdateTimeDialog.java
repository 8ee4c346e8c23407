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
    private final UpdateIntervalDialog.OnUpdateListener listener;

    public UpdateTimeDialog(Context context, DeviceStore manager, AutoUpdate autoUpdate, UpdateIntervalDialog.OnUpdateListener listener) {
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

        ((UpdateTimeBinding) binding).saveButton.setOnClickListener(this::onSaveClicked);
    }

    /**
     * Writes the picked time (0-23 h, 0-59 min) into the caller's AutoUpdate and saves it.
     */
    private void onSaveClicked(View v) {
        autoUpdate.everydayHour = ((UpdateTimeBinding) binding).timePicker.getHour();
        autoUpdate.everydayMinute = ((UpdateTimeBinding) binding).timePicker.getMinute();
        manager.setAutoUpdate(autoUpdate);
        listener.onUpdated(autoUpdate);
        dismiss();
    }
}
