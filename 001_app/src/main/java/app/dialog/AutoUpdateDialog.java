/*
 * Lets the user pick an automatic-update schedule (hourly, daily or off), starting from the
 * schedule the store holds. onCreate reads the stored AutoUpdate into current and shows it. After
 * that, each radio change swaps current for a preset from AutoUpdate's factory methods and
 * refreshes both option labels. Save hands current to the listener and closes. The store is
 * written from here only when the chosen type is off. Each show method both checks a radio and
 * rewrites the two labels, so the option that is not selected always shows its preset text.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melrizo.player.util.TextBinder;
import com.melrizo.player.util.TimeFormatter;
import com.melrizo.player.vo.AutoUpdate;

import app.databinding.views.AutoUpdateDialogBinding;

import app.resource.ResIds;
import app.resource.ResString;
import app.resource.AppIdResources;

import repository.DeviceStore;

public class AutoUpdateDialog
        extends BaseDialog {

    public interface AutoUpdateListener {
        void onUpdateSelected(AutoUpdate selectedAutoUpdate);
    }

    /**
     * Supplies the title font path and the stored schedule, and receives the write on save when
     * the choice is off.
     */
    private final DeviceStore autoUpdateManager;
    private final AutoUpdateListener listener;
    /**
     * The schedule that save hands out. This class never mutates it; it only reassigns the field,
     * first from the store and then from presets.
     */
    private AutoUpdate current;

    public AutoUpdateDialog(Context context, DeviceStore autoUpdateManager,
                            AutoUpdateListener listener) {
        super(context);
        this.autoUpdateManager = autoUpdateManager;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_auto_update;
    }

    /**
     * The hourly label shows the given hour, for example 4 gives the hourly text with "4". The
     * daily label falls back to the time formatted from hour 3, minute 0.
     */
    void showHourlyOption(int hour) {
        ((AutoUpdateDialogBinding) binding).typeGroup.check(ResIds.every_hours_radio);
        ((AutoUpdateDialogBinding) binding).everyHoursText.setText(getContext().getResources().getString(ResString.auto_update_every_hours, String.valueOf(hour)));
        ((AutoUpdateDialogBinding) binding).everyDayText.setText(getContext().getResources().getString(ResString.auto_update_every_day, TimeFormatter.formatTime(3, 0)));
    }

    /**
     * The mirror of showHourlyOption. The daily label shows the given time, and the hourly label
     * falls back to the value 2.
     */
    void showDailyOption(int hour, int minute) {
        ((AutoUpdateDialogBinding) binding).typeGroup.check(ResIds.every_day_radio);
        ((AutoUpdateDialogBinding) binding).everyHoursText.setText(getContext().getResources().getString(ResString.auto_update_every_hours, String.valueOf(2)));
        ((AutoUpdateDialogBinding) binding).everyDayText.setText(getContext().getResources().getString(ResString.auto_update_every_day, TimeFormatter.formatTime(hour, minute)));
    }

    /**
     * Both labels show their preset values (2 hours, and hour 3 minute 0) before the off radio is
     * checked.
     */
    void showOffOption() {
        ((AutoUpdateDialogBinding) binding).everyHoursText.setText(getContext().getResources().getString(ResString.auto_update_every_hours, String.valueOf(2)));
        ((AutoUpdateDialogBinding) binding).everyDayText.setText(getContext().getResources().getString(ResString.auto_update_every_day, TimeFormatter.formatTime(3, 0)));
        ((AutoUpdateDialogBinding) binding).typeGroup.check(ResIds.off_radio);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextBinder.bind(((AutoUpdateDialogBinding) binding).titleText, autoUpdateManager.getFontPath());

        RadioGroup group = ((AutoUpdateDialogBinding) binding).typeGroup;

        // getAutoUpdate must return a non-null value, because its type field is read straight
        // away.
        current = autoUpdateManager.getAutoUpdate();
        // These checks run before the group listener is set, so the stored schedule is shown as it
        // is and not replaced by a preset. A type outside the three leaves no radio checked.
        if (current.type == AutoUpdate.EVERY) {
            showHourlyOption(current.everyHour);
        } else if (current.type == AutoUpdate.EVERY_DAY) {
            showDailyOption(current.everydayHour, current.everydayMinute);
        } else if (current.type == AutoUpdate.OFF) {
            showOffOption();
        }

        // The save and cancel handlers are attached here too, so no button acts until the stored
        // schedule has been shown.
        group.setOnCheckedChangeListener((radioGroup, checkId) -> onTypeChecked(radioGroup, checkId));
        ((AutoUpdateDialogBinding) binding).saveButton.setOnClickListener(view -> onSaveClick(view));
        ((AutoUpdateDialogBinding) binding).cancelButton.setOnClickListener(view -> onCancelClick(view));
    }

    // on click option item.
    void onTypeSelected(int checkId) {
        // Each branch replaces current with a fresh preset, so a stored hour or time is lost once
        // another radio is chosen. An id outside the three leaves current as it was.
        if (checkId == ResIds.every_hours_radio) { // every
            current = AutoUpdate.autoUpdateEvery();
            showHourlyOption(current.everyHour);
        } else if (checkId == ResIds.every_day_radio) {     // every day
            current = AutoUpdate.autoUpdateEveryDay();
            showDailyOption(current.everydayHour, current.everydayMinute);
        } else if (checkId == ResIds.off_radio) { // Off
            current = AutoUpdate.autoUpdateOff();
            showOffOption();
        }
    }

    private void onTypeChecked(RadioGroup group, int checkId) {
        onTypeSelected(checkId);
    }

    private void onSaveClick(View view) {
        // For hourly and daily types the dialog writes nothing itself; it only passes current to
        // the listener below.
        if (current.type == AutoUpdate.OFF) {
            autoUpdateManager.setAutoUpdate(current);
        }
        // With no listener, save still closes the dialog.
        if (listener != null) {
            listener.onUpdateSelected(current);
        }

        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }
}
