/*
 * Finds the title, two text inputs and two buttons of the duration dialog and keeps them in typed
 * fields. The public constructor gathers them from the root into a five-slot array, and the
 * private one casts each slot to its field.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_duration.xml (IntervalDialog), found by id.
 */
public class DurationBinding extends ViewOnlyBinding {

    /**
     * Gives each id its index in the bindings array; indexes must stay below the count 5 and agree
     * with the casts below.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.titleView, 0);
        viewsWithIds.put(R.id.firstInput, 1);
        viewsWithIds.put(R.id.secondInput, 2);
        viewsWithIds.put(R.id.confirmButton, 3);
        viewsWithIds.put(R.id.saveButton, 4);
    }

    public final TextView titleView;
    public final EditText firstInput;
    public final EditText secondInput;
    public final Button confirmButton;
    public final Button saveButton;

    public DurationBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewsWithIds));
    }

    private DurationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // An id missing from the layout leaves its field null; a view of another type, such as a
        // TextView where an EditText is expected, throws ClassCastException.
        this.titleView = (TextView) bindings[0];
        this.firstInput = (EditText) bindings[1];
        this.secondInput = (EditText) bindings[2];
        this.confirmButton = (Button) bindings[3];
        this.saveButton = (Button) bindings[4];
        setRootTag(root);
    }
}
