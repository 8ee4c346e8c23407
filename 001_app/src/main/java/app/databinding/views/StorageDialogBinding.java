/*
 * Gives the storage dialog typed, final references to its six views, found once when the binding
 * is built. The public constructor asks mapBindings to walk the root and drop each view whose id
 * is in viewsWithIds into that id's slot of a six-slot array. The private constructor then casts
 * each slot into its field and tags the root. The layout binds no data, so nothing changes after
 * construction.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_storage.xml (StorageDialog), found by id.
 */
public class StorageDialogBinding extends ViewOnlyBinding {

    /**
     * Maps each view id to its slot in the bindings array. Slots 0 to 5 must agree with the array
     * size 6 given to mapBindings and with the casts below, or a field gets the wrong view or a
     * ClassCastException.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.titleText, 0);
        viewsWithIds.put(R.id.externalStorageSwitch, 1);
        viewsWithIds.put(R.id.externalPathLayout, 2);
        viewsWithIds.put(R.id.externalPathText, 3);
        viewsWithIds.put(R.id.storageList, 4);
        viewsWithIds.put(R.id.closeButton, 5);
    }

    public final TextView titleText;
    public final SwitchCompat externalStorageSwitch;
    public final LinearLayout externalPathLayout;
    public final TextView externalPathText;
    public final ListView storageList;
    public final Button closeButton;

    public StorageDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewsWithIds));
    }

    private StorageDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means this binding observes nothing.
        super(bindingComponent, root, 0);
        this.titleText = (TextView) bindings[0];
        this.externalStorageSwitch = (SwitchCompat) bindings[1];
        this.externalPathLayout = (LinearLayout) bindings[2];
        this.externalPathText = (TextView) bindings[3];
        this.storageList = (ListView) bindings[4];
        this.closeButton = (Button) bindings[5];
        // Tags the root with this binding so the library can find the binding again from the view.
        setRootTag(root);
    }
}
