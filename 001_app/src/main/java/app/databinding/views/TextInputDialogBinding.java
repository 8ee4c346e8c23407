package app.databinding.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The views of layout/dialog_text_input.xml under TextInputDialog's names. The layout is shared
 * with TextInputDialog2, so the mapper makes a TextInputBinding, which extends this class.
 */
public abstract class TextInputDialogBinding extends ViewOnlyBinding {
    public final TextView titleText;

    public final EditText inputEdit;

    public final Button cancelButton;

    public final Button okButton;

    protected TextInputDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView titleText, EditText inputEdit, Button cancelButton, Button okButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.inputEdit = inputEdit;
        this.cancelButton = cancelButton;
        this.okButton = okButton;
    }
}
