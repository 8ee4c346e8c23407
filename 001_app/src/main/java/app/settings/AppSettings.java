package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.melrizo.player.R;
import com.melrizo.player.util.VideoRenderMode;

import common.PrefsUtil;

/**
 * The player's local settings, kept in the app's preferences (PrefsUtil). The App creates one
 * instance and hands it to everything that reads or changes a setting.
 */
public class AppSettings {
    /** Read straight from the preferences by YoutubeSettings. */
    public static final String KEY_YOUTUBE_EMBED = "youtube_embed";

    private static final String KEY_FONT_PATH = "font_path";
    private static final String KEY_ROTATION = "rotation";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_RENDER_MODE = "render_mode";
    private static final String KEY_VIDEO_DURATION = "video_duration";
    private static final String KEY_EXPERIMENTAL = "experimental";
    private static final String KEY_MODE = "mode";
    private static final String KEY_AUTO_START = "auto_start";
    private static final String KEY_MUTED = "muted";
    private static final String KEY_FULLSCREEN = "fullscreen";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_FILE_CDN_URL = "file_cdn_url";
    private static final String KEY_SYNC_FLAG = "sync_flag";
    private static final String KEY_SYNC_MODE = "sync_mode";
    private static final String KEY_SYNC_HOST = "sync_host";
    private static final String KEY_SYNC_DISCOVERY_ADDRESS = "sync_discovery_address";
    private static final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
    private static final String KEY_AUTO_TAP = "auto_tap";
    private static final String KEY_USER_GESTURE = "user_gesture";
    private static final String KEY_STARTUP_CHECKED = "startup_checked";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_STANDALONE = "standalone";
    private static final String KEY_RELOAD_INTERVAL = "reload_interval";
    private static final String KEY_ESPER_SDK = "esper_sdk";
    private static final String KEY_SHOW_CLOCK = "show_clock";
    private static final String KEY_POWER_ON_SCHEDULED = "power_on_scheduled";
    private static final String KEY_POWER_ON_TIME = "power_on_time";
    private static final String KEY_SHOW_STATUS_BAR = "show_status_bar";
    private static final String KEY_DEBUG_MODE = "debug_mode";
    private static final String KEY_WATCHDOG = "watchdog";
    private static final String KEY_SAVE_MODE = "save_mode";
    private static final String KEY_SHOW_INFO = "show_info";
    private static final String KEY_FRONT_CAMERA = "front_camera";
    private static final String KEY_OFFLINE_INDICATOR = "offline_indicator";
    private static final String KEY_DOWNLOADING_STATUS = "downloading_status";
    private static final String KEY_DEVICE_INDEX = "device_index";
    private static final String KEY_DEVICE_BOUND = "device_bound";
    private static final String KEY_SLIDE_DURATION = "slide_duration";
    private static final String KEY_API_TIMEOUT = "api_timeout";
    private static final String KEY_STATE_NOTICE = "state_notice";
    private static final String KEY_YOUTUBE_URL = "youtube_url";
    private static final String KEY_YOUTUBE_PLAYER_URL = "youtube_player_url";
    private static final String KEY_VIMEO_URL = "vimeo_url";
    private static final String KEY_VIMEO_PLAYER_URL = "vimeo_player_url";
    private static final String KEY_LINKS_URL = "links_url";

    /** VideoRenderMode names, as VideoRenderMode.fromName reads them. */
    private static final String RENDER_DEFAULT = "DEFAULT";
    private static final String RENDER_TEXTURE_VIEW = "TEXTURE_VIEW";

