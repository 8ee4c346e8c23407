/*
 * Shows the view model's title in a troubleshooting part and keeps it current. setViewModel and
 * invalidateAll set dirty bits and request a rebind. The library then calls executeBindings, which
 * clears the bits, re-registers the observer on viewModel.title as local field 0 and writes the
 * title into the text view. Later changes to that field come back through onFieldChange, which
 * marks the part dirty so that a new pass runs. The dirty bits are only touched under the
 * binding's lock.
 */
package app.databinding.views;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;

import viewmodel.DisplayText;
import viewmodel.StatusViewModel;

/**
 * A part included in a troubleshooting screen (layouts troubleshooting_*_lay): its root, and a
 * text view tagged binding_1, when it has one, showing the view model's title.
 */
public abstract class TroubleshootingPartBinding extends ViewDataBinding {
    private final TextView titleText;
    private StatusViewModel viewModel;

    protected TroubleshootingPartBinding(DataBindingComponent bindingComponent, View root) {
        // With no id map, only the views tagged for binding are collected. Slot 0 is the root, and
        // slot 1 is the tagged text view, or null when the layout has none.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private TroubleshootingPartBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field: the title as 0.
        super(bindingComponent, root, 1);
        ((View) bindings[0]).setTag(null);
        // This may be null, so every later use of titleText checks for it first.
        this.titleText = (TextView) bindings[1];
        if (titleText != null) {
            titleText.setTag(null);
        }
        setRootTag(root);
        // Forces a first pass so that the title is written even before a view model is set.
        invalidateAll();
    }

    public void setViewModel(StatusViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Marks the view model as changed. The model itself is assigned outside the lock.
            mDirtyFlags |= 0x2L;
        }
        // Notifies property listeners of id 4, then schedules executeBindings.
        notifyPropertyChanged(4);
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with the invalidate all bit, and hasPendingBindings then
            // stays true until the next pass.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field id 0 on local field 0, the title, marks the part dirty. Returning true lets
        // the library request a rebind, and any other change is ignored.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The bits are cleared before the values are read, so a change that arrives during
            // this pass sets them again and triggers another pass.
            mDirtyFlags = 0;
        }
        ObservableField<DisplayText> title = viewModel != null ? viewModel.title : null;
        // Moves the observer onto the current title field. With a null model or title, local field
        // 0 is left unobserved.
        updateRegistration(0, title);
        if (titleText != null) {
            // Passes a null DisplayText when there is no model or title, so the adapter decides
            // what a missing title shows.
            BindingAdapters.bindDisplayText(titleText, title != null ? title.get() : null);
        }
    }

    // dirty flags: 0x1 viewModel.title, 0x2 viewModel, 0x4 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
