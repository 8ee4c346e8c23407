package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one settings file. AppSettings keeps its values here, and code that reads a setting
 * straight from the preferences (YoutubeSettings) gets the same file.
 */
public final class PrefsUtil {

    private PrefsUtil() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
