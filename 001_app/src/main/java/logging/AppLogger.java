package logging;

/**
 * The logger object App hands in through AppInjector.setLogger; the log itself is the static Logger.
 */
public class AppLogger {
}
