/*
 * Binds a troubleshooting screen built from two included layouts, each with its own child binding,
 * plus a loading flag applied to the root layout. The parent owns its children: invalidation,
 * pending-binding checks and the lifecycle owner are passed down. Every executeBindings pass ends
 * by running the children's bindings. The status view model set here is forwarded to both children
 * only when it changes or on a full invalidation.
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

public class TroubleshootingBinding extends TroubleshootingBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;
    static {
        includes = new ViewDataBinding.IncludedLayouts(3);
            // The two included layouts sit inside slot 0, the root, and become slots 1 and 2 of
            // the bindings array, each built as its own binding from the given layout id.
            includes.setIncludes(0, new String[]{"troubleshooting_checking_lay", "troubleshooting_network_info_lay"}, new int[]{1, 2}, new int[]{AppIdResources.troubleshooting_checking_lay, AppIdResources.troubleshooting_network_info_lay});
        viewsWithIds = null;
    }
    private final LinearLayout mboundView0;

    public TroubleshootingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }
    private TroubleshootingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: checkingLayout as 0, loading as 1, networkInfoLayout as 2. These
        // match onFieldChange().
        super(bindingComponent, root, 3
            , (TroubleshootingCheckingLayBinding) bindings[1]
            , (TroubleshootingNetworkInfoBinding) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registering the children as contained bindings ties them to this parent, so a child that
        // asks for a rebind is routed through it.
        setContainedBinding(this.checkingLayout);
        setContainedBinding(this.networkInfoLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A child with pending work counts as pending for the parent, even when the parent's own
        // flags are clear.
        if (checkingLayout.hasPendingBindings()) {
            return true;
        }
        if (networkInfoLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x10L;
        }
        // The children are invalidated too, so a full refresh reaches the included layouts and not
        // only the parent's own views.
        checkingLayout.invalidateAll();
        networkInfoLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public void setViewModel(StatusViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.checkingLayout.setLifecycleOwner(lifecycleOwner);
        this.networkInfoLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCheckingLayout((TroubleshootingCheckingLayBinding) object, fieldId);
            case 1 :
                return onChangeViewModelLoading((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeNetworkInfoLayout((TroubleshootingNetworkInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCheckingLayout(TroubleshootingCheckingLayBinding checkingLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // A change reported by a child only sets this bit. No mask in executeBindings
                    // contains 0x1 or 0x4, so such a pass just runs the children's bindings at the
                    // end.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoading(ObservableBoolean viewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNetworkInfoLayout(TroubleshootingNetworkInfoBinding networkInfoLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StatusViewModel viewModel = this.viewModel;
        boolean viewModelLoadingGet = false;

        // 0x1a covers loading, view model and full invalidation. Example: a loading-only change
        // (0x2) re-reads the flag and calls the adapter, but it fails the 0x18 test, so the
        // children keep the view model they already have.
        if ((dirtyFlags & 0x1aL) != 0) {
            ObservableBoolean viewModelLoading = null;
            if (viewModel != null) {
                viewModelLoading = viewModel.loading;
            }
            updateRegistration(1, viewModelLoading);
            if (viewModelLoading != null) {
                viewModelLoadingGet = viewModelLoading.get();
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            BindingAdapters.setTroubleshootingLoading(this.mboundView0, viewModelLoadingGet);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // Both children receive the view model before their bindings run below, so they bind
            // against the current one in this same pass.
            this.checkingLayout.setViewModel(viewModel);
            this.networkInfoLayout.setViewModel(viewModel);
        }
        // The children run on every parent pass, whatever the parent's flags are.
        executeBindingsOn(this.checkingLayout);
        executeBindingsOn(this.networkInfoLayout);
    }

    // dirty flags: 0x1 checkingLayout, 0x2 viewModel.loading, 0x4 networkInfoLayout, 0x8 viewModel, 0x10 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
