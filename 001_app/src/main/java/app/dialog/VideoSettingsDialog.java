/*
 * Edits two video settings in AppSettings: the render mode, chosen with three radio options, and a
 * duration typed into a number field. Once attached, the window is sized to most of the screen.
 * loadSettings fills the views from the settings after the binding exists. The save click runs
 * saveSettings, which writes the mode, then validates and writes the duration, and only on success
 * closes and calls onSaved. The cancel click closes without writing.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.melrizo.player.App;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;
import com.melrizo.player.util.VideoRenderMode;

import app.resource.ResString;
import app.resource.AppIdResources;
import app.settings.AppSettings;
import app.databinding.views.BaseSettingsBinding;

public class VideoSettingsDialog extends BaseDialog implements View.OnFocusChangeListener {
    private AppSettings settings;
    private final OnSaveListener listener;

    public interface OnSaveListener {
        void onSaved();
    }

    public VideoSettingsDialog(Context context, OnSaveListener listener) {
        super(context);
        this.listener = listener;

    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_video_settings;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setLayout((int)(LaunchHelper.getScreenWidth() * 0.8), (int)(LaunchHelper.getScreenHeight() * 0.9));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load settings
        settings = App.getInstance().settings;

        // The font applies to rotationLayout. Below, clicks on subtitleView are wired to save and
        // clicks on titleView to cancel.
        TextBinder.bind(((BaseSettingsBinding) binding).rotationLayout, settings.getFontPath());
        ((BaseSettingsBinding) binding).inputField.setOnFocusChangeListener(this);
        ((BaseSettingsBinding) binding).subtitleView.setOnClickListener(this::onSaveClicked);
        ((BaseSettingsBinding) binding).titleView.setOnClickListener(this::onCancelClicked);
        loadSettings();
    }

    private void loadSettings() {
        // A mode other than the three listed leaves every option unchecked.
        VideoRenderMode mode = settings.getRenderMode();
        ((BaseSettingsBinding) binding).radioFirst.setChecked(mode == VideoRenderMode.DEFAULT);
        ((BaseSettingsBinding) binding).radioThird.setChecked(mode == VideoRenderMode.TEXTURE_VIEW);
        ((BaseSettingsBinding) binding).radioSecond.setChecked(mode == VideoRenderMode.SURFACE_VIEW);
        //load duration
        int dur = settings.getDuration();
        // A stored duration of 0 or less leaves the field empty, matching the 0 saved for an empty
        // field.
        if (dur > 0) {
            ((BaseSettingsBinding) binding).inputField.setText(String.valueOf(dur));
        }
    }

    private void onSaveClicked(View v) {
        // An out-of-range duration keeps the dialog open.
        if (!saveSettings()) {
            return;
        }
        // Dismisses before notifying. The listener is called without a null check, so one must be
        // supplied.
        dismiss();
        listener.onSaved();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private boolean saveSettings() {
        VideoRenderMode mode;
        // The second option takes precedence over the third. When neither of them is checked,
        // DEFAULT is stored.
        if(((BaseSettingsBinding) binding).radioSecond.isChecked()){
            mode = VideoRenderMode.SURFACE_VIEW;
        }else if(((BaseSettingsBinding) binding).radioThird.isChecked()){
            mode = VideoRenderMode.TEXTURE_VIEW;
        }else {
            mode = VideoRenderMode.DEFAULT;
        }
        settings.setRenderMode(mode);
        EditText durationInput = ((BaseSettingsBinding) binding).inputField;
        int duration = 0;
        // Whitespace-only text counts as empty and stores 0 below. Non-empty text that does not
        // parse stays at 0 and fails the range check.
        if (durationInput.getText() != null && durationInput.getText().toString().trim().length() > 0) {
            try {
                duration = Integer.parseInt(durationInput.getText().toString().trim());
            } catch (Exception e) {
            }
            // Accepted values are 15 to 1440, inclusive. If the value is out of range, the duration
            // is left unchanged (the render mode is already stored) and false keeps the dialog open.
            if ((duration < 15) || (duration > 1440)) {
                Toast.makeText(getContext(), getContext().getString(ResString.error_video_duration), Toast.LENGTH_LONG).show();
                return false;
            }else {
                settings.setDuration(duration);
            }
        }else {
            settings.setDuration(duration);
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            LaunchHelper.hideKeyboard(v);
        }
    }
}
