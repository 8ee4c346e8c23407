/*
 * Shows a title and an optional action button in a dialog styled with the font path from the app
 * settings. Text given through the constructor or update is kept in fields and pushed into the
 * views by refreshContent, so update works both before and after the views exist. Clicking the
 * button closes the dialog and then calls the listener set by setListener, if there is one.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melrizo.player.App;
import com.melrizo.player.util.TextBinder;

import app.resource.AppIdResources;
import app.databinding.views.MessageBinding;
import app.settings.AppSettings;

public class MessageDialog extends BaseDialog implements View.OnClickListener {
    public interface OnActionListener {
        void onActionPerformed();
    }

    private String title;
    private String message;
    private boolean hideButton;
    private OnActionListener listener;

    public MessageDialog(Context context, String title, String message, boolean hideButton) {
        super(context);
        this.title = title;
        this.message = message;
        this.hideButton = hideButton;
    }

    /**
     * Leaves message null and hideButton false, so the button shows with whatever text the layout
     * gives it.
     */
    public MessageDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_message;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void update(String title, String message, boolean hideButton) {
        this.title = title;
        this.message = message;
        this.hideButton = hideButton;
        // Before onCreate the binding is still null, and the stored values are applied when
        // onCreate calls refreshContent.
        if (binding != null) {
            refreshContent();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onActionPerformed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = App.getInstance().settings;

        TextBinder.bind(((MessageBinding) binding).rootView, settings.getFontPath());

        refreshContent();
    }

    private void refreshContent() {
        ((MessageBinding) binding).titleView.setText(this.title);
        if (hideButton) {
            ((MessageBinding) binding).actionButton.setVisibility(View.GONE);
        } else {
            ((MessageBinding) binding).actionButton.setVisibility(View.VISIBLE);
            ((MessageBinding) binding).actionButton.setOnClickListener(this);
            // An empty or null message keeps the button's current text. After an earlier update,
            // that text may be the previous message.
            if (!TextUtils.isEmpty(this.message)) {
                ((MessageBinding) binding).actionButton.setText(this.message);
            }
        }
    }
}
