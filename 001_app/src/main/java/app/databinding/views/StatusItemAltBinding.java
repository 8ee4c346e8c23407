package app.databinding.views;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import me.grantland.widget.AutofitTextView;

/**
 * Views and variable of the pairing status row (layout main_status_alt, MainStatusAltBinding): the
 * same as main_status's.
 */
public abstract class StatusItemAltBinding extends StatusItemBinding {

    protected StatusItemAltBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AppCompatImageView urlView, AutofitTextView codeView) {
        super(bindingComponent, root, localFieldCount, urlView, codeView);
    }
}
