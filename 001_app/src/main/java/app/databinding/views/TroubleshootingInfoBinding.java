/*
 * Binds a StatusViewModel to a LinearLayout that holds two included child bindings. setViewModel
 * marks bit 8. executeBindings then shows or hides the root from the model's isVisible field,
 * hands the same model to both children when the model changed or on full invalidation, and runs
 * each child's pending bindings itself. hasPendingBindings and invalidateAll also reach into both
 * children, so this binding drives the refresh of the whole block.
 */
package app.databinding.views;

import adapters.BindingAdapters;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.resource.AppIdResources;

import viewmodel.StatusViewModel;

public class TroubleshootingInfoBinding extends TroubleshootingInfoBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final LinearLayout rootLayout;

    /**
     * Replaced by 16 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public TroubleshootingInfoBinding(DataBindingComponent bindingComponent, View root) {
        // Three bound views: the root at index 0 and the two included layouts at 1 and 2, as set
        // up in sIncludes.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    /**
     * info1 sets bit 1 and info2 sets bit 4 on a whole-value change. Neither bit is in mask 0x1a
     * or 0x18, so they only request a pass in which the children's own bindings run.
     */
    private boolean onChangeInfo1(TroubleshootingInfo1Binding binding, int fieldId) {
        if(fieldId == 0){
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean onChangeInfo2(TroubleshootingInfo2Binding binding, int fieldId) {
        if(fieldId == 0){
            synchronized(this) {
                this.mDirtyFlags |= 4L;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bit 2 is in 0x1a, so a change of isVisible re-reads it and updates the root.
     */
    private boolean onChangeVisible(ObservableBoolean visible, int fieldId) {
        if(fieldId == 0){
            synchronized(this) {
                this.mDirtyFlags |= 2L;
            }
        } else {
            return false;
        }
        return true;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeInfo1((TroubleshootingInfo1Binding)object, fieldId);
            case 1:
                return this.onChangeVisible((ObservableBoolean)object, fieldId);
            case 2:
                return this.onChangeInfo2((TroubleshootingInfo2Binding)object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Both children get the same lifecycle owner as the parent.
        super.setLifecycleOwner(lifecycleOwner);
        this.info1Binding.setLifecycleOwner(lifecycleOwner);
        this.info2Binding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(StatusViewModel viewModel) {
        // Bit 8 is in both 0x1a and 0x18, so a new model updates the root visibility and is handed
        // to both children.
        super.viewModel = viewModel;
        synchronized(this) {
            this.mDirtyFlags |= 8L;
        }
        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        boolean visible = false;
        ObservableBoolean obsVisible = null;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        StatusViewModel model = super.viewModel;

        // 0x1a covers bits 2, 8 and 16: a visibility change, a new model or full invalidation.
        // With a null model obsVisible stays null and visible stays false.
        if ((dirtyFlags & 0x1aL) != 0L) {
            if (model != null) {
                obsVisible = model.isVisible;
            }
            this.updateRegistration(1, obsVisible);
            if (obsVisible != null) {
                visible = obsVisible.get();
            }
        }

        if ((dirtyFlags & 0x1aL) != 0L) {
            BindingAdapters.setVisible(this.rootLayout, visible);
        }

        // 0x18 leaves out bit 2, so a plain visibility change does not hand the model to the
        // children again.
        if ((dirtyFlags & 0x18L) != 0L) {
            this.info1Binding.setViewModel(model);
            this.info2Binding.setViewModel(model);
        }

        // Runs on every pass; each child's own dirty bits decide whether it does any work, which
        // is how bits 1 and 4 lead to child updates.
        executeBindingsOn(this.info1Binding);
        executeBindingsOn(this.info2Binding);
    }

    @Override
    public boolean hasPendingBindings() {

        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending work in either child counts as pending for this binding.
        if (this.info1Binding.hasPendingBindings()) {
            return true;
        }
        if (this.info2Binding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 16L;
        }
        // Children are invalidated too, so a full invalidation refreshes every view in the block.
        this.info1Binding.invalidateAll();
        this.info2Binding.invalidateAll();
        this.requestRebind();
    }

    private TroubleshootingInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3, (TroubleshootingInfo1Binding)bindings[1], (TroubleshootingInfo2Binding)bindings[2]);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        // Registers each child as contained by this binding.
        this.setContainedBinding(this.info1Binding);
        this.setContainedBinding(this.info2Binding);

        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The root at index 0 includes the two listed layouts, whose bindings land at indices 1
        // and 2 and are matched by the given id resources.
        sIncludes.setIncludes(0, new String[]{"troubleshooting_info1_lay","troubleshooting_info2_lay"}, new int[]{1,2}, new int[]{AppIdResources.troubleshooting_info1_lay,AppIdResources.troubleshooting_info2_lay});
        sViewsWithIds = null;
    }
}
