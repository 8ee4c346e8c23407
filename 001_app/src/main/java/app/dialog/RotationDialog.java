/*
 * Shows the screen rotation choices as a radio group and preselects and focuses the one matching
 * the saved rotation setting. Any later change of selection is turned into a rotation value,
 * passed to the caller's listener and closes the dialog. The saved value is compared without
 * regard to letter case. The change listener is attached only after the preselection, so opening
 * the dialog does not report a choice or dismiss itself.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melrizo.player.util.TextBinder;
import com.melrizo.player.view.main.Rotation;

import app.databinding.views.RotationDialogBinding;
import app.resource.AppIdResources;
import app.resource.ResIds;
import app.settings.AppSettings;

public class RotationDialog extends BaseDialog {
    private final AppSettings settings;
    private final RotationListener listener;

    public interface RotationListener {
        void onRotationSelected(String rotation);
    }

    /**
     * Maps the checked option id to its rotation value. An id matching none of the four options
     * falls back to current, the saved rotation captured in onCreate, so the listener then
     * receives the unchanged setting. Every call ends the dialog, so exactly one value is reported
     * per selection.
     */
    private void applyRotation(String current, RadioGroup group, int selectedId) {
        String rotationName = current;
        if (selectedId == ResIds.landscapeOption) {
            rotationName = Rotation.LANDSCAPE.value;
        } else if (selectedId == ResIds.rotation90Option) {
            rotationName = Rotation.ROTATION_90.value;
        } else if (selectedId == ResIds.rotation180Option) {
            rotationName = Rotation.ROTATION_180.value;
        } else if (selectedId == ResIds.rotation270Option) {
            rotationName = Rotation.ROTATION_270.value;
        }
        listener.onRotationSelected(rotationName);
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    public RotationDialog(Context context, AppSettings settings, RotationListener listener) {
        super(context);
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialogRotation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextBinder.bind(((RotationDialogBinding) binding).content, settings.getFontPath());

        String rotation = settings.getRotation();
        RadioGroup group = ((RotationDialogBinding) binding).rotationGroup;
        // If the saved value matches none of the four rotations, no option is checked and nothing
        // requests focus, so focus stays where the dialog puts it by default.
        if (rotation.equalsIgnoreCase(Rotation.LANDSCAPE.value)) {
            group.check(ResIds.landscapeOption);
            ((RotationDialogBinding) binding).landscapeOption.requestFocus();
        } else if (rotation.equalsIgnoreCase(Rotation.ROTATION_90.value)) {
            group.check(ResIds.rotation90Option);
            ((RotationDialogBinding) binding).rotation90Option.requestFocus();
        } else if (rotation.equalsIgnoreCase(Rotation.ROTATION_180.value)) {
            group.check(ResIds.rotation180Option);
            ((RotationDialogBinding) binding).rotation180Option.requestFocus();
        } else if (rotation.equalsIgnoreCase(Rotation.ROTATION_270.value)) {
            group.check(ResIds.rotation270Option);
            ((RotationDialogBinding) binding).rotation270Option.requestFocus();
        }

        ((RotationDialogBinding) binding).rotationGroup.setOnCheckedChangeListener((radioGroup, selectedId) -> applyRotation(rotation, radioGroup, selectedId));
        ((RotationDialogBinding) binding).closeButton.setOnClickListener(this::onCloseClicked);
    }
}
