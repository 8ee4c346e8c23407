package app.bgmusic.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Reorders tracks in place so that, where it can, a track follows one of another album and
 * another artist. Tracks keep their relative order otherwise.
 */
public final class TrackSpreader {

    /** The album or artist of a track. */
    public interface Key<T> {
        String of(T track);
    }

    private TrackSpreader() {}

    public static <T> void spread(List<T> tracks, Key<T> album, Key<T> artist) {
        List<T> remaining = new ArrayList<>(tracks);
        tracks.clear();
        T previous = null;
        while (!remaining.isEmpty()) {
            int pick = 0;
            if (previous != null) {
                for (int i = 0; i < remaining.size(); i++) {
                    T track = remaining.get(i);
                    if (!same(album.of(track), album.of(previous))
                            && !same(artist.of(track), artist.of(previous))) {
                        pick = i;
                        break;
                    }
                }
            }
            previous = remaining.remove(pick);
            tracks.add(previous);
        }
    }

    // Unknown (null) albums or artists never count as the same.
    private static boolean same(String a, String b) {
        return a != null && Objects.equals(a, b);
    }
}
