/*
 * Finds the six views of the auto-update dialog once and keeps them in typed fields. The public
 * constructor maps the root's view tree into an array of slots, and the private one casts each
 * slot to its field.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_auto_update.xml (AutoUpdateDialog), found by id.
 */
public class AutoUpdateDialogBinding extends ViewOnlyBinding {

    /**
     * Layout id to array slot; the slots must match the indexes read in the private constructor
     * and stay below the count 6 given to mapBindings.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.title_text, 0);
        viewsWithIds.put(R.id.type_group, 1);
        viewsWithIds.put(R.id.every_hours_text, 2);
        viewsWithIds.put(R.id.every_day_text, 3);
        viewsWithIds.put(R.id.save_button, 4);
        viewsWithIds.put(R.id.cancel_button, 5);
    }

    public final TextView titleText;
    public final RadioGroup typeGroup;
    public final TextView everyHoursText;
    public final TextView everyDayText;
    public final Button saveButton;
    public final Button cancelButton;

    public AutoUpdateDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewsWithIds));
    }

    private AutoUpdateDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // A view of another type than its field fails here with ClassCastException; an id absent
        // from the layout leaves its slot and field null.
        this.titleText = (TextView) bindings[0];
        this.typeGroup = (RadioGroup) bindings[1];
        this.everyHoursText = (TextView) bindings[2];
        this.everyDayText = (TextView) bindings[3];
        this.saveButton = (Button) bindings[4];
        this.cancelButton = (Button) bindings[5];
        // Tags the root with this binding, so it can be found again from the view.
        setRootTag(root);
    }
}
