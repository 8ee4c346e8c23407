/*
 * Binds a status view model's loading and debug-visibility observables to the root layout and a
 * status text view. Setting the view model, or a callback from either observable, marks bits in
 * mDirtyFlags. executeBindings reads each observable only when its mask matches, re-registers the
 * listener for the current view model, and then applies the result under the same mask. Loading
 * goes to a binding adapter on the root layout, while the debug flag sets the status view's
 * visibility.
 */
package app.databinding.views;

import adapters.BindingAdapters;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.resource.ResIds;

import viewmodel.StatusViewModel;

public class StatusInfoBinding extends StatusInfoBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // These three views are found by id in slots 2 to 4. Slot 0 is the root and slot 1 a text
        // view, both found by binding tags.
        viewsWithIds.put(ResIds.tv_app_version, 2);
        viewsWithIds.put(ResIds.tv_pairing_code, 3);
        viewsWithIds.put(ResIds.tv_registered_info, 4);
    }
    private final ConstraintLayout mboundView0;

    public StatusInfoBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private StatusInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields, loading as 0 and debugVisible as 1. These match the cases in
        // onFieldChange().
        super(bindingComponent, root, 2
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[3]
            , (TextView) bindings[1]
            , (LinearLayout) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Only the tagged views need their binding tag cleared; the views found by id are passed
        // on untouched.
        this.statusView.setTag(null);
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
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Only 0x8 is set. Every mask in executeBindings() (0xf, 0xd, 0xe) contains it, so both outputs
                // are recomputed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(StatusViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelDebugVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoading(ObservableBoolean viewModelLoading, int fieldId) {
        // Only fieldId 0, the data binding id for a change to the whole observable, marks the
        // loading bit. Any other id returns false and requests no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDebugVisible(ObservableBoolean viewModelDebugVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
            // Taking and clearing the flags under the lock lets a change that arrives during this
            // pass set new bits for the next one.
            mDirtyFlags = 0;
        }
        StatusViewModel viewModel = this.viewModel;
        boolean viewModelLoadingGet = false;
        int viewModelDebugVisibleViewVISIBLEViewINVISIBLE = 0;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd means loading, view model or full invalidation. A debug-only change (0x2) skips
            // this block, so viewModelLoadingGet stays false, but the loading adapter below is
            // skipped too.
            if ((dirtyFlags & 0xdL) != 0) {
                ObservableBoolean viewModelLoading = null;
                if (viewModel != null) {
                    viewModelLoading = viewModel.loading;
                }
                // Passing a null observable, as happens when the view model is null, clears the
                // registration for slot 0.
                updateRegistration(0, viewModelLoading);
                if (viewModelLoading != null) {
                    viewModelLoadingGet = viewModelLoading.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                ObservableBoolean viewModelDebugVisible = null;
                if (viewModel != null) {
                    viewModelDebugVisible = viewModel.debugVisible;
                }
                updateRegistration(1, viewModelDebugVisible);
                boolean viewModelDebugVisibleGet = false;
                if (viewModelDebugVisible != null) {
                    viewModelDebugVisibleGet = viewModelDebugVisible.get();
                }
                if (viewModelDebugVisibleGet) {
                    dirtyFlags |= 0x20L;
                }
                else {
                    dirtyFlags |= 0x10L;
                }
                // When debug is visible, the default 0, which is View.VISIBLE, is kept. Otherwise
                // the view becomes INVISIBLE and keeps its space in the layout. A null view model
                // or a null observable counts as not visible.
                if (!viewModelDebugVisibleGet) {
                    viewModelDebugVisibleViewVISIBLEViewINVISIBLE = View.INVISIBLE;
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            BindingAdapters.setStatusLoading(this.mboundView0, viewModelLoadingGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.statusView.setVisibility(viewModelDebugVisibleViewVISIBLEViewINVISIBLE);
        }
    }

    // dirty flags: 0x1 viewModel.loading, 0x2 viewModel.debugVisible, 0x4 viewModel, 0x8 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
