/*
 * Picks the generated binding class for an inflated view by comparing its layout id with each
 * AppIdResources layout constant in turn. The first equal id wins, and a new binding is built from
 * the given component and view. The mapper keeps no state, so every call returns a fresh binding
 * object. A binding's class name does not always follow its layout's name: dialog_video_settings
 * yields PlayerSettingsBinding, and dialog_duration yields DurationBinding.
 */
package androidx.databinding;

import android.view.View;

import app.databinding.views.AutoUpdateDialogBinding;
import app.databinding.views.ConfirmDialogBinding;
import app.databinding.views.CountdownDialogBinding;
import app.databinding.views.DurationBinding;
import app.databinding.views.ErrorBinding;
import app.databinding.views.FragmentVideoBinding;
import app.databinding.views.InfoPanelBinding;
import app.databinding.views.MainBinding;
import app.databinding.views.MainStatusAltBinding;
import app.databinding.views.MainStatusBinding;
import app.databinding.views.MainViewBinding;
import app.databinding.views.MessageBinding;
import app.databinding.views.ModeSelectBinding;
import app.databinding.views.OptionListDialogBinding;
import app.databinding.views.PlayerSettingsBinding;
import app.databinding.views.RotationDialogBinding;
import app.databinding.views.SerialPortDialogBinding;
import app.databinding.views.ServerSettingsDialogBinding;
import app.databinding.views.StatusBarBinding;
import app.databinding.views.StatusInfoBinding;
import app.databinding.views.StorageDialogBinding;
import app.databinding.views.SyncModeDialogBinding;
import app.databinding.views.TextInputBinding;
import app.databinding.views.TimeoutBinding;
import app.databinding.views.TroubleshootingBinding;
import app.databinding.views.TroubleshootingCheckingLayBinding;
import app.databinding.views.TroubleshootingInfo1Binding;
import app.databinding.views.TroubleshootingInfo2Binding;
import app.databinding.views.TroubleshootingInfoBinding;
import app.databinding.views.TroubleshootingNetworkInfoBinding;
import app.databinding.views.UpdateIntervalBinding;
import app.databinding.views.UpdateTimeBinding;
import app.resource.AppIdResources;

/**
 * The project's one mapper from a layout id to the binding of a view inflated from it, which
 * DataBindingUtil loads by this name. A layout with no binding gives null. A new binding is added
 * as one more line of the chain.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Takes no arguments and sets nothing, since the mapper has no fields to fill.
     */
    public DataBinderMapperImpl() {
    }

    /**
     * Runs a linear search over the id tests in the order written, so the work grows with the
     * number of layouts. The component is passed unchanged to the binding's constructor.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Dialog layouts come first. Each test compares ints only, so the order matters only if
        // two constants ever shared a value; then the earlier line would shadow the later one.
        if (layoutId == AppIdResources.dialog_auto_update) return new AutoUpdateDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_confirm) return new ConfirmDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_countdown) return new CountdownDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_duration) return new DurationBinding(component, view);
        if (layoutId == AppIdResources.dialog_message) return new MessageBinding(component, view);
        if (layoutId == AppIdResources.dialog_mode_select) return new ModeSelectBinding(component, view);
        if (layoutId == AppIdResources.dialog_option_list) return new OptionListDialogBinding(component, view);
        // The dialogRotation, dialogSerialPort, dialogServerSettings and activityMain constants
        // are camelCase while the rest are snake_case, so a new line must copy the constant's name
        // exactly as AppIdResources spells it.
        if (layoutId == AppIdResources.dialogRotation) return new RotationDialogBinding(component, view);
        if (layoutId == AppIdResources.dialogSerialPort) return new SerialPortDialogBinding(component, view);
        if (layoutId == AppIdResources.dialogServerSettings) return new ServerSettingsDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_storage) return new StorageDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_sync_mode) return new SyncModeDialogBinding(component, view);
        // TextInputDialog and PrefilledTextInputDialog share this layout; TextInputBinding serves both.
        if (layoutId == AppIdResources.dialog_text_input) return new TextInputBinding(component, view);
        if (layoutId == AppIdResources.dialog_timeout) return new TimeoutBinding(component, view);
        if (layoutId == AppIdResources.dialog_update_interval) return new UpdateIntervalBinding(component, view);
        if (layoutId == AppIdResources.dialog_update_time) return new UpdateTimeBinding(component, view);
        // The video-settings dialog binds through PlayerSettingsBinding, not a class named after
        // the layout.
        if (layoutId == AppIdResources.dialog_video_settings) return new PlayerSettingsBinding(component, view);
        if (layoutId == AppIdResources.fragment_video) return new FragmentVideoBinding(component, view);
        // The main screen's panels (activity_main includes them) and the troubleshooting wizard's.
        if (layoutId == AppIdResources.activityMain) return new MainBinding(component, view);
        if (layoutId == AppIdResources.main_view) return new MainViewBinding(component, view);
        if (layoutId == AppIdResources.main_status) return new MainStatusBinding(component, view);
        if (layoutId == AppIdResources.main_status_alt) return new MainStatusAltBinding(component, view);
        // The error_view layout maps to ErrorBinding, without the View suffix.
        if (layoutId == AppIdResources.error_view) return new ErrorBinding(component, view);
        if (layoutId == AppIdResources.status_bar) return new StatusBarBinding(component, view);
        if (layoutId == AppIdResources.status_info) return new StatusInfoBinding(component, view);
        if (layoutId == AppIdResources.info_panel) return new InfoPanelBinding(component, view);
        if (layoutId == AppIdResources.troubleshooting) return new TroubleshootingBinding(component, view);
        if (layoutId == AppIdResources.troubleshooting_info) return new TroubleshootingInfoBinding(component, view);
        // Of the _lay layouts, only this one keeps "Lay" in its binding's name; the three below
        // drop it.
        if (layoutId == AppIdResources.troubleshooting_checking_lay) return new TroubleshootingCheckingLayBinding(component, view);
        if (layoutId == AppIdResources.troubleshooting_network_info_lay) return new TroubleshootingNetworkInfoBinding(component, view);
        if (layoutId == AppIdResources.troubleshooting_info1_lay) return new TroubleshootingInfo1Binding(component, view);
        if (layoutId == AppIdResources.troubleshooting_info2_lay) return new TroubleshootingInfo2Binding(component, view);
        // Any id not matched above reaches this line, so callers must handle a null binding.
        return null;
    }
}
