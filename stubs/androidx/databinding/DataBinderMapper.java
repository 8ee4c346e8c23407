// Stand-in for androidx.databinding.DataBinderMapper of the data-binding runtime (not served here):
// maps a layout id to a new binding of the inflated view. The project supplies the one subclass,
// androidx.databinding.DataBinderMapperImpl, that DataBindingUtil loads.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    /** Returns the binding for a view inflated from layoutId, or null when the layout has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
