package network;

import com.melrizo.player.util.AddressFormatter;

/**
 * The app's connection state as reported with the usage events.
 */
public class ConnectionTracker {

    public enum State {
        CONNECTED, DISCONNECTED
    }

    public State getState() {
        return AddressFormatter.isConnected() ? State.CONNECTED : State.DISCONNECTED;
    }
}
