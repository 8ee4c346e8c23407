/*
 * Reads six strings from the app's resources once, in the constructor, and exposes them as final
 * fields, an access key and a sign key for each of three uses.
 */
package app.settings;

import android.content.Context;

import com.melrizo.player.R;

/**
 * The keys SignatureUtil signs with, from the string resources of the same name.
 */
public class ApiKeys {
    public final String accessKey;
    public final String signKey;
    public final String apiAccessKey;
    public final String apiSignKey;
    public final String uploadAccessKey;
    public final String uploadSignKey;

    public ApiKeys(Context context) {
        accessKey = context.getString(R.string.access_key);
        signKey = context.getString(R.string.sign_key);
        apiAccessKey = context.getString(R.string.api_access_key);
        apiSignKey = context.getString(R.string.api_sign_key);
        uploadAccessKey = context.getString(R.string.upload_access_key);
        uploadSignKey = context.getString(R.string.upload_sign_key);
    }
}
