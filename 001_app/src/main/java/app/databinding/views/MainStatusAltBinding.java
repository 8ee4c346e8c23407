/*
 * Binds a MainViewModel to a status row made of a root layout, a status text view and two views
 * held by the base class: one gets an image URL and one gets text. Observable callbacks and
 * setViewModel only OR bits into mDirtyFlags. executeBindings then takes those bits, re-reads just
 * the model fields they cover, re-registers on those fields and writes the results into the views.
 * Stored bits 1, 2, 4 and 8 mark the four observables, 16 a new model and 32 a full invalidation.
 * In this variant the row can show only while the feature flag is true.
 */
package app.databinding.views;

import adapters.BindingAdapters;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.resource.AppBoolResources;

import com.melrizo.player.view.main.MainViewModel;

import text.TextBindingAdapter;

import me.grantland.widget.AutofitTextView;

public class MainStatusAltBinding extends StatusItemAltBinding {

    /**
     * Both stay null: the layout has no included layouts and no views looked up by id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final LinearLayoutCompat rootLayout;
    private final AppCompatTextView statusView;

    /**
     * Read and written only under synchronized(this), so a change recorded while a pass runs lands
     * after the snapshot and triggers another pass.
     */
    private long mDirtyFlags;

    public MainStatusAltBinding(DataBindingComponent bindingComponent, View root) {
        // Collects the four tagged views of the inflated root into an array, with the root layout
        // at index 0, which the private constructor unpacks.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    /**
     * Callback for the isFeatureEnabled registration (local id 2). fieldId 0 reports a change of
     * the whole value: it sets bit 4 and returns true, so the base class schedules a rebind. Any
     * other id returns false and is ignored.
     */
    private boolean onChangeEnabled(ObservableBoolean enabled, int fieldId) {
        if (fieldId == 0){
            synchronized(this) {
                this.mDirtyFlags |= 4L;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bit 8 is only in mask 0x38, so a pairing code change refreshes the code text and leaves
     * visibility untouched.
     */
    private boolean onChangePairingCode(ObservableField<String> obsPairingCode, int fieldId) {
        if (fieldId == 0){
            synchronized(this) {
                this.mDirtyFlags |= 8L;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bit 1 reaches the root visibility through mask 0x37.
     */
    private boolean onChangeVisible(ObservableBoolean visible, int fieldId) {
        if (fieldId == 0){
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bit 2 is in both 0x32 and 0x37, so a new URL refreshes the image view and can also flip the
     * root visibility.
     */
    private boolean onChangeSubtitle(ObservableField<String> subtitle, int fieldId) {
        if (fieldId == 0){
            synchronized(this) {
                this.mDirtyFlags |= 2L;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the updateRegistration calls in executeBindings: 0 isPairingVisible, 1
        // autoPairingUrl, 2 isFeatureEnabled, 3 pairingCode.
        switch (localFieldId) {
            case 0:
                return this.onChangeVisible((ObservableBoolean) object, fieldId);
            case 1:
                return this.onChangeSubtitle((ObservableField) object, fieldId);
            case 2:
                return this.onChangeEnabled((ObservableBoolean) object, fieldId);
            case 3:
                return this.onChangePairingCode((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setViewModel(MainViewModel viewModel) {
        // Bit 16 is in every mask that reads the model, so a new model re-reads all four
        // observables and moves the registrations to its fields.
        super.viewModel = viewModel;
        synchronized(this) {
            this.mDirtyFlags |= 16L;
        }
        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear happen in one locked step, so a change recorded afterwards sets fresh
        // bits instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        boolean isFeatureDisabled = false;
        boolean sizeConfigured = false;
        boolean visible = false;
        ObservableField<String> obsPairingCode = null;
        String subtitle = null;

        ObservableBoolean isFeatureEnabled = null;
        boolean enabled = false;

        String pairingCode = null;

        MainViewModel model = super.viewModel;

        // 0x3f covers all six stored bits. For example, after setViewModel alone dirtyFlags is 16,
        // which hits 0x32, 0x37 and 0x38, so every observable is re-read.
        if ((dirtyFlags & 0x3fL) != 0L) {
            if ((dirtyFlags & 0x32L) != 0L) {
                if (model != null) {
                    obsPairingCode = model.autoPairingUrl;
                }
                this.updateRegistration(1, obsPairingCode);
                if (obsPairingCode != null) {
                    subtitle = obsPairingCode.get();
                }
            }

            if ((dirtyFlags & 0x37L) != 0L) {
                if (model != null) {
                    isFeatureEnabled = model.isFeatureEnabled;
                }
                this.updateRegistration(2, isFeatureEnabled);
                if (isFeatureEnabled != null) {
                    enabled = isFeatureEnabled.get();
                }
                isFeatureDisabled = (!enabled);
                if (((dirtyFlags & 0x37L) != 0L)) {
                    // Derived bit 4096 (0x1000) is set only when the feature is enabled, and only
                    // that bit lets the isPairingVisible block below run. When disabled, 8192 is
                    // set instead.
                    if (isFeatureDisabled) {
                        dirtyFlags |= 8192L;
                    } else {
                        dirtyFlags |= 4096L;
                    }
                }
            }

            if ((dirtyFlags & 0x38L) != 0L) {
                ObservableField<String> obsCode = null;
                if (model != null) {
                    obsCode = model.pairingCode;
                }
                this.updateRegistration(3, obsCode);
                if (obsCode != null) {
                    pairingCode = obsCode.get();
                }
            }
        }

        if ((dirtyFlags & 0x20L) != 0L) {
            // Bit 32 comes only from invalidateAll, so the resource-driven status view is
            // evaluated on full invalidation and not on model changes.
            boolean isTvSize = statusView.getResources().getBoolean(AppBoolResources.show_status_view);
            sizeConfigured = (dirtyFlags & 0x20L) != 0 && isTvSize;

            if (sizeConfigured) {
                dirtyFlags |= 128L;
            } else {
                dirtyFlags |= 64L;
            }
        }

        if ((dirtyFlags & 0x1000L) != 0L) {
            ObservableBoolean obsIsPaired = null;
            if (model != null) {
                obsIsPaired = model.isPairingVisible;
            }
            // Runs only under derived bit 0x1000. Otherwise visible keeps its false default until
            // the next block may force it.
            this.updateRegistration(0, obsIsPaired);
            if (obsIsPaired != null) {
                visible = obsIsPaired.get();
            }
        }

        if ((dirtyFlags & 0x37L) != 0L) {
            // A disabled feature forces visible to true, which hides the root. For example, with a
            // null model enabled reads false, so the row is GONE whatever the other fields hold.
            if (isFeatureDisabled) {
                visible = true;
            }

            if ((dirtyFlags & 0x37L) != 0L) {
                // Derived bit 256 (0x100) marks visible as false, the only case in which the URL
                // decides visibility.
                if (visible) {
                    dirtyFlags |= 512L;
                } else {
                    dirtyFlags |= 256L;
                }
            }
        }

        boolean hideUrl = false;
        // Reads autoPairingUrl again because the earlier read ran only under 0x32. A change to
        // isPairingVisible alone (dirtyFlags 1) reaches this point without that read: 1 enters
        // 0x37, an enabled feature sets 0x1000, and a false visible sets 0x100.
        if ((dirtyFlags & 0x100L) != 0L) {
            if (model != null) {
                obsPairingCode = model.autoPairingUrl;
            }
            this.updateRegistration(1, obsPairingCode);
            if (obsPairingCode != null) {
                subtitle = obsPairingCode.get();
            }
            hideUrl = subtitle == null;
        }

        // The root layout is hidden when visible is set or the subtitle is missing
        int rootLayoutVisibility = View.GONE;
        if ((dirtyFlags & 0x37L) != 0L) {
            // Worked cases: visible true gives true (GONE); visible false with a null URL gives
            // true (GONE); visible false with a URL gives false (VISIBLE). hideUrl keeps its false
            // default only when visible is true, where it is not consulted.
            boolean hideRootView = (!visible) ? hideUrl : visible;

            if ((dirtyFlags & 0x37L) != 0L) {
                if (hideRootView) {
                    dirtyFlags |= 2048L;
                } else {
                    dirtyFlags |= 1024L;
                }
            }

            if (hideRootView)
                rootLayoutVisibility = View.GONE;
            else
                rootLayoutVisibility = View.VISIBLE;
        }

        if ((dirtyFlags & 0x37L) != 0L) {
            this.rootLayout.setVisibility(rootLayoutVisibility);
        }
        if ((dirtyFlags & 0x20L) != 0L) {
            // Visible only when the show_status_view boolean resource is true.
            this.statusView.setVisibility(
                    statusView.getResources().getBoolean(AppBoolResources.show_status_view) ?
                            View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x32L) != 0L) {
            // The URL view updates on a URL change, a new model or full invalidation. subtitle
            // stays null when there is no model or no value.
            BindingAdapters.setImageUrl(this.urlView, subtitle);
        }
        if ((dirtyFlags & 0x38L) != 0L) {
            // pairingCode stays null with no model or an unset field, and that null is passed to
            // setText.
            TextBindingAdapter.setText(this.codeView, pairingCode);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only stored bits count here, because derived bits exist just inside one
            // executeBindings pass.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning 32 instead of OR-ing replaces the pending bits. This is enough because bit
            // 32 belongs to every mask tested in executeBindings.
            this.mDirtyFlags = 32L;
        }

        this.requestRebind();
    }

    private MainStatusAltBinding(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class gets bindings[1] and bindings[2]. The order of views in this array comes
        // from the layout's binding tags and differs from MainStatusBinding.
        super(bindingComponent, root, 4, (AppCompatImageView) bindings[1], (AutofitTextView) bindings[2]);
        // Replaced by 32 when invalidateAll runs at the end of this constructor.
        this.mDirtyFlags = -1L;

        this.rootLayout = (LinearLayoutCompat) bindings[0];
        // Binding tags are cleared once the views have been mapped.
        this.rootLayout.setTag(null);
        this.statusView = (AppCompatTextView) bindings[3];
        this.statusView.setTag(null);
        this.urlView.setTag(null);
        this.codeView.setTag(null);

        // Links the root view to this binding before the first rebind is requested.
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
}
