/*
 * Finds the rotation dialog's views by id and exposes them as final fields. These are a content
 * container, a radio group holding one option for landscape and one each for 90, 180 and 270, and
 * a close button. Everything is resolved once in the constructor; the binding keeps no other state
 * and observes nothing.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_rotation.xml (RotationDialog), found by id.
 */
public class RotationDialogBinding extends ViewOnlyBinding {

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // Slot numbers 0 to 6 link each id to the cast with the same index in the private
        // constructor.
        viewsWithIds.put(R.id.content, 0);
        viewsWithIds.put(R.id.rotationGroup, 1);
        viewsWithIds.put(R.id.landscapeOption, 2);
        viewsWithIds.put(R.id.rotation90Option, 3);
        viewsWithIds.put(R.id.rotation180Option, 4);
        viewsWithIds.put(R.id.rotation270Option, 5);
        viewsWithIds.put(R.id.closeButton, 6);
    }

    public final LinearLayout content;
    public final RadioGroup rotationGroup;
    public final RadioButton landscapeOption;
    public final RadioButton rotation90Option;
    public final RadioButton rotation180Option;
    public final RadioButton rotation270Option;
    public final Button closeButton;

    public RotationDialogBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots for the seven ids. mapBindings fills a slot only when it finds a view with
        // that id, so a missing id leaves that slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, viewsWithIds));
    }

    private RotationDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast must agree with the widget type in the layout under that id, or a
        // ClassCastException is thrown here.
        this.content = (LinearLayout) bindings[0];
        this.rotationGroup = (RadioGroup) bindings[1];
        this.landscapeOption = (RadioButton) bindings[2];
        this.rotation90Option = (RadioButton) bindings[3];
        this.rotation180Option = (RadioButton) bindings[4];
        this.rotation270Option = (RadioButton) bindings[5];
        this.closeButton = (Button) bindings[6];
        setRootTag(root);
    }
}
