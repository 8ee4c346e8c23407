/*
 * Abstract base for the results screen's binding. It holds that screen's two included info parts
 * and the status view model. A subclass supplies setViewModel and does the binding itself.
 */
package app.databinding.views;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import viewmodel.StatusViewModel;

/**
 * The check's results screen (layout troubleshooting_info, TroubleshootingInfoBinding): its two
 * info parts.
 */
public abstract class TroubleshootingInfoBindingBase extends ViewDataBinding {
    public final TroubleshootingInfo1Binding info1Binding;
    public final TroubleshootingInfo2Binding info2Binding;

    /**
     * Protected so that the subclass can store the model in setViewModel and read it when it
     * executes bindings.
     */
    protected StatusViewModel viewModel;

    protected TroubleshootingInfoBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TroubleshootingInfo1Binding info1Binding, TroubleshootingInfo2Binding info2Binding) {
        super(bindingComponent, root, localFieldCount);
        this.info1Binding = info1Binding;
        this.info2Binding = info2Binding;
    }

    public abstract void setViewModel(StatusViewModel viewModel);
}
