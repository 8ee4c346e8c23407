/*
 * Drives a main screen's root visibility, title text, pairing status text and time view from a
 * view model's pairing flag, title and subtitle observables. Setting the view model, or a change
 * in any observed field, marks a bit in mDirtyFlags. onFieldChange routes observable callbacks by
 * local field id, and executeBindings later recomputes only the outputs whose masks overlap the
 * marked bits. The pairing flag is read first because it decides whether the title and subtitle
 * are read at all.
 */
package app.databinding.views;

import text.TextBindingAdapter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.resource.AppBoolResources;
import app.resource.ResString;

import com.melrizo.player.view.main.MainViewModel;

import me.grantland.widget.AutofitTextView;

public class MainViewBinding extends MainViewBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * No view is looked up by id; every slot of the bindings array comes from binding tags.
     */
    private static final SparseIntArray viewsWithIds = null;
    private final LinearLayoutCompat rootLayout;
    private final AppCompatTextView timeView;
    private final AppCompatTextView pairingView;

    public MainViewBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: 0 is the root layout, 1 the title view, 2 the time view and 3 the pairing
        // view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    private MainViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed fields: isPaired as 0, title as 1, subtitle as 2. These match onFieldChange().
        super(bindingComponent, root, 3
            , (AutofitTextView) bindings[1]
            );
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.timeView = (AppCompatTextView) bindings[2];
        this.timeView.setTag(null);
        this.pairingView = (AppCompatTextView) bindings[3];
        this.pairingView.setTag(null);
        this.titleView.setTag(null);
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
                // 0x10 lies in every mask that executeBindings tests, so the next pass recomputes
                // all outputs, including the time view, which no other flag refreshes.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPaired((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelTitle((ObservableField) object, fieldId);
            case 2 :
                return onChangeViewModelSubtitle((ObservableField) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelPaired(ObservableBoolean viewModelPaired, int fieldId) {
        // Only fieldId 0, the data binding id for a change of the whole observable, marks the
        // binding dirty. The title and subtitle handlers below follow the same rule.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(ObservableField viewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubtitle(ObservableField viewModelSubtitle, int fieldId) {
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
            // Snapshotting and clearing under the lock keeps a change that arrives mid-pass for
            // the next pass.
            mDirtyFlags = 0;
        }
        MainViewModel viewModel = this.viewModel;
        boolean viewModelPairedGet = false;
        String pairingText = null;

        // The masks are unions of input bits. 0x1b covers pairing, title, view model and
        // invalidation, for the root visibility. 0x19 covers pairing, view model and invalidation,
        // for the pairing text. 0x1d covers pairing, subtitle, view model and invalidation, for
        // the title text.
        if ((dirtyFlags & 0x1fL) != 0) {
            ObservableBoolean viewModelPaired = null;
            if (viewModel != null) {
                viewModelPaired = viewModel.isPairingVisible;
            }
            // Re-registering on each relevant pass moves the listener to the current view model's
            // observable, or drops it when the view model is null.
            updateRegistration(0, viewModelPaired);
            if (viewModelPaired != null) {
                viewModelPairedGet = viewModelPaired.get();
            }
            if ((dirtyFlags & 0x1bL) != 0) {
                if (viewModelPairedGet) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    // Bit 0x80 is set only when not paired, and it is what makes the title below
                    // be read. While paired, the title is neither read nor re-registered.
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModelPairedGet) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x1dL) != 0) {
                if (viewModelPairedGet) {
                    dirtyFlags |= 0x4000L;
                }
                else {
                    // Likewise, 0x2000 gates reading the subtitle, which becomes the title text
                    // only while not paired.
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                pairingText = pairingView.getResources().getString(viewModelPairedGet ? ResString.paired_status : ResString.unpaired_status);
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {
            boolean showTime = timeView.getResources().getBoolean(AppBoolResources.showTime);
            if (showTime) {
                dirtyFlags |= 0x400L;
            }
            else {
                dirtyFlags |= 0x200L;
            }
        }
        // only read while not paired
        boolean viewModelTitleMissing = false;
        if ((dirtyFlags & 0x80L) != 0) {
            ObservableField viewModelTitle = null;
            if (viewModel != null) {
                viewModelTitle = viewModel.title;
            }
            updateRegistration(1, viewModelTitle);
            // A null title observable and an observable holding null both count as missing.
            viewModelTitleMissing = (viewModelTitle != null ? (String) viewModelTitle.get() : null) == null;
        }
        String titleText = null;
        if ((dirtyFlags & 0x2000L) != 0) {
            ObservableField viewModelSubtitle = null;
            if (viewModel != null) {
                viewModelSubtitle = viewModel.subtitle;
            }
            updateRegistration(2, viewModelSubtitle);
            if (viewModelSubtitle != null) {
                titleText = (String) viewModelSubtitle.get();
            }
        }
        int rootVisibility = 0;
        if ((dirtyFlags & 0x1bL) != 0) {
            // Example: not paired with a null title gives VISIBLE, and not paired with a title set
            // gives GONE. Paired gives VISIBLE whatever the title holds, since the title is not
            // read in that case.
            boolean showRoot = viewModelPairedGet || viewModelTitleMissing;
            if (showRoot) {
                dirtyFlags |= 0x40L;
            }
            else {
                dirtyFlags |= 0x20L;
            }
            rootVisibility = showRoot ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x1dL) != 0) {
            // When paired, the fixed paired title string replaces the subtitle. When not paired,
            // titleText keeps the subtitle read above, which may be null.
            if (viewModelPairedGet) {
                titleText = titleView.getResources().getString(ResString.paired_title);
            }
        }
        else {
            titleText = null;
        }

        if ((dirtyFlags & 0x1bL) != 0) {
            this.rootLayout.setVisibility(rootVisibility);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            this.timeView.setVisibility(timeView.getResources().getBoolean(AppBoolResources.showTime) ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextBindingAdapter.setText(this.pairingView, pairingText);
        }
        if ((dirtyFlags & 0x1dL) != 0) {
            TextBindingAdapter.setText(this.titleView, titleText);
        }
    }

    // dirty flags: 0x1 viewModel.isPaired, 0x2 viewModel.title, 0x4 viewModel.subtitle, 0x8 viewModel, 0x10 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
