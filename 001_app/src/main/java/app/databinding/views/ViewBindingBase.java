/*
 * Abstract base for the info panel's binding. It holds the panel's image view and the status view
 * model, and leaves setViewModel and the binding logic to a subclass.
 */
package app.databinding.views;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import viewmodel.StatusViewModel;

/**
 * Views and variable of the info panel (layout info_panel, InfoPanelBinding).
 */
public abstract class ViewBindingBase extends ViewDataBinding {
    public final AppCompatImageView imageView;

    /**
     * Protected so that the subclass can set the model in setViewModel and read it while binding.
     */
    protected StatusViewModel viewModel;

    protected ViewBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AppCompatImageView imageView) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
    }

    public abstract void setViewModel(StatusViewModel viewModel);
}
