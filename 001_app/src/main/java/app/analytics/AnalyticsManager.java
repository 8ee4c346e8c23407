package app.analytics;

/**
 * The app's analytics; the slides hold it, nothing reports through it.
 */
public class AnalyticsManager {
}
