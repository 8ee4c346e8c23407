package event;

/**
 * The app's event bus, as App hands it in through AppInjector.setEventBus; nothing posts to it yet.
 */
public class AppEventBus {
}
