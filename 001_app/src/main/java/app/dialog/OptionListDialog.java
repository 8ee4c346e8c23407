/*
 * Lists the options of an OptionSource as radio buttons, selects the one the user checks, and then
 * closes. While attached to a window it listens to the source and rebuilds the whole list on each
 * change. The source's currently selected option is matched by id, checked and given focus.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melrizo.player.util.TextBinder;

import java.util.List;

import app.bgmusic.overlay.Option;
import app.bgmusic.overlay.OptionSource;

import app.databinding.views.OptionListDialogBinding;

import app.resource.AppIdResources;

import app.settings.AppSettings;

public class OptionListDialog
        extends BaseDialog
        implements OptionSource.OptionListener {

    private final OptionSource source;

    private final AppSettings settings;

    public OptionListDialog(Context context, OptionSource source, AppSettings settings) {
        super(context);
        this.source = source;
        this.settings = settings;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_option_list;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow, so the source holds this dialog only
        // while it is attached.
        source.addListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextBinder.bind(((OptionListDialogBinding) binding).titleText, settings.getFontPath());
        ((OptionListDialogBinding) binding).closeButton.setOnClickListener(this::onCloseClick);
        // The first fill happens here; later fills come from onOptionsChanged.
        populateOptions();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        source.removeListener(this);
    }

    @Override
    public void onOptionsChanged() {
        populateOptions();
    }

    private void populateOptions() {
        RadioGroup group = ((OptionListDialogBinding) binding).optionGroup;
        // Rebuilds from scratch, dropping old buttons, their ids and their listeners.
        group.removeAllViews();
        Option selected = source.getSelected();
        List options = source.getOptions();
        for (Option option : (List<Option>) options) {
            // A fresh id for each button, because RadioGroup.check works by view id.
            int btnId = View.generateViewId();
            RadioButton button = new RadioButton(getContext());
            button.setId(btnId);
            button.setText(option.getName());
            button.setTag(option);
            group.addView(button);
            // Compared by id rather than by reference, so an equal option from a newly fetched
            // list still counts. The selected option's id must be non-null.
            if (selected != null && selected.getId().equals(option.getId())) {
                group.check(btnId);
                button.requestFocus();
            }
            // The listener is attached after the pre-check, so checking the selected option here
            // neither selects it again nor dismisses the dialog.
            button.setOnCheckedChangeListener((v, checked) -> onOptionChecked(option, v, checked));
        }
    }

    private void onOptionChecked(Option option, CompoundButton v, boolean checked) {
        // The button that becomes unchecked also reports, with false, and is ignored; only the
        // newly checked option is selected.
        if (checked) {
            source.select(option);
            dismiss();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
