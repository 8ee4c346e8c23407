// Stand-in for androidx.databinding.ViewDataBinding of the data-binding runtime (not served here),
// with the members the project's hand-written bindings call. A change of a registered observable
// goes to onFieldChange; when that returns true the bindings are re-run by a post on the main
// Looper (a contained binding asks its container), so tests run them by idling the main looper.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

public abstract class ViewDataBinding extends BaseObservable {

    private final View root;
    private final FieldListener[] fieldListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable rebindRunnable = this::rebind;
    private boolean pendingRebind;
    private boolean executing;
    private ViewDataBinding containingBinding;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.fieldListeners = new FieldListener[localFieldCount];
    }

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    /** Marks the binding dirty for a change of local field localFieldId; true asks for a rebind. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public View getRoot() {
        return root;
    }

    /** The real runtime observes LiveData with the owner; the project binds no LiveData, so it is unused. */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    }

    /** Runs the pending bindings now, on the calling thread (the main thread). */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
        } else {
            executeBindingsInternal();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    private void executeBindingsInternal() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        mainHandler.post(rebindRunnable);
    }

    private void rebind() {
        synchronized (this) {
            pendingRebind = false;
        }
        executePendingBindings();
    }

    /**
     * Observes observable as local field localFieldId, dropping the one observed there before (null
     * only drops it). Returns whether the registration changed.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        FieldListener old = fieldListeners[localFieldId];
        if (old == null ? observable == null : old.target == observable) {
            return false;
        }
        if (old != null) {
            old.target.removeOnPropertyChangedCallback(old);
            fieldListeners[localFieldId] = null;
        }
        if (observable != null) {
            FieldListener listener = new FieldListener(this, localFieldId, observable);
            fieldListeners[localFieldId] = listener;
            observable.addOnPropertyChangedCallback(listener);
        }
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    /** An included binding's rebinds and pending bindings go through this one. */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.containingBinding = this;
        }
    }

    /**
     * The real runtime tags the root so that DataBindingUtil can look a binding up from its view;
     * nothing here does that look-up, so nothing is recorded.
     */
    protected void setRootTag(View view) {
    }

    protected static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    /**
     * Finds the views of a layout: the root tagged "layout/NAME_0" is slot 0, a view tagged
     * "binding_N" is slot N, a view whose id viewsWithIds maps to a slot is that slot. A child of a
     * tagged view whose root is tagged "layout/INCLUDED_0" and that includes names for that slot
     * becomes the included layout's binding (through the mapper) in its slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapView(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapView(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int tagSlot = -1;
        if (tag instanceof String) {
            String text = (String) tag;
            if (isRoot && text.startsWith("layout")) {
                tagSlot = parseSlot(text, text.lastIndexOf('_') + 1);
            } else if (text.startsWith("binding_")) {
                tagSlot = parseSlot(text, "binding_".length());
            }
        }
        int slot = tagSlot;
        if (slot < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            slot = viewsWithIds.get(view.getId(), -1);
        }
        if (slot >= 0 && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int include = tagSlot >= 0 && includes != null ? includes.find(tagSlot, child.getTag(), bindings) : -1;
            if (include >= 0) {
                bindings[includes.indexes[tagSlot][include]] =
                        DataBindingUtil.bind(bindingComponent, child, includes.layoutIds[tagSlot][include]);
            } else {
                mapView(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static int parseSlot(String tag, int start) {
        try {
            return Integer.parseInt(tag.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The layouts included under each tagged slot, with the slots and layout ids they fill. */
    protected static class IncludedLayouts {
        private final String[][] layouts;
        private final int[][] indexes;
        private final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }

        /** Index of the not yet filled include under parentSlot whose root carries tag. */
        private int find(int parentSlot, Object tag, Object[] bindings) {
            String[] names = layouts[parentSlot];
            if (names == null || !(tag instanceof String)) {
                return -1;
            }
            String text = (String) tag;
            int slash = text.indexOf('/');
            if (!text.startsWith("layout") || slash < 0 || !text.endsWith("_0")) {
                return -1;
            }
            String name = text.substring(slash + 1, text.length() - 2);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name) && bindings[indexes[parentSlot][i]] == null) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** Keeps the binding weakly, so an observable that outlives it does not keep it alive. */
    private static final class FieldListener extends Observable.OnPropertyChangedCallback {
        private final WeakReference<ViewDataBinding> binding;
        private final int localFieldId;
        private final Observable target;

        FieldListener(ViewDataBinding binding, int localFieldId, Observable target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int fieldId) {
            ViewDataBinding owner = binding.get();
            if (owner == null) {
                target.removeOnPropertyChangedCallback(this);
            } else if (sender == target) {
                owner.handleFieldChange(localFieldId, sender, fieldId);
            }
        }
    }
}
