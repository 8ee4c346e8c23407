package text;

import android.widget.TextView;

/**
 * Text for bound views: a null value shows as no text.
 */
public final class TextBindingAdapter {

    private TextBindingAdapter() {
    }

    public static void setText(TextView view, String text) {
        view.setText(text != null ? text : "");
    }
}
