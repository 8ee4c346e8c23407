/*
 * Finds the title, prompt and two buttons of the countdown dialog and keeps them in typed fields.
 * The public constructor collects them from the root into a four-slot array, which the private
 * constructor casts field by field.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_countdown.xml (CountdownDialog), found by id.
 */
public class CountdownDialogBinding extends ViewOnlyBinding {

    /**
     * Gives each id its index in the bindings array; indexes must stay below 4 and agree with the
     * casts below.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.titleText, 0);
        viewsWithIds.put(R.id.promptText, 1);
        viewsWithIds.put(R.id.dismissButton, 2);
        viewsWithIds.put(R.id.confirmButton, 3);
    }

    public final TextView titleText;
    public final TextView promptText;
    public final Button dismissButton;
    public final Button confirmButton;

    public CountdownDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewsWithIds));
    }

    private CountdownDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // An id absent from the layout leaves its field null; a view of another type throws
        // ClassCastException.
        this.titleText = (TextView) bindings[0];
        this.promptText = (TextView) bindings[1];
        this.dismissButton = (Button) bindings[2];
        this.confirmButton = (Button) bindings[3];
        setRootTag(root);
    }
}
