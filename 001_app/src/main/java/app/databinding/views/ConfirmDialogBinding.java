/*
 * Finds the header, title and two buttons of the confirm dialog and keeps them in typed fields.
 * The public constructor collects them from the root into a four-slot array that the private one
 * casts field by field.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_confirm.xml (ConfirmDialog), found by id.
 */
public class ConfirmDialogBinding extends ViewOnlyBinding {

    /**
     * Each id's value is the index its view gets in the bindings array; it must stay below 4 and
     * match the casts below.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.headerText, 0);
        viewsWithIds.put(R.id.titleText, 1);
        viewsWithIds.put(R.id.positiveButton, 2);
        viewsWithIds.put(R.id.negativeButton, 3);
    }

    public final TextView headerText;
    public final TextView titleText;
    public final Button positiveButton;
    public final Button negativeButton;

    public ConfirmDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewsWithIds));
    }

    private ConfirmDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // A missing id leaves its field null, and a view of another type throws
        // ClassCastException.
        this.headerText = (TextView) bindings[0];
        this.titleText = (TextView) bindings[1];
        this.positiveButton = (Button) bindings[2];
        this.negativeButton = (Button) bindings[3];
        setRootTag(root);
    }
}
