/*
 * Resolves the views of a player settings layout and hands them to the shared settings binding,
 * which exposes them as fields. With no observed fields, onFieldChange never marks anything, and
 * executeBindings only clears the dirty flags. The binding lifecycle still completes: construction
 * invalidates, a rebind pass runs, and hasPendingBindings then returns false.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resource.ResIds;

import com.melrizo.player.util.view.RotationLayout;

/**
 * This layout has no bound expressions. The class only resolves views, and executeBindings() has nothing to
 * apply.
 */
public class PlayerSettingsBinding extends BaseSettingsBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;
    static {
        includes = null;
        // Eleven ids are mapped to slots 1 to 11, and slot 0 is the root, found by its binding
        // tag. The constructor's casts depend on these slot numbers.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(ResIds.rotation_layout, 1);
        viewsWithIds.put(ResIds.footer_view, 2);
        viewsWithIds.put(ResIds.section_layout, 3);
        viewsWithIds.put(ResIds.radio_group, 4);
        viewsWithIds.put(ResIds.radio_first, 5);
        viewsWithIds.put(ResIds.radio_third, 6);
        viewsWithIds.put(ResIds.radio_second, 7);
        viewsWithIds.put(ResIds.input_field, 8);
        viewsWithIds.put(ResIds.container, 9);
        viewsWithIds.put(ResIds.title_view, 10);
        viewsWithIds.put(ResIds.subtitle_view, 11);
    }
    private final ConstraintLayout mboundView0;

    public PlayerSettingsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
    }
    private PlayerSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are zero local fields. The casts follow the base constructor's parameter order,
        // not the slot numbers. For example, radioSecond receives slot 7 and radioThird slot 6,
        // matching the ids registered for them.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[9]
            , (AppCompatEditText) bindings[8]
            , (AppCompatRadioButton) bindings[5]
            , (AppCompatRadioButton) bindings[7]
            , (AppCompatRadioButton) bindings[6]
            , (LinearLayout) bindings[3]
            , (RadioGroup) bindings[4]
            , (RotationLayout) bindings[1]
            , (AppCompatTextView) bindings[10]
            , (AppCompatTextView) bindings[11]
            , (AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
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
                // Any non-zero value would do here: executeBindings has no mask to test and clears
                // the field whatever it holds.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since this binding registers no observable.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With nothing to bind, clearing the flags is all that is needed for hasPendingBindings() to report false
        // afterwards.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
}
