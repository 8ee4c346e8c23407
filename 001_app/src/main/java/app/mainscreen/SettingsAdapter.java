/*
 * Turns the drawer's row list into list-view rows: each position maps to an id in items and to the
 * title at the same index of titles, and getView fills a value line from getValue and a switch
 * from getSwitchState. Seven switch states are cached fields, loaded by readSettings at
 * construction and on refresh, and changed by setters that also redraw. The other states are read
 * from AppSettings, DeviceStore, the camera controller or the option source on each draw. Lockdown
 * disables and dims the exit row and no other.
 */
package app.mainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.bgmusic.overlay.Option;
import app.bgmusic.overlay.OptionSource;
import app.camera.CameraController;
import app.resource.AppIdResources;
import app.resource.ResIds;
import app.resource.ResString;
import app.resource.StringArrayIds;
import app.settings.AppSettings;

import com.melrizo.player.util.TimeFormatter;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;

import repository.DeviceStore;

/**
 * The settings drawer's rows. Each row's item id is its ResIds.menu* id (MainActivity matches on
 * it); on/off settings show their state in the row's itemSwitch (the camera row: whether the
 * preview runs, and which camera). The states that MainActivity
 * changes through a setter are kept here and re-read from the settings by refresh().
 */
public class SettingsAdapter extends BaseAdapter {
    /** The rows in drawer order; their titles are the settingsMenu string array, same order. */
    private final int[] items = {
            ResIds.menuRefreshDevice, ResIds.menuCheckUpdate, ResIds.menuAutoUpdate, ResIds.menuIntervals,
            ResIds.menuServerSettings, ResIds.menuSyncMode, ResIds.menuModeSelect, ResIds.menuStandalone,
            ResIds.menuRotation, ResIds.menuShowClock, ResIds.menuShowStatusBar, ResIds.menuShowInfo,
            ResIds.menuVideoSettings, ResIds.menuTextureView, ResIds.menuMuteAudio, ResIds.menuTimeout,
            ResIds.menuOptions, ResIds.menuCamera, ResIds.menuAutoStart, ResIds.menuKeepScreenOn,
            ResIds.menuPowerOnSchedule, ResIds.menuWatchdog, ResIds.menuSaveMode, ResIds.menuSerialPort,
            ResIds.menuStorage, ResIds.menuTroubleshoot, ResIds.menuSendLogs, ResIds.menuClearCache,
            ResIds.menuDebug, ResIds.menuTestCrash, ResIds.menuExit};

    private final Context context;
    private final AppSettings settings;
    /**
     * Supplies the AutoUpdate whose type and times become the auto-update row's value line.
     */
    private final DeviceStore autoUpdateManager;
    private final CameraController cameraController;
    /**
     * Its selected option's name is the options row's value line.
     */
    private final OptionSource optionList;
    /**
     * Indexed in step with items, so it needs at least as many entries as items; getView and
     * getItem read it by position.
     */
    private final String[] titles;

    /**
     * Not loaded by readSettings, so it stays false until setLockdown, and refresh leaves it as it
     * is.
     */
    private boolean lockdown;
    private boolean standalone;
    private boolean keepScreenOn;
    private boolean debugMode;
    private boolean watchdogEnabled;
    private boolean saveMode;
    private boolean showInfo;
    private boolean frontCamera;
    /**
     * Null until setDevice; while null the refresh row has no value line.
     */
    private Device device;

    public SettingsAdapter(Context context, AppSettings settings, DeviceStore autoUpdateManager,
            CameraController cameraController, OptionSource optionList) {
        this.context = context;
        this.settings = settings;
        this.autoUpdateManager = autoUpdateManager;
        this.cameraController = cameraController;
        this.optionList = optionList;
        this.titles = context.getResources().getStringArray(StringArrayIds.settingsMenu);
        // Loads the cached states before any row is drawn, so the first draw matches the stored
        // settings.
        readSettings();
    }

    /**
     * States that have no cached field here, such as auto start, clock or mute, are read from
     * settings on every draw and need no setter to show a change.
     */
    private void readSettings() {
        standalone = settings.isStandalone();
        keepScreenOn = settings.isKeepScreenOn();
        debugMode = settings.isDebugMode();
        watchdogEnabled = settings.isWatchdogEnabled();
        saveMode = settings.isSaveMode();
        showInfo = settings.isShowInfo();
        frontCamera = settings.isFrontCamera();
    }

    /** In lockdown the exit row is off: a locked-down player is not left from the drawer. */
    public void setLockdown(Boolean lockdown) {
        // A null argument counts as not locked. No redraw is triggered here, so the exit row's
        // dimming changes on the next redraw, e.g. refreshState.
        this.lockdown = Boolean.TRUE.equals(lockdown);
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
        notifyDataSetChanged();
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        notifyDataSetChanged();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        notifyDataSetChanged();
    }

