/*
 * Binding of the first info part, with all of its behaviour taken from TroubleshootingPartBinding.
 */
package app.databinding.views;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout troubleshooting_info1_lay.
 */
public class TroubleshootingInfo1Binding extends TroubleshootingPartBinding {

    public TroubleshootingInfo1Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
