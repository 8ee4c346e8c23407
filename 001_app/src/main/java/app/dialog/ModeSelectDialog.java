/*
 * Offers a choice between standard and experimental mode as two radio options, with the current
 * choice read from AppSettings, checked and focused. Picking an option writes it to the settings,
 * tells the listener and closes the dialog at once. The close button dismisses without changes.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melrizo.player.util.TextBinder;

import app.resource.AppIdResources;
import app.resource.ResIds;
import app.databinding.views.ModeSelectBinding;
import app.settings.AppSettings;

/**
 * Lets user to select regular mode vs experimental mode
 */
public class ModeSelectDialog extends BaseDialog{
    private final AppSettings settings;
    private final OnModeListener listener;

    public interface OnModeListener {
        void onModeSelected(boolean isExperimental);
    }

    public ModeSelectDialog(Context context, OnModeListener listener, AppSettings settings) {
        super(context);
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_mode_select;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextBinder.bind(((ModeSelectBinding) binding).titleView, settings.getFontPath());

        // The checked states are set before the group listener is attached further down, so this
        // initial setup does not fire onModeChanged and close the dialog.
        boolean isExp = settings.isExperimental();

        ((ModeSelectBinding) binding).standardOption.setText("Standard");
        ((ModeSelectBinding) binding).standardOption.setChecked(!isExp);

        ((ModeSelectBinding) binding).experimentalOption.setText("Experimental");
        ((ModeSelectBinding) binding).experimentalOption.setChecked(isExp);

        // Focus starts on the option that matches the stored mode.
        if (isExp) {
            ((ModeSelectBinding) binding).experimentalOption.requestFocus();
        } else {
            ((ModeSelectBinding) binding).standardOption.requestFocus();
        }

        ((ModeSelectBinding) binding).modeGroup.setOnCheckedChangeListener(this::onModeChanged);
        ((ModeSelectBinding) binding).closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onModeChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the experimental option counts as standard mode. The setting
        // is saved before the listener runs, so the listener already sees the new value in the
        // settings.
        boolean isExperimental = checkedId == ResIds.experimental_option;
        settings.setExperimental(isExperimental);
        listener.onModeSelected(isExperimental);
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }
}
