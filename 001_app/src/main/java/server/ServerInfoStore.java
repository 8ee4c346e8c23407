package server;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the last ServerInfo the server sent, so the screen-share link works before the next
 * fetch and after a restart.
 */
public class ServerInfoStore {
    private static final String KEY_SERVER_INFO = "server_info";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public ServerInfoStore(Context context) {
        prefs = context.getSharedPreferences("server_info", Context.MODE_PRIVATE);
    }

    /**
     * Null until the server has sent its info.
     */
    public ServerInfo getServerInfo() {
        String json = prefs.getString(KEY_SERVER_INFO, null);
        return json == null ? null : gson.fromJson(json, ServerInfo.class);
    }

    public void setServerInfo(ServerInfo info) {
        prefs.edit().putString(KEY_SERVER_INFO, info == null ? null : gson.toJson(info)).apply();
    }
}
