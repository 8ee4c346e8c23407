/*
 * Binding of the checking part, with all of its title binding taken from
 * TroubleshootingPartBinding.
 */
package app.databinding.views;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout troubleshooting_checking_lay.
 */
public class TroubleshootingCheckingLayBinding extends TroubleshootingPartBinding {

    public TroubleshootingCheckingLayBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
