package app.slide.fragment;

/**
 * Content whose sound gives way to background-music announcements: while ducked it is muted.
 */
public interface MusicDuckListener {
    boolean isDuckable();

    void onDuckChanged(boolean ducked);
}
