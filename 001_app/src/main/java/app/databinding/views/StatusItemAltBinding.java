package app.databinding.views;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.main.MainViewModel;

import me.grantland.widget.AutofitTextView;

/**
 * Views and variable of the pairing status row (layout main_status_alt, MainStatusAltBinding).
 */
public abstract class StatusItemAltBinding extends ViewDataBinding {
    public final AppCompatImageView urlView;
    public final AutofitTextView codeView;

    protected MainViewModel viewModel;

    protected StatusItemAltBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AppCompatImageView urlView, AutofitTextView codeView) {
        super(bindingComponent, root, localFieldCount);
        this.urlView = urlView;
        this.codeView = codeView;
    }

    public abstract void setViewModel(MainViewModel viewModel);
}
