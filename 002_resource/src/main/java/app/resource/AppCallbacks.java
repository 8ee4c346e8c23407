package app.resource;

/**
 * The app callbacks App hands in through AppInjector.setCallbacks; nothing calls them yet.
 */
public class AppCallbacks {
}