    private final Context context;
    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = PrefsUtil.getPreferences(this.context);
    }

    private boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private int get(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private String get(String key, String def) {
        return prefs.getString(key, def);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // Dialogs

    /** Font for dialog titles; empty keeps the default typeface. */
    public String getFontPath() {
        return get(KEY_FONT_PATH, "");
    }

    /** Never null; "landscape" is the unrotated screen. */
    public String getRotation() {
        return get(KEY_ROTATION, "landscape");
    }

    public void setRotation(String rotation) {
        put(KEY_ROTATION, rotation);
    }

    public int getTimeout() {
        return get(KEY_TIMEOUT, 30);
    }

    public void setTimeout(int timeout) {
        put(KEY_TIMEOUT, timeout);
    }

    /** The video duration; 0 or less means none is set. */
    public int getDuration() {
        return get(KEY_VIDEO_DURATION, 0);
    }

    public void setDuration(int duration) {
        put(KEY_VIDEO_DURATION, duration);
    }

    /** The drawer's texture-view switch is the TEXTURE_VIEW render mode. */
    public boolean isTextureView() {
        return RENDER_TEXTURE_VIEW.equals(get(KEY_RENDER_MODE, RENDER_DEFAULT));
    }

    public void setTextureView(boolean textureView) {
        put(KEY_RENDER_MODE, textureView ? RENDER_TEXTURE_VIEW : RENDER_DEFAULT);
    }

    public VideoRenderMode getRenderMode() {
        return VideoRenderMode.fromName(get(KEY_RENDER_MODE, RENDER_DEFAULT));
    }

    public void setRenderMode(VideoRenderMode mode) {
        put(KEY_RENDER_MODE, mode.name());
    }

    public boolean isExperimental() {
        return get(KEY_EXPERIMENTAL, false);
    }

    public void setExperimental(boolean experimental) {
        put(KEY_EXPERIMENTAL, experimental);
    }

    public int getMode() {
        return get(KEY_MODE, 0);
    }

    public void setMode(int mode) {
        put(KEY_MODE, mode);
    }

    /**
     * A new mode starts from the default settings: every setting is cleared. ServerSettingsDialog
     * carries over the ones it keeps.
     */
    public void resetMode() {
        prefs.edit().clear().apply();
    }

    public boolean isAutoStart() {
        return get(KEY_AUTO_START, true);
    }

    public void setAutoStart(boolean autoStart) {
        put(KEY_AUTO_START, autoStart);
    }

    public boolean isMuted() {
        return get(KEY_MUTED, false);
    }

    public void setMuted(boolean muted) {
        put(KEY_MUTED, muted);
    }

    public boolean isFullscreen() {
        return get(KEY_FULLSCREEN, true);
    }

    public void setFullscreen(boolean fullscreen) {
        put(KEY_FULLSCREEN, fullscreen);
    }

    // Server

    /**
     * The server's base URL, which the REST client uses. Until one is saved it is the
     * default_server_url resource.
     */
    public String getServerUrl() {
        return get(KEY_SERVER_URL, context.getString(R.string.default_server_url));
    }

    public void setServerUrl(String url) {
        put(KEY_SERVER_URL, url);
    }

    /** The file CDN that signed music-file URLs point at; default the default_file_cdn_url resource. */
    public String getFileCdnUrl() {
        return get(KEY_FILE_CDN_URL, context.getString(R.string.default_file_cdn_url));
    }

    public void setFileCdnUrl(String url) {
        put(KEY_FILE_CDN_URL, url);
    }

    /**
     * Saves a server given by its host (with a port where it has one): the server URL keeps its
     * scheme and path and takes this host. An empty host leaves the URL as it is.
     */
    public void setServerHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        setServerUrl(Uri.parse(getServerUrl()).buildUpon().encodedAuthority(host).build().toString());
    }

    // Sync play

    public boolean isSyncFlagEnabled() {
        return get(KEY_SYNC_FLAG, false);
    }

    public void setSyncFlagEnabled(boolean enabled) {
        put(KEY_SYNC_FLAG, enabled);
    }

    public int getSyncMode() {
        return get(KEY_SYNC_MODE, 0);
    }

    public void setSyncMode(int mode) {
        put(KEY_SYNC_MODE, mode);
    }

    /** Address of the chosen sync host; empty when none was chosen. */
    public String getSyncHost() {
        return get(KEY_SYNC_HOST, "");
    }

    public void setSyncHostAddress(String address) {
        put(KEY_SYNC_HOST, address);
    }

    /** Where SyncManager sends its discovery probes: an IPv4 address, with ":port" for another port than its own. */
    public String getSyncDiscoveryAddress() {
        return get(KEY_SYNC_DISCOVERY_ADDRESS, "255.255.255.255");
    }

    public void setSyncDiscoveryAddress(String address) {
        put(KEY_SYNC_DISCOVERY_ADDRESS, address);
    }

    // Slides

    /** The active network, or null when there is none. */
    public NetworkInfo getConnectionInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isAutoTapEnabled() {
        return get(KEY_AUTO_TAP, false);
    }

    public boolean isYoutubeEmbedEnabled() {
        return get(KEY_YOUTUBE_EMBED, true);
    }

    /** Base URL of YouTube, where StreamResolver resolves a video's streams. */
    public String getYoutubeUrl() {
        return get(KEY_YOUTUBE_URL, "https://www.youtube.com/");
    }

    public void setYoutubeUrl(String url) {
        put(KEY_YOUTUBE_URL, url);
    }

    /** The player page that YoutubeWebSlideFragment loads when it does not use the embed link. */
    public String getYoutubePlayerUrl() {
        return get(KEY_YOUTUBE_PLAYER_URL, "http://yt.player.example/");
    }

    public void setYoutubePlayerUrl(String url) {
        put(KEY_YOUTUBE_PLAYER_URL, url);
    }

    /** Base URL of the short links the info panel's picture is fetched from. */
    public String getLinksUrl() {
        return get(KEY_LINKS_URL, "https://links.display.example/");
    }

    public void setLinksUrl(String url) {
        put(KEY_LINKS_URL, url);
    }

    /** Base URL of Vimeo (event embeds). */
    public String getVimeoUrl() {
        return get(KEY_VIMEO_URL, "https://vimeo.com/");
    }

    public void setVimeoUrl(String url) {
        put(KEY_VIMEO_URL, url);
    }

    /** Base URL of the Vimeo player (video configs and video embeds). */
    public String getVimeoPlayerUrl() {
        return get(KEY_VIMEO_PLAYER_URL, "https://player.vimeo.com/");
    }

    public void setVimeoPlayerUrl(String url) {
        put(KEY_VIMEO_PLAYER_URL, url);
    }

    public boolean isUserGestureRequired() {
        return get(KEY_USER_GESTURE, false);
    }

    // Drawer and screen

    public boolean isStartupChecked() {
        return get(KEY_STARTUP_CHECKED, false);
    }

    public void setStartupChecked(boolean checked) {
        put(KEY_STARTUP_CHECKED, checked);
    }

    /** The device's model until a name is given. */
    public String getDeviceName() {
        return get(KEY_DEVICE_NAME, Build.MODEL);
    }

    public void setDeviceName(String name) {
        put(KEY_DEVICE_NAME, name);
    }

    public boolean isStandalone() {
        return get(KEY_STANDALONE, false);
    }

    public void setStandalone(boolean standalone) {
        put(KEY_STANDALONE, standalone);
    }

    /** Minutes between periodic reloads; 0 or less turns them off. */
    public int getReloadInterval() {
        return get(KEY_RELOAD_INTERVAL, 0);
    }

    public boolean hasEsperSdk() {
        return get(KEY_ESPER_SDK, false);
    }

    /** Keeps the screen on, and wakes it again when it goes off. */
    public boolean isKeepScreenOn() {
        return get(KEY_KEEP_SCREEN_ON, true);
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        put(KEY_KEEP_SCREEN_ON, keepScreenOn);
    }

    public boolean isShowClock() {
        return get(KEY_SHOW_CLOCK, false);
    }

    public void setShowClock(boolean show) {
        put(KEY_SHOW_CLOCK, show);
    }

    public boolean isPowerOnScheduled() {
        return get(KEY_POWER_ON_SCHEDULED, false);
    }

    public void setPowerOnScheduled(boolean scheduled) {
        put(KEY_POWER_ON_SCHEDULED, scheduled);
    }

    /** "hour:minute", unpadded, e.g. "7:5". */
    public String getPowerOnTime() {
        return get(KEY_POWER_ON_TIME, "8:0");
    }

    public void setPowerOnTime(String time) {
        put(KEY_POWER_ON_TIME, time);
    }

    public boolean isShowStatusBar() {
        return get(KEY_SHOW_STATUS_BAR, false);
    }

    public void setShowStatusBar(boolean show) {
        put(KEY_SHOW_STATUS_BAR, show);
    }

    public boolean isDebugMode() {
        return get(KEY_DEBUG_MODE, false);
    }

    public void setDebugMode(boolean debug) {
        put(KEY_DEBUG_MODE, debug);
    }

    public boolean isWatchdogEnabled() {
        return get(KEY_WATCHDOG, true);
    }

    public void setWatchdogEnabled(boolean enabled) {
        put(KEY_WATCHDOG, enabled);
    }

    public boolean isSaveMode() {
        return get(KEY_SAVE_MODE, false);
    }

    public void setSaveMode(boolean saveMode) {
        put(KEY_SAVE_MODE, saveMode);
    }

    public boolean isShowInfo() {
        return get(KEY_SHOW_INFO, false);
    }

    public void setShowInfo(boolean show) {
        put(KEY_SHOW_INFO, show);
    }

    public boolean isFrontCamera() {
        return get(KEY_FRONT_CAMERA, false);
    }

    public void setFrontCamera(boolean front) {
        put(KEY_FRONT_CAMERA, front);
    }

    // Device state (MainViewModel)

    public boolean isOfflineIndicatorEnabled() {
        return get(KEY_OFFLINE_INDICATOR, true);
    }

    public void setOfflineIndicatorEnabled(boolean enabled) {
        put(KEY_OFFLINE_INDICATOR, enabled);
    }

    public boolean isDownloadingStatusEnabled() {
        return get(KEY_DOWNLOADING_STATUS, true);
    }

    public void setDownloadingStatusEnabled(boolean enabled) {
        put(KEY_DOWNLOADING_STATUS, enabled);
    }

    public int getDeviceIndex() {
        return get(KEY_DEVICE_INDEX, 0);
    }

    public void setDeviceBound(boolean bound) {
        put(KEY_DEVICE_BOUND, bound);
    }

    /** Seconds a slide shows when the content sets no duration; the server config sets it. */
    public int getSlideDuration() {
        return get(KEY_SLIDE_DURATION, 10);
    }

    public void setSlideDuration(int seconds) {
        put(KEY_SLIDE_DURATION, seconds);
    }

    /** Seconds the REST client waits for the server; the server config sets it. */
    public int getApiTimeout() {
        return get(KEY_API_TIMEOUT, 30);
    }

    public void setApiTimeout(int seconds) {
        put(KEY_API_TIMEOUT, seconds);
    }

    public boolean isStateNoticeEnabled() {
        return get(KEY_STATE_NOTICE, true);
    }
}
