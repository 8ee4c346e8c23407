package app.mainscreen;

import com.melrizo.player.view.base.BaseView;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;

/**
 * The main screen as MainViewModel drives it (MainActivity implements it).
 */
public interface MainView extends BaseView {
    /** Plays data; powerBy is null when no branding is shown. */
    void setupPlayer(boolean animate, PlayerData data, PowerByMelriZo powerBy);

    /** The account has expired: its content is replaced by the inactive-account screen. */
    void onInactiveAccount();

    /** Nothing is assigned: the player is released. */
    void onNoAssignment();

    /** Shows the assignment overlay instead of the content; online tells the two overlay modes apart. */
    void showAssignmentOverlay(String deviceName, boolean online, String background);

    void onDeviceUpdated(Device device);

    void onAppConfigChanged(AppConfig appConfig);

    /** A reload of the content was asked for from outside the screen. */
    void onReloadRequested();

    /** The current player starts over. */
    void resetPlayer();

    void showMessage(String message);

    /** A notice from the server, in the dialog with the Exit button (showInfo hides the button). */
    void showExitMessage(String text, boolean showInfo);

    void setOrientation(String orientation);

    void setDownloadingStatusVisible(boolean visible);

    void setOfflineIndicatorEnabled(boolean enabled);

    void showServerUrl(String url);

    void onServerUrlSaved();

    void showScreenShareUrl(String url);

    void hideScreenShare();
}
