package viewmodel;

import android.content.Context;

/**
 * A text for a bound view: a string resource with its format arguments, or a plain string.
 */
public class DisplayText {
    private final int resId;
    private final Object[] args;
    private final String text;

    public DisplayText(int resId, Object... args) {
        this.resId = resId;
        this.args = args;
        this.text = null;
    }

    public DisplayText(String text) {
        this.resId = 0;
        this.args = null;
        this.text = text;
    }

    public String getText(Context context) {
        return text != null ? text : context.getString(resId, args);
    }
}
