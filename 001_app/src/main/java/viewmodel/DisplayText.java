package viewmodel;

import android.content.Context;

/**
 * A text for a bound view: a string resource with its format arguments.
 */
public class DisplayText {
    private final int resId;
    private final Object[] args;

    public DisplayText(int resId, Object... args) {
        this.resId = resId;
        this.args = args;
    }

    public String getText(Context context) {
        return context.getString(resId, args);
    }
}
