/*
 * Finds the message dialog's container, title and action button by id in an inflated view and
 * exposes them as fields. No variables or observables exist, so nothing is rebound after
 * construction.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_message.xml (MessageDialog), found by id.
 */
public class MessageBinding extends ViewOnlyBinding {

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // Slots 0 to 2 must match the indexes that the private constructor casts; the rootView id
        // takes slot 0.
        viewsWithIds.put(R.id.rootView, 0);
        viewsWithIds.put(R.id.titleView, 1);
        viewsWithIds.put(R.id.actionButton, 2);
    }

    public final LinearLayout rootView;
    public final TextView titleView;
    public final Button actionButton;

    public MessageBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewsWithIds));
    }

    private MessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so this binding registers no observables.
        super(bindingComponent, root, 0);
        this.rootView = (LinearLayout) bindings[0];
        this.titleView = (TextView) bindings[1];
        this.actionButton = (Button) bindings[2];
        // setRootTag ties this binding to root, so it can be looked up from the view later.
        setRootTag(root);
    }
}
