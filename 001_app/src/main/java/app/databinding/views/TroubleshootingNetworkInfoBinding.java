/*
 * Binding of the network info part, with all of its title binding taken from
 * TroubleshootingPartBinding.
 */
package app.databinding.views;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout troubleshooting_network_info_lay.
 */
public class TroubleshootingNetworkInfoBinding extends TroubleshootingPartBinding {

    public TroubleshootingNetworkInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
