package app.slideshow;

/**
 * A slide as its container sees it.
 */
public interface SlideItem {
    /** Whether a key may move past this slide. */
    boolean isSkippable();

    /**
     * Something was shown over the slide (visibility true, e.g. the kiosk screen) or taken away
     * again (false); immediate when it happened at once. Returns whether the slide handled it.
     */
    boolean onVisibilityChanged(boolean visibility, boolean immediate);

    void onAudioFocusChanged(boolean focusGaining, boolean canDuck);

    /** Whether the slide is on screen and playing. */
    boolean isSelected();
}
