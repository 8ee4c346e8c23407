package server;

/**
 * What the server tells the player about its own services. Read from the server's JSON.
 */
public class ServerInfo {
    public String screenShareUrl;
}
