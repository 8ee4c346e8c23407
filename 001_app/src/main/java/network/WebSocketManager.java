package network;

/**
 * The web-socket manager App hands in through AppInjector.setWebSocket; nothing calls it yet.
 */
public class WebSocketManager {
}
