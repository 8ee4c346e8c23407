/*
 * Abstract base holding the status info block's four views and its StatusViewModel. Subclasses
 * pass the views to the constructor and implement setViewModel.
 */
package app.databinding.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import viewmodel.StatusViewModel;

/**
 * Views and variable of the status info block (layout status_info, StatusInfoBinding): the
 * registration, pairing code and app version lines, and the debug status line.
 */
public abstract class StatusInfoBindingBase extends ViewDataBinding {
    public final AppCompatTextView tvRegisteredInfo;
    public final AppCompatTextView tvPairingCode;
    public final TextView statusView;
    /**
     * tvAppVersion is typed as a LinearLayout, so only container methods are available on it
     * without a cast.
     */
    public final LinearLayout tvAppVersion;

    /**
     * Protected so that subclass binding code can read the model it was given.
     */
    protected StatusViewModel viewModel;

    protected StatusInfoBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AppCompatTextView tvRegisteredInfo, AppCompatTextView tvPairingCode, TextView statusView,
            LinearLayout tvAppVersion) {
        // localFieldCount sizes the observable slots that ViewDataBinding keeps for the subclass.
        super(bindingComponent, root, localFieldCount);
        this.tvRegisteredInfo = tvRegisteredInfo;
        this.tvPairingCode = tvPairingCode;
        this.statusView = statusView;
        this.tvAppVersion = tvAppVersion;
    }

    public abstract void setViewModel(StatusViewModel viewModel);
}
