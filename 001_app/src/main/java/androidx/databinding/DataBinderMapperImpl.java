package androidx.databinding;

import android.view.View;

import app.databinding.views.AutoUpdateDialogBinding;
import app.databinding.views.ConfirmDialogBinding;
import app.databinding.views.CountdownDialogBinding;
import app.databinding.views.DurationBinding;
import app.databinding.views.FragmentVideoBinding;
import app.databinding.views.MessageBinding;
import app.databinding.views.ModeSelectBinding;
import app.databinding.views.OptionListDialogBinding;
import app.databinding.views.PlayerSettingsBinding;
import app.databinding.views.RotationDialogBinding;
import app.databinding.views.SerialPortDialogBinding;
import app.databinding.views.ServerSettingsDialogBinding;
import app.databinding.views.StorageDialogBinding;
import app.databinding.views.SyncModeDialogBinding;
import app.databinding.views.TextInputBinding;
import app.databinding.views.TimeoutBinding;
import app.databinding.views.UpdateIntervalBinding;
import app.databinding.views.UpdateTimeBinding;
import app.resource.AppIdResources;

/**
 * The project's one mapper from a layout id to the binding of a view inflated from it, which
 * DataBindingUtil loads by this name. A layout with no binding gives null. A new binding is added
 * as one more line of the chain.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == AppIdResources.dialog_auto_update) return new AutoUpdateDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_confirm) return new ConfirmDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_countdown) return new CountdownDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_duration) return new DurationBinding(component, view);
        if (layoutId == AppIdResources.dialog_message) return new MessageBinding(component, view);
        if (layoutId == AppIdResources.dialog_mode_select) return new ModeSelectBinding(component, view);
        if (layoutId == AppIdResources.dialog_option_list) return new OptionListDialogBinding(component, view);
        if (layoutId == AppIdResources.dialogRotation) return new RotationDialogBinding(component, view);
        if (layoutId == AppIdResources.dialogSerialPort) return new SerialPortDialogBinding(component, view);
        if (layoutId == AppIdResources.dialogServerSettings) return new ServerSettingsDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_storage) return new StorageDialogBinding(component, view);
        if (layoutId == AppIdResources.dialog_sync_mode) return new SyncModeDialogBinding(component, view);
        // TextInputDialog and TextInputDialog2 share this layout; TextInputBinding serves both.
        if (layoutId == AppIdResources.dialog_text_input) return new TextInputBinding(component, view);
        if (layoutId == AppIdResources.dialog_timeout) return new TimeoutBinding(component, view);
        if (layoutId == AppIdResources.dialog_update_interval) return new UpdateIntervalBinding(component, view);
        if (layoutId == AppIdResources.dialog_update_time) return new UpdateTimeBinding(component, view);
        if (layoutId == AppIdResources.dialog_video_settings) return new PlayerSettingsBinding(component, view);
        if (layoutId == AppIdResources.fragment_video) return new FragmentVideoBinding(component, view);
        return null;
    }
}
