package timer;

/**
 * The timer manager App hands in through AppInjector.setTimer; nothing calls it yet.
 */
public class TimerManager {
}
