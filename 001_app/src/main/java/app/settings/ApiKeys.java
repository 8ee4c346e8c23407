package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrizo.player.R;

import common.PrefsUtil;

/**
 * The keys SignatureUtil signs with: a value stored in the app's preferences wins, else the
 * string resource of the same name.
 */
public class ApiKeys {
    public final String accessKey;
    public final String signKey;
    public final String apiAccessKey;
    public final String apiSignKey;
    public final String uploadAccessKey;
    public final String uploadSignKey;

    public ApiKeys(Context context) {
        SharedPreferences prefs = PrefsUtil.getPreferences(context);
        accessKey = prefs.getString("access_key", context.getString(R.string.access_key));
        signKey = prefs.getString("sign_key", context.getString(R.string.sign_key));
        apiAccessKey = prefs.getString("api_access_key", context.getString(R.string.api_access_key));
        apiSignKey = prefs.getString("api_sign_key", context.getString(R.string.api_sign_key));
        uploadAccessKey = prefs.getString("upload_access_key", context.getString(R.string.upload_access_key));
        uploadSignKey = prefs.getString("upload_sign_key", context.getString(R.string.upload_sign_key));
    }
}
