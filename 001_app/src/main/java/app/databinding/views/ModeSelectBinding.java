/*
 * Finds the mode selection dialog's title, a radio group with two options, and a close button by
 * id, and exposes them as final fields. Nothing is bound from a model or observed, so the views
 * are resolved once in the constructor.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_mode_select.xml (ModeSelectDialog), found by id.
 */
public class ModeSelectBinding extends ViewOnlyBinding {

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // These ids use underscores, unlike the field names. The slot numbers 0 to 4 are what link
        // each id to its field.
        viewsWithIds.put(R.id.title_view, 0);
        viewsWithIds.put(R.id.mode_group, 1);
        viewsWithIds.put(R.id.standard_option, 2);
        viewsWithIds.put(R.id.experimental_option, 3);
        viewsWithIds.put(R.id.close_button, 4);
    }

    public final TextView titleView;
    public final RadioGroup modeGroup;
    public final RadioButton standardOption;
    public final RadioButton experimentalOption;
    public final Button closeButton;

    public ModeSelectBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots, one per id. The count must cover every slot number used above, or
        // mapBindings would index past the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewsWithIds));
    }

    private ModeSelectBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.titleView = (TextView) bindings[0];
        // Each cast follows the slot table. If the layout puts a different widget type under one
        // of these ids, it fails here with ClassCastException.
        this.modeGroup = (RadioGroup) bindings[1];
        this.standardOption = (RadioButton) bindings[2];
        this.experimentalOption = (RadioButton) bindings[3];
        this.closeButton = (Button) bindings[4];
        setRootTag(root);
    }
}
