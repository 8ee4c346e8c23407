package app.remote;

import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

/**
 * What the main screen does for a command that reaches the player from outside the screen (a
 * remote control, a kiosk backend, the server's operator).
 */
public interface RemoteCommandListener {
    /** Shows the web page at url in place of the player; refreshInterval (s) applies when enableRefresh. */
    void savePower(String url, boolean enableRefresh, String refreshInterval);

    /** Asks for a code, prefilled with value; the code entered goes to the server. */
    void showInputDialog(String value);

    void dismissMessageDialog();

    void startKioskSession(KioskPlayer kiosk, KioskSession session);

    void openKioskPlayer(String moduleId, KioskPlayer kiosk);

    void updateKioskSession(KioskSession session);

    void onKioskAction(String moduleId, String action, String data);

    /** The operator named the device: the name is stored and sent, then the screen reloads. */
    void onNameSubmitted(String name);

    /** The device got a new name elsewhere: the screen shows it and reloads. */
    void onDeviceNameChanged(String deviceName);
}
