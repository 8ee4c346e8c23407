/*
 * Abstract base for the connection check screen's binding. It holds its two included parts, the
 * checking part and the network info part, and the status view model. A subclass supplies
 * setViewModel and the binding logic.
 */
package app.databinding.views;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import viewmodel.StatusViewModel;

/**
 * The connection check screen (layout troubleshooting, TroubleshootingBinding): its checking and
 * network-info parts.
 */
public abstract class TroubleshootingBindingBase extends ViewDataBinding {
    public final TroubleshootingCheckingLayBinding checkingLayout;
    public final TroubleshootingNetworkInfoBinding networkInfoLayout;

    /**
     * Protected so that the subclass's setViewModel can store the model and read it when binding.
     */
    protected StatusViewModel viewModel;

    protected TroubleshootingBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TroubleshootingCheckingLayBinding checkingLayout, TroubleshootingNetworkInfoBinding networkInfoLayout) {
        super(bindingComponent, root, localFieldCount);
        this.checkingLayout = checkingLayout;
        this.networkInfoLayout = networkInfoLayout;
    }

    public abstract void setViewModel(StatusViewModel viewModel);
}
