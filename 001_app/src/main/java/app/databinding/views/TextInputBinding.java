/*
 * Gives the text input dialogs typed references to their title, input field and two buttons. The
 * public constructor has mapBindings place each view listed in viewsWithIds into a four-slot
 * array. The private constructor casts those slots into the final fields and tags the root. The
 * same binding serves both dialogs that inflate this layout.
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
 * The views of layout/dialog_text_input.xml (TextInputDialog and PrefilledTextInputDialog), found
 * by id.
 */
public class TextInputBinding extends ViewOnlyBinding {

    /**
     * Slot numbers 0 to 3 tie each id to the cast at the same index below, and they must stay
     * within the array size 4.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.titleView, 0);
        viewsWithIds.put(R.id.inputField, 1);
        viewsWithIds.put(R.id.cancelButton, 2);
        viewsWithIds.put(R.id.okButton, 3);
    }

    public final TextView titleView;
    public final EditText inputField;
    public final Button cancelButton;
    public final Button okButton;

    public TextInputBinding(DataBindingComponent bindingComponent, View root) {
        // 4 is the slot count and must equal the number of ids mapped in viewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewsWithIds));
    }

    private TextInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.titleView = (TextView) bindings[0];
        this.inputField = (EditText) bindings[1];
        this.cancelButton = (Button) bindings[2];
        this.okButton = (Button) bindings[3];
        setRootTag(root);
    }
}
