package app.analytics;

/**
 * The app's analytics; the slides hold it, nothing is reported through it yet.
 */
public class AnalyticsManager {
}
