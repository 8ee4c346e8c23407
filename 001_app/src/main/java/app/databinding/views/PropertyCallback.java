package app.databinding.views;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.melrizo.player.R;
import com.melrizo.player.view.main.MainViewModel;

/**
 * Puts the view model's text message on the main screen's message line (messageText under root),
 * shown while there is a message. Changes may come from any thread; the view is set on its own.
 */
public class PropertyCallback extends Observable.OnPropertyChangedCallback {
    private final View root;
    private final MainViewModel viewModel;

    public PropertyCallback(View root, MainViewModel viewModel) {
        this.root = root;
        this.viewModel = viewModel;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        Object message = viewModel.textMessage.get();
        root.post(() -> {
            TextView text = root.findViewById(R.id.messageText);
            text.setText(message != null ? message.toString() : "");
            text.setVisibility(message != null ? View.VISIBLE : View.GONE);
        });
    }
}
