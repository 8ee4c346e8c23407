/*
 * Binds the main activity's layout. It maps views and five nested bindings out of one inflated
 * tree, then keeps three of the view model's observables in sync with the views. Three events set
 * bits in mDirtyFlags and request a rebind: a change to one of those observables, a new view
 * model, or a full invalidation. executeBindings later takes and clears the bits under the lock
 * and updates only the views whose mask matches. It then hands the model and derived values to the
 * nested bindings and runs their pending bindings in the same pass.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.resource.AppIdResources;

import com.melrizo.player.R;
import com.melrizo.player.view.main.CustomDrawerLayout;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;
import com.melrizo.player.view.main.PoweredByView;
import com.melrizo.player.vo.ErrorObject;

/**
 * Binding of layout activity_main (MainActivity). Its included panels get the view model: the
 * header (main_view), the pairing rows (main_status, main_status_alt: one shows per the pairing
 * feature), the error panel (error_view, the view model's error) and the status bar (offline
 * while the view model says so). The panels hide while content is visible.
 */
public class MainBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;
    static {
        // There are eighteen slots in all. The includes under the view in slot 1 fill slots 3 to
        // 6, and the one under slot 2 fills slot 7. The name, slot and layout arrays must match
        // entry by entry.
        includes = new ViewDataBinding.IncludedLayouts(18);
        includes.setIncludes(1, new String[] {"main_view", "main_status", "main_status_alt", "error_view"},
                new int[] {3, 4, 5, 6},
                new int[] {AppIdResources.main_view, AppIdResources.main_status, AppIdResources.main_status_alt, AppIdResources.error_view});
        includes.setIncludes(2, new String[] {"status_bar"}, new int[] {7}, new int[] {AppIdResources.status_bar});
        // Views found by id take slots 8 to 17. Each slot number must match the index that the
        // constructor casts below.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.drawerList, 8);
        viewsWithIds.put(R.id.playerContainer, 9);
        viewsWithIds.put(R.id.cameraPreview, 10);
        viewsWithIds.put(R.id.deviceNameText, 11);
        viewsWithIds.put(R.id.poweredByView, 12);
        viewsWithIds.put(R.id.serverUrlText, 13);
        viewsWithIds.put(R.id.screenShareText, 14);
        viewsWithIds.put(R.id.overlayText, 15);
        viewsWithIds.put(R.id.loadingIndicator, 16);
        viewsWithIds.put(R.id.downloadProgress, 17);
    }

    public final CustomDrawerLayout drawerLayout;
    public final LinearLayout statusPanel;
    public final MainViewBinding mainView;
    public final MainStatusBinding mainStatus;
    public final MainStatusAltBinding mainStatusAlt;
    public final ErrorBinding errorView;
    public final StatusBarBinding statusBar;
    public final ListView drawerList;
    public final FrameLayout playerContainer;
    public final TextureView cameraPreview;
    public final TextView deviceNameText;
    public final PoweredByView poweredByView;
    public final TextView serverUrlText;
    public final TextView screenShareText;
    public final TextView overlayText;
    public final ProgressBar loadingIndicator;
    public final ProgressBar downloadProgress;

    private MainViewModel viewModel;

    public MainBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings builds the 18-entry array that the private constructor reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includes, viewsWithIds));
    }

    private MainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed fields: isContentVisible as 0, errorObject as 1, isOfflineVisible as 2.
        super(bindingComponent, root, 3);
        this.drawerLayout = (CustomDrawerLayout) bindings[0];
        // setTag(null) clears the tag the layout left on a view that takes part in binding, once
        // mapping is done with it.
        this.drawerLayout.setTag(null);
        this.statusPanel = (LinearLayout) bindings[1];
        this.statusPanel.setTag(null);
        ((View) bindings[2]).setTag(null);
        this.mainView = (MainViewBinding) bindings[3];
        this.mainStatus = (MainStatusBinding) bindings[4];
        this.mainStatusAlt = (MainStatusAltBinding) bindings[5];
        this.errorView = (ErrorBinding) bindings[6];
        this.statusBar = (StatusBarBinding) bindings[7];
        this.drawerList = (ListView) bindings[8];
        this.playerContainer = (FrameLayout) bindings[9];
        this.cameraPreview = (TextureView) bindings[10];
        this.deviceNameText = (TextView) bindings[11];
        this.poweredByView = (PoweredByView) bindings[12];
        this.serverUrlText = (TextView) bindings[13];
        this.screenShareText = (TextView) bindings[14];
        this.overlayText = (TextView) bindings[15];
        this.loadingIndicator = (ProgressBar) bindings[16];
        this.downloadProgress = (ProgressBar) bindings[17];
        // Marking the included bindings as contained routes their rebind requests through this
        // binding; they then run inside its executeBindings via executeBindingsOn.
        setContainedBinding(mainView);
        setContainedBinding(mainStatus);
        setContainedBinding(mainStatusAlt);
        setContainedBinding(errorView);
        setContainedBinding(statusBar);
        setRootTag(root);
        // Starts with a full rebind, so the first executeBindings sets every view and every nested
        // binding.
        invalidateAll();
    }

    /**
     * Bit 0x8 makes the next pass re-read all three observables from the new model and pass the
     * model to the three panels. notifyPropertyChanged(4) tells this binding's property listeners
     * that the variable changed.
     */
    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }

    /** The layout binds no handler to the screen: the activity sets its click listeners itself. */
    public void setActivity(MainActivity activity) {
    }

    /**
     * Returns true if this binding or any of the five nested ones still has work, so a caller
     * waiting for idle also waits for the panels.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return mainView.hasPendingBindings() || mainStatus.hasPendingBindings() || mainStatusAlt.hasPendingBindings()
                || errorView.hasPendingBindings() || statusBar.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR. 0x10 alone is part of every mask in
            // executeBindings, so the older bits need not be kept.
            mDirtyFlags = 0x10L;
        }
        // The nested bindings are invalidated too, because their own flags decide what they
        // rebind.
        mainView.invalidateAll();
        mainStatus.invalidateAll();
        mainStatusAlt.invalidateAll();
        errorView.invalidateAll();
        statusBar.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only notifications with fieldId 0, for local fields 0 to 2, count. For example, a change
        // on errorObject (local field 1) sets 1L << 1 = 0x2, which the 0x1a mask below picks up.
        // Returning true makes the framework schedule a rebind.
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared together under the lock. A change that arrives during the
        // pass sets new bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MainViewModel viewModel = this.viewModel;
        // 0x19 is 0x10 | 0x8 | 0x1: a full invalidation, a new view model, or a change of
        // isContentVisible.
        if ((dirtyFlags & 0x19L) != 0) {
            ObservableBoolean contentVisible = viewModel != null ? viewModel.isContentVisible : null;
            // updateRegistration moves local field 0's listener to the current observable. A null
            // argument drops the listener, so the old model's field stops triggering rebinds.
            updateRegistration(0, contentVisible);
            boolean visible = contentVisible != null && contentVisible.get();
            // A null model or null field counts as not visible, so the status panel shows.
            statusPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            ObservableField error = viewModel != null ? viewModel.errorObject : null;
            updateRegistration(1, error);
            // A null model or null field passes null to the error panel.
            errorView.setErrorObject(error != null ? (ErrorObject) error.get() : null);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            ObservableBoolean offline = viewModel != null ? viewModel.isOfflineVisible : null;
            updateRegistration(2, offline);
            // A null model or null field means not offline.
            statusBar.setOffline(offline != null && offline.get());
        }
        // 0x18 holds no field bits, so the panels get the model only on a full invalidation or
        // after setViewModel, not on each observable change.
        if ((dirtyFlags & 0x18L) != 0) {
            mainView.setViewModel(viewModel);
            mainStatus.setViewModel(viewModel);
            mainStatusAlt.setViewModel(viewModel);
        }
        // The nested bindings run after their inputs were set above, so a single pass shows the
        // new values.
        executeBindingsOn(mainView);
        executeBindingsOn(mainStatus);
        executeBindingsOn(mainStatusAlt);
        executeBindingsOn(errorView);
        executeBindingsOn(statusBar);
    }

    // dirty flags: 0x1 viewModel.isContentVisible, 0x2 viewModel.errorObject, 0x4 viewModel.isOfflineVisible,
    // 0x8 viewModel, 0x10 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
