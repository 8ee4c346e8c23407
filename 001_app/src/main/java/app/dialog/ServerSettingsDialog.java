/*
 * Lets the user choose a server mode from 0 to 5 using two radio groups that behave as one,
 * clearing the other group on each pick. Checking any option except the custom server saves that
 * mode at once, notifies the listener and closes the dialog. The custom option reveals a URL field
 * whose Save button checks the URL, stores it and selects mode 5. applyMode wipes mode-related
 * settings but carries four values across the reset. updateFocusLinks rewires D-pad focus whenever
 * the URL field is shown or hidden.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.melrizo.player.util.TextBinder;

import app.databinding.views.ServerSettingsDialogBinding;
import app.resource.AppIdResources;
import app.resource.ResIds;
import app.settings.AppSettings;
import url.UrlParser;

public class ServerSettingsDialog extends BaseDialog {
    private final AppSettings settings;
    private final ModeListener listener;
    private final boolean showAdvanced;

    /**
     * Called only after the new mode and the carried-over settings have been written.
     */
    public interface ModeListener {
        void onModeSelected(int mode);
    }

    // Resetting the mode clears these settings, so they are carried over.
    private void applyMode(int mode) {
        boolean autoStart = settings.isAutoStart();
        boolean muted = settings.isMuted();
        boolean fullscreen = settings.isFullscreen();
        String url = settings.getServerUrl();
        // resetMode comes before the setters; writing the preserved values before it would let the
        // reset erase them.
        settings.resetMode();
        settings.setMode(mode);
        settings.setAutoStart(autoStart);
        settings.setMuted(muted);
        settings.setFullscreen(fullscreen);
        settings.setServerUrl(url);
        listener.onModeSelected(mode);
        dismiss();
    }

    private void onPrimaryModeChecked(RadioGroup group, int checkedId) {
        // clearCheck on the other group fires this listener with -1, so the early return stops
        // that clearing from applying a mode or clearing back in turn.
        if (checkedId == -1) {
            return;
        }
        ((ServerSettingsDialogBinding) binding).secondaryModeGroup.clearCheck();
        if (checkedId == ResIds.customServerOption) {
            ((ServerSettingsDialogBinding) binding).serverUrlContainer.setVisibility(View.VISIBLE);
            updateFocusLinks();
        } else {
            ((ServerSettingsDialogBinding) binding).serverUrlContainer.setVisibility(View.GONE);
            updateFocusLinks();
            // Any primary option other than mode0 and the custom server maps to mode 2, e.g.
            // mode2Option gives 2.
            int mode = checkedId != ResIds.mode0Option ? 2 : 0;
            applyMode(mode);
        }
    }

    private void onSecondaryModeChecked(RadioGroup group, int checkedId) {
        if (checkedId == -1) {
            return;
        }
        ((ServerSettingsDialogBinding) binding).primaryModeGroup.clearCheck();
        ((ServerSettingsDialogBinding) binding).serverUrlContainer.setVisibility(View.GONE);
        updateFocusLinks();
        int mode;
        // Any secondary option other than mode4 and mode3 maps to mode 1.
        if (checkedId == ResIds.mode4Option) {
            mode = 4;
        } else if (checkedId == ResIds.mode3Option) {
            mode = 3;
        } else {
            mode = 1;
        }
        applyMode(mode);
    }

    private void onSaveUrlClicked(View v) {
        String url = ((ServerSettingsDialogBinding) binding).serverUrlInput.getText().toString().trim();
        // Requires non-empty trimmed text whose parsed host is also non-empty; otherwise the field
        // shows an error and nothing is saved or closed.
        boolean valid = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(UrlParser.parse(url).host);
        if (!valid) {
            ((ServerSettingsDialogBinding) binding).serverUrlInput.setError("Enter a server URL");
            return;
        }
        // Stored before applyMode, which reads the URL back and rewrites it after resetMode, so
        // the new URL survives the reset.
        settings.setServerUrl(url);
        applyMode(5);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    // D-pad navigation depends on which optional sections are shown.
    private void updateFocusLinks() {
        boolean hasUrlInput = ((ServerSettingsDialogBinding) binding).serverUrlContainer.getVisibility() == View.VISIBLE;
        boolean showScheduled = ((ServerSettingsDialogBinding) binding).advancedOptions.getVisibility() == View.VISIBLE;
        // Down from the custom option goes to the URL input when it is shown, else to mode4Option
        // when the advanced section is visible, else to the start of the secondary group.
        int nextDown = hasUrlInput ? ResIds.serverUrlInput : (showScheduled ? ResIds.mode4Option : ResIds.secondaryModeStart);
        ((ServerSettingsDialogBinding) binding).customServerOption.setNextFocusDownId(nextDown);
        int scheduleDown = showScheduled ? ResIds.mode4Option : ResIds.secondaryModeStart;
        ((ServerSettingsDialogBinding) binding).saveButton.setNextFocusDownId(scheduleDown);
        ((ServerSettingsDialogBinding) binding).mode4Option.setNextFocusUpId(hasUrlInput ? ResIds.saveUrlButton : ResIds.customServerOption);
    }

    public ServerSettingsDialog(Context context, ModeListener listener, AppSettings settings, boolean showAdvanced) {
        super(context);
        this.settings = settings;
        this.listener = listener;
        this.showAdvanced = showAdvanced;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialogServerSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextBinder.bind(((ServerSettingsDialogBinding) binding).content, settings.getFontPath());
        int mode = settings.getMode();
        if (showAdvanced) {
            ((ServerSettingsDialogBinding) binding).advancedOptions.setVisibility(View.VISIBLE);
            ((ServerSettingsDialogBinding) binding).mode4Option.setVisibility(View.VISIBLE);
        }
        // Maps the saved mode to its option; mode 5 also reveals the URL field, and a value
        // outside 0 to 5 checks nothing.
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        if (mode != 4) {
                            if (mode == 5) {
                                ((ServerSettingsDialogBinding) binding).customServerOption.setChecked(true);
                                ((ServerSettingsDialogBinding) binding).serverUrlContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ((ServerSettingsDialogBinding) binding).mode4Option.setChecked(true);
                        }
                    } else {
                        ((ServerSettingsDialogBinding) binding).mode3Option.setChecked(true);
                    }
                } else {
                    ((ServerSettingsDialogBinding) binding).mode2Option.setChecked(true);
                }
            } else {
                ((ServerSettingsDialogBinding) binding).mode1Option.setChecked(true);
            }
        } else {
            ((ServerSettingsDialogBinding) binding).mode0Option.setChecked(true);
        }

        String savedUrl = settings.getServerUrl();
        if (!TextUtils.isEmpty(savedUrl)) {
            ((ServerSettingsDialogBinding) binding).serverUrlInput.setText(savedUrl);
        }

        // Focus links are set after the visibility changes above, and the group listeners are
        // attached last, so the setChecked calls do not trigger applyMode and close the dialog on
        // open.
        updateFocusLinks();
        ((ServerSettingsDialogBinding) binding).primaryModeGroup.setOnCheckedChangeListener((group, checkedId) -> onPrimaryModeChecked(group, checkedId));
        ((ServerSettingsDialogBinding) binding).secondaryModeGroup.setOnCheckedChangeListener((group, checkedId) -> onSecondaryModeChecked(group, checkedId));
        ((ServerSettingsDialogBinding) binding).saveButton.setOnClickListener(this::onSaveUrlClicked);
        ((ServerSettingsDialogBinding) binding).cancelButton.setOnClickListener(this::onCancelClicked);
    }
}
