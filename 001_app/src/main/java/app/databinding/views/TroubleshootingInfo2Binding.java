/*
 * Binding of the second info part, with all of its behaviour taken from
 * TroubleshootingPartBinding.
 */
package app.databinding.views;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout troubleshooting_info2_lay.
 */
public class TroubleshootingInfo2Binding extends TroubleshootingPartBinding {

    public TroubleshootingInfo2Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
