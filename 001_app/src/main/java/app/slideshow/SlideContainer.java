package app.slideshow;

/**
 * A fragment that shows slides one after another as its children.
 */
public interface SlideContainer {
    /** The position of the slide now shown. */
    int getPosition();

    /** A slide tells whether it is on screen and playing. */
    void setSlideSelected(int position, boolean selected);

    /** A slide whose length its media decides tells that it has played to its end. */
    void onSlideEnd(int position);
}
