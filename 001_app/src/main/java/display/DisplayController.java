package display;

/**
 * The display controller App hands in through AppInjector.setDisplay; nothing calls it yet.
 */
public class DisplayController {
}
