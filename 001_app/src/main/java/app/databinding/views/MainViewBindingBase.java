/*
 * Abstract base holding the header's title view and its MainViewModel. A subclass supplies the
 * view through the constructor and implements setViewModel.
 */
package app.databinding.views;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.main.MainViewModel;

import me.grantland.widget.AutofitTextView;

/**
 * Views and variable of the main screen's header (layout main_view, MainViewBinding).
 */
public abstract class MainViewBindingBase extends ViewDataBinding {
    public final AutofitTextView titleView;

    /**
     * Protected so that subclass binding code can read the model it was given.
     */
    protected MainViewModel viewModel;

    protected MainViewBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AutofitTextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
    }

    public abstract void setViewModel(MainViewModel viewModel);
}