    public void setWatchdogEnabled(boolean watchdogEnabled) {
        this.watchdogEnabled = watchdogEnabled;
        notifyDataSetChanged();
    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
        notifyDataSetChanged();
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
        notifyDataSetChanged();
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        notifyDataSetChanged();
    }

    /** The device whose name heads the refresh row. */
    public void setDevice(Device device) {
        this.device = device;
        notifyDataSetChanged();
    }

    /**
     * The power-on time is read from settings in getValue, so a redraw is all a new time needs.
     */
    public void updatePowerOnTime() {
        notifyDataSetChanged();
    }

    /** Redraws the rows (when the drawer opens). */
    public void refreshState() {
        notifyDataSetChanged();
    }

    /** Re-reads every state from the settings and redraws. */
    public void refresh() {
        readSettings();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the title, not the id; the id comes from getItemId.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the ResIds menu id, so clicks can be matched by id whatever the row's
        // position.
        return items[position];
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because isEnabled can disable the exit row; the list then asks isEnabled for each
        // row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(lockdown && items[position] == ResIds.menuExit);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the last row's alpha, texts, visibility and switch state, so every
        // one of them is set again below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(AppIdResources.itemSettings, parent, false);
        int id = items[position];
        ((TextView) row.findViewById(ResIds.itemTitle)).setText(titles[position]);
        // Disabled rows are drawn at 40% opacity.
        row.setAlpha(isEnabled(position) ? 1f : 0.4f);

        String value = getValue(id);
        TextView valueText = row.findViewById(ResIds.itemValue);
        valueText.setText(value);
        // Rows whose getValue returns null collapse the value line instead of showing an empty
        // one.
        valueText.setVisibility(value != null ? View.VISIBLE : View.GONE);

        Boolean checked = getSwitchState(id);
        SwitchCompat itemSwitch = row.findViewById(ResIds.itemSwitch);
        itemSwitch.setVisibility(checked != null ? View.VISIBLE : View.GONE);
        // The null check keeps a hidden switch from unboxing null; rows without a setting leave it
        // unchecked.
        itemSwitch.setChecked(checked != null && checked);
        return row;
    }

    /** The on/off state a row shows, or null for a row that is no setting. */
    private Boolean getSwitchState(int id) {
        if (id == ResIds.menuAutoStart) return settings.isAutoStart();
        if (id == ResIds.menuKeepScreenOn) return keepScreenOn;
        if (id == ResIds.menuShowClock) return settings.isShowClock();
        if (id == ResIds.menuPowerOnSchedule) return settings.isPowerOnScheduled();
        if (id == ResIds.menuMuteAudio) return settings.isMuted();
        if (id == ResIds.menuShowStatusBar) return settings.isShowStatusBar();
        if (id == ResIds.menuTextureView) return settings.isTextureView();
        if (id == ResIds.menuDebug) return debugMode;
        if (id == ResIds.menuWatchdog) return watchdogEnabled;
        if (id == ResIds.menuSaveMode) return saveMode;
        if (id == ResIds.menuShowInfo) return showInfo;
        if (id == ResIds.menuStandalone) return standalone;
        // Any non-negative facing counts as on and a negative one as off, e.g. -1 shows the switch
        // unchecked.
        if (id == ResIds.menuCamera) return cameraController.getCameraFacing() >= 0;
        return null;
    }

    /** The line under a row's title, or null for none. */
    private String getValue(int id) {
        if (id == ResIds.menuPowerOnSchedule) {
            // Expects the stored "hour:minute" form: "7:5" splits into "7" and "5" and is
            // formatted as hour 7, minute 5.
            String[] time = settings.getPowerOnTime().split(":");
            return TimeFormatter.formatTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
        }
        if (id == ResIds.menuAutoUpdate) {
            AutoUpdate autoUpdate = autoUpdateManager.getAutoUpdate();
            // EVERY shows the hour count, EVERY_DAY the daily time, and any other type the off
            // text.
            if (autoUpdate.type == AutoUpdate.EVERY) {
                return context.getString(ResString.auto_update_every_hours, String.valueOf(autoUpdate.everyHour));
            }
            if (autoUpdate.type == AutoUpdate.EVERY_DAY) {
                return context.getString(ResString.auto_update_every_day,
                        TimeFormatter.formatTime(autoUpdate.everydayHour, autoUpdate.everydayMinute));
            }
            return context.getString(ResString.auto_update_off);
        }
        if (id == ResIds.menuCamera) {
            // The value line follows the cached frontCamera setting, while the switch follows the
            // camera controller.
            return context.getString(frontCamera ? ResString.cameraFront : ResString.cameraBack);
        }
        // Without a device this check fails and the method ends with null, so the row shows no
        // value line.
        if (id == ResIds.menuRefreshDevice && device != null) {
            return device.deviceName;
        }
        if (id == ResIds.menuOptions) {
            Option selected = optionList.getSelected();
            // With no option selected the row shows no value line.
            return selected != null ? selected.getName() : null;
        }
        return null;
    }
}
